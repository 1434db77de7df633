/*
 * Aims and fires a tower's shots while the game is not paused. Its animation moves from sequence 9
 * to sequence 10, which is the only firing state. In sequence 10 a frame cooldown counts down.
 * When it reaches 0, the current target is kept or replaced through findTarget, and the cooldown
 * restarts at the body's fire delay. If a target exists, the effect sound is posted and a splash
 * shot is queued on game.actions. findTarget takes the first enemy in list order that is living,
 * not hidden, not immune and closer than the body's power, and it records that enemy's hp and
 * position. reset nulls the animation, so setAnimation must be called before the next update.
 */
package net.brironix.app.greedypigs.full.pig;

import net.brironix.app.greedypigs.full.entity.ActionQueue;
import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.entity.EntityList;
import net.brironix.app.greedypigs.full.entity.EntityManager;
import net.brironix.app.greedypigs.full.panel.SoundEffect;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.util.Geometry;

public class TargetTracker extends Behavior {
	
	private Animation animation;
	private SoundEffect effect;
	private Entity2 owner;
	private Entity2 candidate;
	/**
	 * Target's hp when it was picked. Any difference later means it was hit, which starts a new
	 * search.
	 */
	private int candidateHp;
	/**
	 * Target position recorded when it was picked and not tracked afterwards. It is 0 when there
	 * is no target.
	 */
	private float targetX;
	private float targetY;
	/**
	 * Updates left before the next shot. It counts down only in sequence 10 and only while
	 * unpaused.
	 */
	private int cooldown;
	
	public TargetTracker() {
		super();
	}

	@Override
	public final void update(float elapsed, Entity currentEntity) {
		if (!GameRenderer.isPaused()) {
			Entity2 body = (Entity2)currentEntity;
			// When state 9 finishes, the tracker moves to state 10, the only state that fires, and
			// sets the owner's animation to 16.
			if(this.animation.getSequence() == 9) {
				if(this.animation.isFinished()) {
					this.animation.setEndFrame(10);
					if(this.owner != null) {
						Animation ownerAnimation = (Animation)this.owner.getComponent(Animation.class);
						if(ownerAnimation != null) {
							ownerAnimation.setEndFrame(16);
						}
					}
				}
			}
			if(this.animation.getSequence() == 10) {
				// A fire delay of 3 gives a shot every third update: the cooldown goes 3, 2, 1, 0
				// and fires on the update that reaches 0.
				if(this.cooldown > 0) {
					this.cooldown--;
				}
				if(this.cooldown <= 0) {
					if(this.candidate == null || this.candidate.isDead()) {
						this.findTarget(body);
					}
					else if(this.candidate != null && !this.candidate.isDead()) 
					{
						// A target is dropped if its hp differs from the recorded value, if it
						// became hidden or immune, or if it is at or beyond power distance.
						// findTarget may choose the same enemy again, which refreshes its hp and
						// position.
						if(this.candidateHp != this.candidate.getHp() || this.candidate.isHidden() || this.candidate.isImmune()) {
							this.findTarget(body);
						} 
						else if(Geometry.distance(body.getPosition().x, body.getPosition().y, this.candidate.getPosition().x, this.candidate.getPosition().y) >= body.getPower()) {
							this.findTarget(body);
						}
					}
					// The cooldown restarts even when no target was found, so the next search also
					// waits out the fire delay.
					this.cooldown = body.getFireDelay();
					if(this.candidate != null) {
						game.events.post(this.effect);
						float x = body.getPosition().x;
						float y = body.getPosition().y;
						Entity2 anchorShot = null;
						EntityManager manager = game.entityManager;
						ActionQueue spawner = game.actions;
						if(manager != null && spawner != null) {
							if(!this.candidate.isDead()) {
								// one of eight facing directions (0-7) from the angle to the target
								int face = 0;
								Entity2 target = this.candidate;
								float fromX = body.getPosition().x;
								float fromY = body.getPosition().y;
								float toX = target.getPosition().x;
								float toY = target.getPosition().y;
								// atan2 returns radians in (-π, π], and this converts them to
								// degrees.
								float angle = (float)(((float)Math.atan2(toY - fromY, toX - fromX) * 180) / 3.141592653589793);
								// Bands share their edges, so an angle of exactly 22.5 takes this
								// first branch. Example: a target 10 units ahead in x and 10 in y
								// gives 45 degrees, which falls in the second band, and fromX <
								// toX picks face 6.
								if (angle >= -22.5F && angle <= 22.5F || angle >= -180 && angle <= -157.5F || angle >= 157.5F && angle <= 180) {
									face = (fromX < toX ? 4 : 3);
								} else if (angle >= 22.5F && angle <= 67.5F || (angle <= -112.5F && angle >= -157.5F)) {
									face = (fromX < toX ? 6 : 0);
								} else if (angle >= 67.5F && angle <= 112.5F || (angle <= -67.5F && angle >= -112.5F)) {
									face = (fromY < toY ? 7 : 2);
								} else if (angle >= 112.5F && angle <= 157.5F || (angle <= -22.5F && angle >= -67.5F)) {
									face = (fromX < toX ? 1 : 5);
								}
								// The shot leaves toward targetX/targetY, the position recorded when the
								// target was picked, fast enough to get there in half a second.
								anchorShot = manager.createSplashShot(x, y + 84, face, (this.targetX - x) * 2, (this.targetY - y - 84) * 2, this.candidateHp, body, this.candidate);
								spawner.add(anchorShot);
							}
						}
					}
				}
			}
		}
	}
	
	public final void setAnimation(Animation animation) {
		this.animation = animation;
	}

	public final void setEffect(SoundEffect effect) {
		this.effect = effect;
	}
	
	public final void setOwner(Entity2 owner) {
		this.owner = owner;
	}

	@Override
	public final void reset() {
		super.reset();
		this.candidate = null;
		this.candidateHp = 0;
		this.effect = null;
		this.cooldown = 0;
		this.animation = null;
		this.owner = null;
		this.targetX = 0.0f;
		this.targetY = 0.0f;
	}
	
	private void findTarget(Entity2 p) {
		EntityList list = Entity.game.enemies.getList();
		Object[] array = list.toArray();
		int size = list.size();
		for(int i = 0; i < size; i++) {
			Entity2 enemy = (Entity2)array[i];
			if(enemy != null && !enemy.isDead() && !enemy.isHidden() && !enemy.isImmune()) {
				if(Geometry.distance(p.getPosition().x, p.getPosition().y, enemy.getPosition().x, enemy.getPosition().y) < p.getPower()) {
					this.candidateHp = enemy.getHp();
					this.candidate = enemy;
					this.targetX = enemy.getPosition().x;
					this.targetY = enemy.getPosition().y;
					return;
				}
			}
		}
		// With no match, the target, hp and position are all cleared, so a null candidate means no
		// shot this cycle.
		this.candidateHp = 0;
		this.targetX = 0.0f;
		this.targetY = 0.0f;
		this.candidate = null;
	}
}
