/*
 * Draws the HUD each frame and turns the frame's touch into at most one game action. It keeps
 * play's mode, the mode to return to after pausing, double speed and the carried-call flag in
 * static fields. begin resets speed and carrying, lays out the buttons and enters START. update
 * then rebuilds the layout from the camera view, draws what the mode calls for and checks touches
 * in a fixed priority: the pause panel, tutorial steps, open dialogs, carrying a new pig or call,
 * then the main button chain, ending in selecting a pig by tap. select, selectNext and upgrade act
 * on Entity.target, the pig the upgrade and ability buttons work on.
 */
package net.brironix.app.greedypigs.full.panel;

import android.graphics.RectF;

import net.brironix.app.greedypigs.full.GP;
import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.entity.EntityList;
import net.brironix.app.greedypigs.full.entity.Screen;
import net.brironix.app.greedypigs.full.graphics.Draw;
import net.brironix.app.greedypigs.full.input.Pig;
import net.brironix.app.greedypigs.full.input.TouchState;
import net.brironix.app.greedypigs.full.pig.UnitSpawner;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.greedypigs.full.style.Colors;
import net.brironix.app.util.Geometry;

/**
 * The in-game HUD (registry field hud). It draws the play controls and handles their taps; its
 * mode says what play is doing. Mode and button rectangles are static (one HUD).
 *
 * Layout: along the top nextPigButton (selects the next pig), moneyPanel, healthPanel,
 * speedButton (double speed) and pauseButton; on the right edge zoomButton (on screens at least
 * 480 wide), newPigButton (press there and carry the new pig into the field) and callButton (the
 * master call of the selected pig, carried the same way); at the bottom actionButton (starts the
 * waves; the start count-down points at it) and, while a pig is selected, upgradeButton between
 * its two ability buttons.
 *
 * The menu carousels use the same mode for their items: GRID is the index of the item in front
 * (0 while each carousel holds one item), IDLE a value no item has.
 */
public final class GameState extends Entity {

    /** Index of the carousel item in front (Carousel sets it). */
    public static int GRID = 0;
    public static final int IDLE = -1;

    /** Play has not begun: the world stands still until the action button is tapped. */
    public static final int START = 0;
    /** Play. */
    public static final int PLAYING = 1;
    /** A pig is selected (Entity.target): upgrade, abilities and removal are offered. */
    public static final int SELECTED = 2;
    /** The pause panel. */
    public static final int PAUSED = 3;
    /** A new pig is being carried into the field. */
    public static final int PLACING = 4;
    /** The level is over; the result panel shows. */
    public static final int OVER = 5;

    /** Price of a new pig (ActionController.placeTotem spends it). */
    static final int PIG_PRICE = 110;

    /**
     * Starts at IDLE, and update returns at once in IDLE and OVER, so nothing is drawn or handled
     * before begin.
     */
    private static int mode = IDLE;
    /** Mode to return to when the pause panel closes. */
    private static int resumeMode = PLAYING;
    private static boolean busy;
    private static boolean fast;
    /** The master call is being carried from callButton into the field. */
    private static boolean calling;

    public static final RectF nextPigButton = new RectF();
    public static final RectF moneyPanel = new RectF();
    public static final RectF healthPanel = new RectF();
    public static final RectF speedButton = new RectF();
    public static final RectF pauseButton = new RectF();
    public static final RectF zoomButton = new RectF();
    public static final RectF newPigButton = new RectF();
    public static final RectF callButton = new RectF();
    public static final RectF actionButton = new RectF();
    public static final RectF upgradeButton = new RectF();
    private static final RectF firstAbility = new RectF();
    private static final RectF secondAbility = new RectF();
    private static final RectF resumeButton = new RectF();
    private static final RectF quitButton = new RectF();

    public static int getMode() {
        return mode;
    }

    public static void setMode(int m) {
        // resumeMode is saved only when entering PAUSED from another mode. Example: SELECTED then
        // PAUSED stores SELECTED, and a second setMode(PAUSED) does not overwrite it with PAUSED.
        if (m == PAUSED && mode != PAUSED) {
            resumeMode = mode;
        }
        mode = m;
    }

    /** True while a level is being started: menu items ignore touches then. */
    public static boolean isBusy() {
        return busy;
    }

    public static void setBusy(boolean b) {
        busy = b;
    }

    /** True while double speed is on. */
    public final boolean isFast() {
        return fast;
    }

    /** Play of a level begins: start mode, normal speed, buttons laid out. */
    public final void begin() {
        fast = false;
        calling = false;
        layout();
        setMode(START);
    }

