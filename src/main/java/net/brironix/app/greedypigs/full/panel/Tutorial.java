/*
 * Runs a tutorial of up to 30 numbered steps. A step can start only while its pending flag is
 * true: the flag is cleared in memory when the step starts and saved as false when it finishes.
 * startStep, or startPigStep for step 13, loads a hint image into the dialog, records the hint
 * sprite and frame, queues pointer moves, places the tap button r and freezes the renderer.
 * update, called each frame, dims the screen, draws the hint and button, and calls finishStep on
 * the right tap. finishStep saves completion, unfreezes, hides the dialog and may chain into
 * another step. A separate path started by startCountdown shows one hint for a number of frames
 * outside play.
 */
package net.brironix.app.greedypigs.full.panel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;

import net.brironix.app.greedypigs.full.GP;
import net.brironix.app.greedypigs.full.graphics.Draw;
import net.brironix.app.greedypigs.full.graphics.Frame;
import net.brironix.app.greedypigs.full.entity.ActionQueue;
import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.util.Geometry;
import net.brironix.app.greedypigs.full.entity.Screen;
import net.brironix.app.greedypigs.full.input.TouchState;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;

public final class Tutorial extends ActionQueue {

	/**
	 * This flag is static and is only cleared by a release inside r. So a release in r finishes a
	 * step only after some earlier frame saw a press in r.
	 */
	public static boolean tapHeld;

	private boolean enabled;
	private int delay;
	private RectF r;
	/**
	 * Holds the current step number, or -1 when no step is running; it indexes pending and picks
	 * the branch in update.
	 */
	private int step;

	// Tutorial is active or not
	private boolean active;
	private int hintSprite;
	private int hintFrame;

	/**
	 * Holds one flag per step. load() fills it from keys "t0" to "t29", defaulting to true, so on
	 * a fresh install every step is pending.
	 */
	private boolean[] pending;

	public Tutorial() {
		enabled = false;
		pending = new boolean[30];
		r = new RectF();
		load();
	}

	public final void start() {
		active = true;
		GameRenderer.freeze();
	}

