/*
 * Runs a two-stage marker in the pre-draw pass. When its Animation is in sequence 0 and finished,
 * it calls setEndFrame(1). When the sequence is 1 and finished, it sets the entity's life to 0 if
 * any living enemy is closer than 40 units. While no enemy is that near, the finished marker stays
 * alive and is checked again on every pass. reset keeps no state.
 */
package net.brironix.app.greedypigs.full.pig;

import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.entity.EntityList;
import net.brironix.app.util.Geometry;

public class PreAttackBehavior extends Behavior {	
	
	public PreAttackBehavior() {
		super();
		this.phase = PigState.PRE_DRAW.ordinal();
	}

	@Override
	public final void update(float elapsed, Entity currentEntity) {
		Entity2 body = (Entity2)currentEntity;
		// Precondition: the entity carries an Animation component, since the result is used
		// directly.
		Animation arrow = (Animation)body.getComponent(Animation.class);
		if(arrow.getSequence() == 0) {
			if(arrow.isFinished()) {
				arrow.setEndFrame(1);
			}
		} 
		else if(arrow.getSequence() == 1) {
			if(arrow.isFinished()) {
				EntityList list = Entity.game.enemies.getList();
				Object[] array = list.toArray();
				int size = list.size();
				for(int i = 0; i < size; i++) {
					Entity2 enemy = (Entity2)array[i];
					if(!enemy.isDead()) {
						if(Geometry.distance(body.getPosition().x, body.getPosition().y, enemy.getPosition().x, enemy.getPosition().y) < 40) {
							// Setting life to 0 is how the marker ends itself. Any further close
							// enemies only repeat the same assignment.
							body.life = 0;
						}
					}
				}
			}
		}
	}

	@Override
	public final void reset() {
		return;
	}

}