    /** Lays the buttons out in the view's default mode. */
    private static void layout() {
        // The viewport is reset before its edges are read, and update calls this every frame, so
        // the buttons follow changes in screen size or view.
        CameraView.updateViewport(Screen.width,
                Screen.height, false);
        // Every size is a multiple of b, which is 40 scaled by pixelScale. At pixelScale 1.5, b is
        // 60: the top row is 60 high, pauseButton spans r - 60 to r and speedButton r - 120 to r -
        // 60.
        final float b = 40.0F * CameraView.pixelScale;
        final float l = CameraView.viewLeft;
        final float r = CameraView.viewRight;
        final float t = CameraView.viewTop;
        final float bottom = CameraView.viewBottom;
        final float cx = CameraView.centerX;
        final float cy = CameraView.centerY;
        nextPigButton.set(l, t, l + b, t + b);
        moneyPanel.set(l + b, t, cx, t + b);
        healthPanel.set(cx, t, r - 2 * b, t + b);
        speedButton.set(r - 2 * b, t, r - b, t + b);
        pauseButton.set(r - b, t, r, t + b);
        // newPigButton is 1.5 b wide and 2 b high, centred on the view's middle height; zoomButton
        // and callButton sit a quarter b above and below it.
        newPigButton.set(r - 1.5F * b, cy - b, r, cy + b);
        if (GameRenderer.isWide()) {
            zoomButton.set(r - 1.5F * b, newPigButton.top - 1.25F * b, r, newPigButton.top - 0.25F * b);
        } else {
            // An empty rectangle hides the zoom button, because update draws it only when it is
            // not empty.
            zoomButton.setEmpty();
        }
        callButton.set(r - 1.5F * b, newPigButton.bottom + 0.25F * b, r, newPigButton.bottom + 1.25F * b);
        // Tutorial step 1 hangs its pointer below GO: GO leaves room for it.
        actionButton.set(cx - b, bottom - 2.25F * b, cx + b, bottom - 1.25F * b);
        // upgradeButton covers nearly the same area as actionButton, a quarter b higher; GO is
        // drawn only in START and UP only in SELECTED.
        upgradeButton.set(cx - b, bottom - 2.5F * b, cx + b, bottom - 1.5F * b);
        firstAbility.set(l + 0.25F * b, bottom - 2.5F * b, l + 2.25F * b, bottom - 1.5F * b);
        secondAbility.set(r - 2.25F * b, bottom - 2.5F * b, r - 0.25F * b, bottom - 1.5F * b);
        quitButton.set(cx - 2.5F * b, cy - 0.5F * b, cx - 0.5F * b, cy + 0.5F * b);
        resumeButton.set(cx + 0.5F * b, cy - 0.5F * b, cx + 2.5F * b, cy + 0.5F * b);
    }

