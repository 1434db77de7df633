/*
 * Drives a chest's bonus animations and stores which bonus the chest grants. The chest reward code
 * reads the kind through getKind. The update method chains two animations: the secondary one
 * appears once the primary finishes, and when the secondary finishes, both move on to their
 * follow-up sequences.
 */
package net.brironix.app.greedypigs.full.pig;

import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;

public class BonusBehavior extends Behavior {
	private Animation primaryTimer;
	private Animation secondaryTimer;
	
	private BonusType kind;
	
	public BonusBehavior() {
		super();
		reset();
		// phase is set after reset() because reset() does not touch it.
		phase = PigState.ANIMATION.ordinal();
	}
	
	@Override
	public final void reset() {
		primaryTimer = null;
		secondaryTimer = null;
		kind = BonusType.INVALID;
	}
	
	public final BonusType getKind() { return kind; }
	/**
	 * Codes 0 to 3 map to GOLD, ATTACK, LEVEL and SPEED. Any other code leaves the kind as it was,
	 * which is INVALID after reset.
	 */
	public final void setKind(int kind) {
		if(kind == 0) this.kind = BonusType.GOLD;
		if(kind == 1) this.kind = BonusType.ATTACK;
		if(kind == 2) this.kind = BonusType.LEVEL;
		if(kind == 3) this.kind = BonusType.SPEED;
	}
	
	public final void setPrimaryTimer(Animation timer) { this.primaryTimer = timer; }
	public final void setSecondaryTimer(Animation timer) { this.secondaryTimer = timer; }

	@Override
	public final void update(float deltaT, Entity entity) {
		if (GameRenderer.isPaused()) return;
		
		if(secondaryTimer != null) {
			if(!secondaryTimer.isVisible() && primaryTimer != null) {
				if(primaryTimer.isFinished()) secondaryTimer.setVisible(true);
			}
			if(secondaryTimer.isVisible()) {
				// Even secondary sequences 2, 4, 6 and 8 each step to the next odd one, so 6
				// becomes 7. A primary on sequence 0 moves to 1, and other sequences stay as they
				// are.
				if(secondaryTimer.isFinished()) {
					if(primaryTimer.getSequence() == 0) primaryTimer.setSequence(1);
					if(secondaryTimer.getSequence() == 2) secondaryTimer.setSequence(3);
					else if(secondaryTimer.getSequence() == 4) secondaryTimer.setSequence(5);
					else if(secondaryTimer.getSequence() == 6) secondaryTimer.setSequence(7);
					else if(secondaryTimer.getSequence() == 8) secondaryTimer.setSequence(9);
				}
			}
		}
	}
}
