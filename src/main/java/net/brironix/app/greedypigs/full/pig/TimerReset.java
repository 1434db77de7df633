/*
 * Ends its entity in the pre-draw pass by setting life to 0 once its Animation component is in
 * sequence 4 and finished. Other sequences are left alone, and reset keeps no state.
 */
package net.brironix.app.greedypigs.full.pig;

import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;

public class TimerReset extends Behavior {
	
	public TimerReset() {
		super();
		this.phase = PigState.PRE_DRAW.ordinal();
	}

	@Override
	public final void update(float elapsed, Entity currentEntity) {
		Entity2 body = (Entity2)currentEntity;
		Animation spark = (Animation)body.getComponent(Animation.class);
		if(spark.getSequence() == 4) {
			if(spark.isFinished()) {
				body.life = 0;
			}
		}
	}

	@Override
	public final void reset() {
		return;
	}

}