    @Override
    public final void update(float dt, Entity parent) {
        if (mode == IDLE || mode == OVER) {
            return;
        }
        final GP g = game;
        final TouchState t = g.input.getTouch();
        final Pig pig = g.pig;
        final PlayerStats stats = g.stats;
        // An active tutorial counts as an open dialog, so the tutorial checks below run before the
        // dialog return and still get their taps.
        final boolean dialog = g.dialog.isOpen() || g.tutorial.isActive();
        layout();
        Draw.setLayer(8000);

        // Top row
        drawButton(nextPigButton, "PIG", 0xFF3070C0, t);
        Draw.fillAlphaArea(moneyPanel.left, moneyPanel.top, moneyPanel.right, moneyPanel.bottom, 0xC0202020);
        Draw.drawText(14, "$ " + (int) stats.getScore(), moneyPanel.centerX(), moneyPanel.centerY(), 3);
        Draw.fillAlphaArea(healthPanel.left, healthPanel.top, healthPanel.right, healthPanel.bottom, 0xC0202020);
        Draw.drawText(14, "HP " + (int) stats.getHealth(), healthPanel.centerX(), healthPanel.centerY(), 3);
        drawButton(speedButton, fast ? ">>" : ">", fast ? 0xFFE0A020 : 0xFF808080, t);
        drawButton(pauseButton, "II", 0xFF808080, t);

        // Right edge
        if (!zoomButton.isEmpty()) {
            drawButton(zoomButton, CameraView.isAtMinZoom() ? "ZOOM-" : "ZOOM+", 0xFF40A0A0, t);
        }
        drawButton(newPigButton, "PIG " + PIG_PRICE, stats.getScore() >= PIG_PRICE ? 0xFFD07090 : 0xFF705060, t);
        // call gates both the CALL colour and the press that starts carrying it: a pig must be
        // selected and the money must reach ActionController.CALL_PRICE.
        final boolean call = Entity.target != null && stats.getScore() >= ActionController.CALL_PRICE;
        drawButton(callButton, "CALL", call ? 0xFFC04040 : 0xFF604040, t);

        if (mode == START) {
            drawButton(actionButton, "GO", 0xFF40B040, t);
        }
        // STOMP and SPELL work only while the money covers what the selected pig's type spends.
        boolean first = false;
        boolean second = false;
        if (mode == SELECTED && Entity.target != null) {
            // A bar under the selected pig marks it.
            final Entity2 target = Entity.target;
            // half is half the pig's width in screen units at the current zoom; the bar starts
            // that far below the pig's screen centre and is 6 * pixelScale tall.
            final float half = target.width / 2 / CameraView.zoom;
            final float x = Geometry.toScreenX(target.getPosition().x);
            final float y = Geometry.toScreenY(target.getPosition().y) + half;
            Draw.fillAlphaArea(x - half, y, x + half, y + 6.0F * CameraView.pixelScale, 0xFFFFE040);
            first = stats.getScore() >= ActionController.FIRST_PRICE[target.getType()];
            second = stats.getScore() >= ActionController.SECOND_PRICE[target.getType()];
            drawButton(upgradeButton, "UP", target.isUpgradeReady() ? 0xFF40B040 : 0xFF506050, t);
            drawButton(firstAbility, "STOMP", first ? 0xFFB06030 : 0xFF605040, t);
            drawButton(secondAbility, "SPELL", second ? 0xFF6040B0 : 0xFF504060, t);
        }

        if (mode == PAUSED) {
            Draw.setLayer(8100);
            Draw.fillAlphaArea(CameraView.viewLeft, CameraView.viewTop, CameraView.viewRight,
                    CameraView.viewBottom, Colors.OVERLAY);
            Draw.drawText(24, "PAUSED", CameraView.centerX, quitButton.top - 30.0F * CameraView.pixelScale, 3);
            drawButton(quitButton, "MENU", 0xFFC04040, t);
            drawButton(resumeButton, "PLAY", 0xFF40B040, t);
            // Back closes the panel just as it opens it further down, restoring the mode setMode
            // saved; the return keeps every other control inert while paused.
            if (t.isTapped(resumeButton) || g.input.gesture().backPressed()) {
                mode = resumeMode;
            } else if (t.isTapped(quitButton)) {
                // MENU only posts message 3 to GP.handler; mode stays PAUSED here.
                GP.handler.sendEmptyMessage(3);
            }
            return;
        }
        // Tutorial steps 1 and 2 point at the action button and the menu button; they end when
        // the player taps it. Other steps and the hint box take all input.
        if (g.tutorial.isStepActive(1) && t.isTapped(actionButton)) {
            g.tutorial.finishStep();
            mode = PLAYING;
            return;
        }
        // The start count-down's hint points at the action button, which works while it shows.
        if (mode == START && g.tutorial.animating && t.isTapped(actionButton)) {
            // Only while the count-down animates does this skip the dialog check; at other times
            // GO is handled in the main chain.
            mode = PLAYING;
            return;
        }
        if (g.tutorial.isStepActive(2) && t.isTapped(nextPigButton)) {
            g.tutorial.finishStep();
            selectNext();
            return;
        }
        if (dialog) {
            return;
        }

        // Placing a new pig or the master call: picked up in its button, carried into the field
        // (CameraView), let go. Both land 128 / zoom below the finger (ActionController).
        if (pig.getState() >= 0 || calling) {
            if (!t.isReleased()) {
                // The marker is 40 * pixelScale square and is redrawn each frame at the finger,
                // offset by 128 / zoom to where the carried thing will land.
                Draw.fillAlphaArea(t.position.x - 20.0F * CameraView.pixelScale,
                        t.position.y - 20.0F * CameraView.pixelScale + 128.0F / CameraView.zoom,
                        t.position.x + 20.0F * CameraView.pixelScale,
                        t.position.y + 20.0F * CameraView.pixelScale + 128.0F / CameraView.zoom,
                        calling ? 0xC0C04040 : 0xC0D07090);
                return;
            }
            if (calling) {
                calling = false;
                // Releasing back on callButton cancels the call; anywhere else, with a pig still
                // selected, the release point goes to controller.removePig.
                if (Entity.target != null && !t.isInside(callButton)) {
                    g.controller.removePig(t);
                }
                return;
            }
            // Only state 1 reaches placeTotem; any other state is just cancelled, and both cases
            // return to PLAYING.
            if (pig.getState() == 1) {
                g.controller.placeTotem(t);
            }
            pig.cancel();
            mode = PLAYING;
            return;
        }

        // One action per frame, in this order; the back gesture opens the pause panel here and
        // closes it above.
        if (g.input.gesture().backPressed() || t.isTapped(pauseButton)) {
            setMode(PAUSED);
        } else if (t.isTapped(speedButton)) {
            fast = !fast;
        } else if (mode == START && t.isTapped(actionButton)) {
            mode = PLAYING;
        } else if (t.isTapped(nextPigButton)) {
            selectNext();
        } else if (t.isTapped(zoomButton)) {
            if (CameraView.isAtMinZoom()) {
                CameraView.beginZoomIn();
            } else {
                CameraView.beginZoomOut();
            }
        } else if (t.isPressed() && t.isInside(newPigButton) && !t.isDragging()
                && t.getDuration() == 0 && mode != START) {
            // Carrying starts only on the first frame of a press (duration 0) that is not a drag,
            // and never in START, so no pig can be bought before GO.
            pig.startPlacing();
            mode = PLACING;
        } else if (t.isPressed() && t.isInside(callButton) && !t.isDragging()
                && t.getDuration() == 0 && call) {
            calling = true;
        } else if (mode == SELECTED && t.isTapped(upgradeButton)) {
            upgrade(Entity.target);
        } else if (mode == SELECTED && t.isTapped(firstAbility)) {
            if (first) {
                pig.pressFirst();
            }
        } else if (mode == SELECTED && t.isTapped(secondAbility)) {
            if (second) {
                pig.pressSecond();
            }
        } else if (t.isReleased() && t.getDuration() < 20.0F && mode != START && !t.isDragging()) {
            // A short, non-dragging release that no button took selects the nearest pig or clears
            // the selection; START ignores it.
            select(t);
        }
    }