	@Override
	public final void update(float dt, Entity ent) {

		// A disabled tutorial draws nothing and advances neither the countdown nor the current
		// step.
		if (!enabled) {
			return;
		}

		if (animating) {
			// The countdown overlay lasts while the HUD is not PLAYING and countdown is non-zero.
			// While PAUSED it is neither drawn nor decremented, so pausing stretches it. Entering
			// PLAYING or reaching 0 hides the dialog and ends it.
			if (Entity.game.hud.getMode() != GameState.PLAYING && countdown != 0) {
				if (Entity.game.hud.getMode() != GameState.PAUSED) {
					if (countdown > 0) {
						countdown--;
					}
					Draw.fillScreen(8012);
					Draw.drawFrame(55, 0, Entity.game.hud.actionButton.centerX(), Entity.game.hud.actionButton.centerY(), 36, Viewport.pixelScale);
					if (GameRenderer.currentWorld == 1) {
						Draw.drawFrame(38, 0, Viewport.centerX, Viewport.centerY, 3, Viewport.pixelScale);
					}
				}
			} else {
				Entity.game.dialog.hide();
				animating = false;
			}
		} else if (active && Entity.game.hud.getMode() != GameState.PAUSED) {
			// freeze() is repeated every frame, so the game stays frozen for as long as a step is
			// shown.
			GameRenderer.freeze();

			TouchState t = Entity.game.input.getTouch();

			Draw.fillScreen(8012);

			switch (step) {
			// Steps 1 and 2 only draw pointers; update has no path that calls finishStep for them.
			case 1:
				Draw.drawFrame(46, 1, Entity.game.hud.actionButton.centerX(),
						Entity.game.hud.actionButton.bottom, 36, Viewport.pixelScale);
				break;
			case 2:
				float x = Entity.game.hud.nextPigButton.centerX();
				float y = Entity.game.hud.nextPigButton.bottom;
				Draw.drawFrame(46, 3, Viewport.centerX, Viewport.viewTop, 33,
						Viewport.pixelScale);

				// The arrow at the next-pig button is drawn only while getSelected() is below 0.
				if (Entity.game.pig.getSelected() < 0) {
					Draw.drawFrame(46, 2, x, y, 36, Viewport.pixelScale);
				}
				break;
			case 0:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
				Draw.drawFrame(hintSprite, hintFrame, Viewport.centerX, Viewport.centerY, 3,
						Viewport.pixelScale);
				// For the first 20 updates after startStep, the hint is drawn but input is ignored
				// and no button is drawn.
				if (delay > 0) {
					delay--;
					break;
				}

				if (t.isPressedIn(r)) {
					Draw.drawFrameIn(6, 0, r);
					tapHeld = true;
				} else {
					Draw.drawFrameIn(6, 1, r);
				}

				if (t.isReleasedIn(r) && tapHeld) {
					tapHeld = false;
					// Input is reset before finishStep, because finishStep may start the next step
					// within this same call.
					Entity.game.input.reset();
					finishStep();
				}
				break;
			// Step 12 draws the hint under r instead of at the screen centre, and accepts a press
			// or release anywhere, not only inside r.
			case 12:
				Draw.drawFrame(hintSprite, hintFrame, r.centerX(), r.bottom, 33, Viewport.pixelScale);
				if (delay > 0) {
					delay--;
					break;
				}
				if (t.isPressed()) {
					Draw.drawFrameIn(6, 0, r);
				} else {
					Draw.drawFrameIn(6, 1, r);
				}

				if (t.isReleased()) {
					finishStep();
				}
				break;
			// Step 18 labels HUD controls with frames 0 to 8 of sprite 45. Frame 6, at the zoom
			// button, is drawn only when the screen is at least 480 wide. r spans the whole view,
			// and any release after the delay ends the step.
			case 18:
				Draw.drawFrame(45, 0, Viewport.viewLeft + 20
						* Viewport.pixelScale, Viewport.viewBottom - 19
						* Viewport.pixelScale, 20, Viewport.pixelScale);
				Draw.drawFrame(45, 1, Viewport.viewLeft + 20
						* Viewport.pixelScale, Viewport.viewBottom - 60
						* Viewport.pixelScale, 20, Viewport.pixelScale);
				Draw.drawFrame(45, 2, Viewport.viewLeft, Viewport.viewBottom - 100
						* Viewport.pixelScale, 20, Viewport.pixelScale);
				Draw.drawFrame(45, 3, Viewport.viewRight, Viewport.viewBottom - 60
						* Viewport.pixelScale, 24, Viewport.pixelScale);
				Draw.drawFrame(45, 4, Viewport.viewLeft + 15
						* Viewport.pixelScale, Viewport.viewTop + 20
						* Viewport.pixelScale, 36, Viewport.pixelScale);
				Draw.drawFrame(45, 5, Viewport.viewRight, Entity.game.hud.newPigButton.centerY(), 40,
						Viewport.pixelScale);
				if (Screen.width >= 480) {
					Draw.drawFrame(45, 6, Entity.game.hud.zoomButton.left, Entity.game.hud.zoomButton.centerY(),
							40, Viewport.pixelScale);
				}
				Draw.drawFrame(45, 7, Entity.game.hud.callButton.left, Entity.game.hud.callButton.centerY(), 40,
						Viewport.pixelScale);
				Draw.drawFrame(45, 8, Entity.game.hud.callButton.left, Viewport.viewTop, 40,
						Viewport.pixelScale);
				if (delay > 0) {
					delay--;
					break;
				}
				if (t.isReleased()) {
					finishStep();
				}
				break;
			default:
				break;
			}
			// super.update is reached only in this branch. It does not run while the tutorial is
			// disabled, during the countdown, when no step is active, or while paused.
			super.update(dt, ent);
		}
	}

