/*
 * Moves a projectile toward its target over a set number of frames and applies the hit when the
 * flight ends. On the update where the countdown reaches zero, the projectile lands. On every
 * other update it advances: it tracks the live target's position, covers an equal share of the
 * remaining distance, and adds a rising and falling arc on top. The owner, target, target id and
 * frame count are expected to be set before the first update.
 */
package net.brironix.app.greedypigs.full.pig;

import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.entity.EntityAction;
import net.brironix.app.greedypigs.full.gameplay.DamageType;
import net.brironix.app.greedypigs.full.gameplay.StatusEffect;
import net.brironix.app.util.Geometry;

public class HomingBehavior extends Behavior {

	/**
	 * Id the target had at launch. If the target entity later reports a different id, it is no
	 * longer followed or hit.
	 */
	public int targetId;
	
	public int framesLeft;
	public float bobOffset;
	public float bobVelocity;
	public float targetX, targetY;
	public float currentX, currentY;
	public float step;
	
	public Entity2 target;
	public Entity2 owner;
	
	@Override
	public final void update(float deltaT, Entity entity) {
		if (framesLeft > 0) {
			--framesLeft;
			if (0 == framesLeft) {
				// arrived: remove the projectile and hit the target if it is still the same living one
				((Entity2) entity).life = 0;
				
				owner.setAction(EntityAction.ATTACK);
				
				Entity2 other = owner;
				if (null != target && targetId == target.getId() && !target.isDead()) {
					EnemyBehavior dmg = (EnemyBehavior) target.getComponent(EnemyBehavior.class);
					if (null != dmg) {
						StatusEffect effect = StatusEffect.INVALID;
						DamageType type = DamageType.INVALID;
						float damage = 0.0f;

						// Types 0–2 deal the owner's hit as STONE, 3–5 the owner's hit with no damage
						// type, and 6 always deals 8 as HEROSTONE. Any other type deals 0 with an
						// INVALID effect.
						switch(owner.getType()) {
							case 3:
							case 4:
							case 5:
								effect = StatusEffect.HARDSTRAIGHT;
								damage = owner.getRange();
								type = DamageType.INVALID;
								break;

							case 6:
								effect = StatusEffect.HARDSTRAIGHT;
								damage = 8.0f;
								type = DamageType.HEROSTONE;
								break;

							case 0:
							case 1:
							case 2:
								effect = StatusEffect.HARDSTRAIGHT;
								damage = owner.getRange();
								type = DamageType.STONE;
								break;

							default:
								break;
						}

						// When takeDamage returns true, the target is killed. Score and owner
						// experience also grow by the enemy's value unless the owner is a dummy.
						if ( dmg.takeDamage( (int) damage, other.getEffectDuration(), effect, type ) ) {
							if (!owner.isDummy()) {
								Entity.game.stats.addScore( dmg.value );
								other.addExperience( dmg.value );
							}
							target.kill();
						}
						// Non-dummy owners earn 2 experience for each landed hit, lethal or not.
						if (!owner.isDummy()) other.addExperience(2);
					}
				}
				return;
			}
		}
        
        // vertical arc on top of the straight flight path
        bobOffset += bobVelocity;
        // The arc rises and then falls: starting at a velocity of 10, the offset goes 10, 18, 24,
        // 28, 30, 30, 28 over successive updates.
        bobVelocity += -2.0f;
        
        Entity2 projectile = (Entity2) entity;
        // A dead or replaced target leaves its last known position as the destination.
        if (!target.isDead() && targetId == target.getId()) {
        	targetX = target.getPosition().x;
        	targetY = target.getPosition().y;
        }

        // cover the remaining distance evenly over the remaining frames
        step = Geometry.distance(currentX, currentY, targetX, targetY) / framesLeft;

        double angle = Math.atan2(targetY - currentY, targetX - currentX);
        currentX += step * Math.cos(angle);
        currentY += step * Math.sin(angle);

        projectile.getPosition().x = currentX;
        projectile.getPosition().y = currentY + bobOffset;
	}

	@Override
	public final void reset() {
		targetX = 0.0f;
		targetY = 0.0f;
		currentX = 0.0f;
		currentY = 0.0f;
		bobOffset = 0.0f;
		bobVelocity = 0.0f;
		step = 0.0f;
		framesLeft = 0;
		target = null;
		owner = null;
	}
	
}