    /** A button: its rectangle in colour, lighter while pressed, with its word. */
    private static void drawButton(RectF r, String word, int color, TouchState t) {
        // OR-ing 0x00404040 sets a bit in each colour channel and keeps alpha: 0xFF3070C0 becomes
        // 0xFF7070C0 while pressed.
        Draw.fillAlphaArea(r.left, r.top, r.right, r.bottom, t.isDown(r) ? (color | 0x00404040) : color);
        Draw.drawText(12, word, r.centerX(), r.centerY(), 3);
    }

    /** Selects the pig at the released touch, or drops the selection when there is none. */
    private static void select(TouchState t) {
        float x = Geometry.toWorldX(t.release.x);
        float y = Geometry.toWorldY(t.release.y);
        EntityList towers = game.entityManager.getTowers();
        Entity2 best = null;
        // Only pigs within 64 world units of the release count, and <= lets a later pig at an
        // equal distance win. Pigs at 30 and 50 give the one at 30; none within 64 leaves target
        // null and mode PLAYING.
        float bestDistance = 64.0F;
        for (int i = 0; i < towers.size(); i++) {
            Entity2 pig = (Entity2) towers.get(i);
            float d = Geometry.distance(x, y, pig.getPosition().x, pig.getPosition().y);
            if (d <= bestDistance) {
                best = pig;
                bestDistance = d;
            }
        }
        Entity.target = best;
        mode = best != null ? SELECTED : PLAYING;
    }

    /** Selects the next pig in the tower list (the first when none or the last is selected). */
    private static void selectNext() {
        EntityList towers = game.entityManager.getTowers();
        if (towers.size() == 0) {
            return;
        }
        int next = game.pig.getSelected() + 1;
        if (next >= towers.size()) {
            next = 0;
        }
        Entity.target = (Entity2) towers.get(next);
        mode = SELECTED;
    }

    /**
     * The selected pig's next upgrade, on the build path of its type (0 basic, 1 special, 2 heavy),
     * whose energy costs are the thresholds that flagged it ready (UnitSpawner.update).
     */
    private static void upgrade(Entity2 pig) {
        UnitSpawner spawner = (UnitSpawner) pig.getComponent(UnitSpawner.class);
        // Nothing happens without a UnitSpawner or before the pig is flagged ready, so tapping UP
        // too early does nothing.
        if (spawner == null || !pig.isUpgradeReady()) {
            return;
        }
        // Type 0 takes the basic path, 1 the special path, and every other type the heavy path.
        if (pig.getType() == 0) {
            spawner.tryBuildBasic(pig, false);
        } else if (pig.getType() == 1) {
            spawner.tryBuildSpecial(pig, false);
        } else {
            spawner.tryBuildHeavy(pig, false);
        }
    }
}