	public final void startStep(int st) {
		// In world 1 only steps 14 and 19 can start. A step already shown returns here without
		// changing anything.
		// A disabled tutorial (no level in play, or its end) starts none: it could not show it.
		if (!enabled || !pending[st]
				|| (GameRenderer.currentWorld == 1 && st != 14 && st != 19)) {
			return;
		}
		active = true;
		step = st;
		float tx, ty;
		Frame[] sprite = Entity.game.sprites.getFrames();
		switch (step) {
		case 0:
			showHint(46);
			// Tower 0 must exist, since get(0) on an empty tower list throws. Its world position
			// is kept in wx, wy so it can be converted to screen coordinates again after the
			// scroll.
			float wx = ((Entity2) Entity.game.entityManager.getTowers().get(0)).getPosition().x;
			float wy = ((Entity2) Entity.game.entityManager.getTowers().get(0)).getPosition().y;
			tx = Geometry.toScreenX(wx);
			ty = Geometry.toScreenY(wy);
			// scroll the view towards the first pig
			Viewport.scrollX -= (Viewport.viewRight - Viewport.viewWidth / 10.0F - tx) / Viewport.zoom;
			Viewport.scrollY -= (Viewport.viewBottom - Viewport.viewHeight / 5.0F - ty) / Viewport.zoom;
			tx = Viewport.viewLeft + sprite[4].frames[14].width
					* Viewport.pixelScale;
			ty = Viewport.viewBottom - sprite[4].frames[14].height
					* Viewport.pixelScale;
			// Two moves are queued in order. The first goes near the bottom-left corner, offset by
			// the size of frame 14 of sprite 4. The second goes to the tower's screen point,
			// converted again after scrollX and scrollY changed.
			add((Entity) Entity.game.entityManager.moveTo(tx, ty, false, false));
			tx = Geometry.toScreenX(wx);
			ty = Geometry.toScreenY(wy);
			add((Entity) Entity.game.entityManager.moveTo(tx, ty, true, false));
			hintSprite = 46;
			hintFrame = 0;
			break;
		case 1:
			showHint(46);
			// Step 1 sets both scroll values to 0 after the shift made in step 0.
			Viewport.scrollX = 0;
			Viewport.scrollY = 0;
			break;
		case 2:
			showHint(46);
			break;
		case 3:
			showHint(46);
			hintSprite = 46;
			hintFrame = 4;
			break;
		case 4:
			showHint(46);
			tx = Entity.game.hud.newPigButton.left;
			ty = Entity.game.hud.newPigButton.top;
			add((Entity) Entity.game.entityManager.moveTo(tx, ty, true, false));
			hintSprite = 46;
			hintFrame = 5;
			break;
		case 5:
			showHint(47);
			hintSprite = 47;
			hintFrame = 0;
			break;
		case 6:
			showHint(48);
			hintSprite = 48;
			hintFrame = 0;
			break;
		case 7:
			showHint(49);
			hintSprite = 49;
			hintFrame = 0;
			break;
		case 8:
			showHint(50);
			hintSprite = 50;
			hintFrame = 0;
			break;
		case 9:
			showHint(51);
			hintSprite = 51;
			hintFrame = 0;
			break;
		case 10:
			showHint(52);
			hintSprite = 52;
			hintFrame = 0;
			break;
		case 11:
			showHint(52);
			hintSprite = 52;
			hintFrame = 1;
			break;
		case 12:
			showHint(53);
			tx = Viewport.viewLeft + sprite[4].frames[14].width
					* Viewport.pixelScale;
			ty = Viewport.viewBottom - sprite[4].frames[14].height
					* Viewport.pixelScale * 2;
			add((Entity) Entity.game.entityManager.moveTo(tx, ty, false, false));
			hintSprite = 53;
			hintFrame = 0;
			break;
		case 13:
			showHint(54);
			tx = Entity.game.hud.upgradeButton.centerX();
			ty = Entity.game.hud.upgradeButton.bottom;
			add((Entity) Entity.game.entityManager.moveTo(tx, ty, true, true));
			hintSprite = 54;
			hintFrame = 0;
			break;
		case 14:
			showHint(56);
			hintSprite = 56;
			hintFrame = 0;
			break;
		case 15:
			showHint(57);
			hintSprite = 57;
			hintFrame = 0;
			break;
		case 16:
			showHint(58);
			hintSprite = 58;
			hintFrame = 0;
			break;
		case 17:
			showHint(59);
			hintSprite = 59;
			hintFrame = 0;
			break;
		case 19:
			showHint(60);
			hintSprite = 60;
			hintFrame = 0;
			break;
		case 20:
			showHint(61);
			hintSprite = 61;
			hintFrame = 0;
			break;
		case 21:
			showHint(62);
			hintSprite = 62;
			hintFrame = 0;
			break;
		case 22:
			showHint(63);
			hintSprite = 63;
			hintFrame = 0;
			break;
		case 23:
			showHint(64);
			hintSprite = 64;
			hintFrame = 0;
			break;
		case 24:
			showHint(65);
			hintSprite = 65;
			hintFrame = 0;
			break;
		case 25:
			showHint(66);
			hintSprite = 66;
			hintFrame = 0;
			break;
		case 26:
			showHint(67);
			hintSprite = 67;
			hintFrame = 0;
			break;
		case 27:
			showHint(68);
			hintSprite = 68;
			hintFrame = 0;
			break;
		case 28:
			showHint(69);
			hintSprite = 69;
			hintFrame = 0;
			break;
		case 29:
			showHint(70);
			hintSprite = 70;
			hintFrame = 0;
			break;
		}

		// This second switch places the tap button r. For most steps, r's bottom edge sits half
		// the hint frame's height above the screen centre. At scale 1, centreY 240 with a hint 200
		// tall and a button 50 tall gives ty 140, so r runs from 90 to 140. A hint 440 tall would
		// give ty 20; since 20 - 50 < 0, ty becomes 50 and r's top lands at 0.
		switch (step) {
		case 0:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
			delay = 20;
			tx = Viewport.centerX;
			ty = Viewport.centerY - sprite[hintSprite].frames[hintFrame].height
					* Viewport.pixelScale / 2;
			float w = sprite[6].frames[0].width * Viewport.pixelScale;
			float h = sprite[6].frames[0].height * Viewport.pixelScale;
			ty = (ty - h < 0) ? h : ty;
			this.r.set(tx - w / 2, ty - h, tx + w / 2, ty);
			break;
		case 1:
		case 2:
			break;
		// Step 18 has no case in the first switch, so its image (sprite 45) is loaded here and
		// hintSprite keeps its previous value. update draws sprite 45 directly for this step.
		case 18:
			showHint(45);
			delay = 20;
			r.set(Viewport.viewLeft, Viewport.viewTop,
					Viewport.viewRight, Viewport.viewBottom);
			break;
		}

		// This clears the flag in memory only. finishStep is what saves it, so a step that starts
		// but never finishes is pending again after load().
		pending[st] = false;
		GameRenderer.freeze();
	}

	/**
	 * Does the same setup as step 13 in startStep, and also makes ent the target and puts the HUD
	 * into SELECTED. Unlike startStep, it has no world-1 filter.
	 */
	public final void startPigStep(Entity2 ent) {
		if (enabled && pending[13]) {
			showHint(54);
			active = true;
			step = 13;
			float tx, ty;
			tx = Entity.game.hud.upgradeButton.centerX();
			ty = Entity.game.hud.upgradeButton.bottom;
			add((Entity) Entity.game.entityManager.moveTo(tx, ty, true, true));
			hintSprite = 54;
			hintFrame = 0;

			Frame sprite[] = Entity.game.sprites.getFrames();
			delay = 20;
			tx = Viewport.centerX;
			ty = Viewport.centerY - sprite[hintSprite].frames[hintFrame].height
					* Viewport.pixelScale / 2;
			float w = sprite[6].frames[0].width * Viewport.pixelScale;
			float h = sprite[6].frames[0].height * Viewport.pixelScale;
			ty = (ty - h < 0) ? h : ty;
			this.r.set(tx - w / 2, ty - h, tx + w / 2, ty);

			Entity.target = ent;
			Entity.game.hud.setMode(GameState.SELECTED);

			pending[13] = false;
			GameRenderer.freeze();
		}
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public final void load() {
		active = false;
		step = -1;
		delay = 0;
		// Setting idle to true lets startCountdown run once more after each load().
		idle = true;
		animating = false;

		SharedPreferences tutorial = GP.context.getSharedPreferences(
				"tutorial", Context.MODE_PRIVATE);
		for (int i = 0; i < pending.length; i++) {
			pending[i] = tutorial.getBoolean("t" + i, true);
		}
		clearQueue();
	}

	public final boolean isActive() {
		return active;
	}

	public final boolean isStepActive(int st) {
		return active && step == st;
	}

	/**
	 * Saves the step as done under "t" plus its number, then clears queued actions, unfreezes and
	 * hides the dialog before chaining, so a chained startStep freezes again and starts from an
	 * empty queue. The chains are 0 to 1, 18 to 0 (which on finishing leads to 1) and 20 to 21,
	 * and each chained step still needs its pending flag.
	 */
	public final void finishStep() {
		int pstep = step;
		active = false;
		int st = step;
		SharedPreferences.Editor tutorial = GP.context
				.getSharedPreferences("tutorial", Context.MODE_PRIVATE).edit();
		tutorial.putBoolean("t" + st, false);
		tutorial.commit();
		clearQueue();
		step = -1;
		GameRenderer.unfreeze();
		Entity.game.dialog.hide();
		// some steps lead straight into the next one
		if (pstep == 0) {
			startStep(1);
		} else if (pstep == 18) {
			startStep(0);
		} else if (pstep == 20) {
			startStep(21);
		}
	}

	public final boolean isPending(int st) {
		return pending[st];
	}

	public boolean animating;
	private int countdown;

	/**
	 * Loads the image into the one dialog that all steps share; finishStep or the end of the
	 * countdown hides it again.
	 */
	private static void showHint(int resId) {
		Entity.game.sprites.loadInto(resId, Entity.game.dialog);
	}

	public boolean idle;	
	
	/**
	 * Runs only while idle is true, so at most once between load() calls. countdown 60 is the
	 * number of non-PAUSED, non-PLAYING updates the hint stays, unless PLAYING starts first.
	 */
	public final void startCountdown() {
		if (!idle) {
			return;
		}
		showHint(55);
		idle = false;
		animating = true;
		countdown = 60;
	}
	
}
