/*
 * Posts its trigger through game.events on the first think-phase update after setTrigger, and
 * keeps the returned value in stream.
 */
package net.brironix.app.greedypigs.full.pig;

import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.panel.SoundEffect;

/**
 * Posts its sound once. A stream of -1 means it has not been posted yet.
 */
public class TriggerWatcher extends Behavior {
	
	private SoundEffect trigger;
	private int stream;
	
	public TriggerWatcher() {
		super();
		this.reset();
		this.phase = PigState.THINK.ordinal();
	}

	@Override
	public final void update(float elapsed, Entity currentEntity) {
		if(this.stream == -1 && this.trigger != null) {
			// If post itself returns -1, stream stays -1 and the sound is posted again on the next
			// update.
			this.stream = game.events.post(this.trigger);
		}		
	}

	public final void setTrigger(SoundEffect trigger) {
		this.trigger = trigger;
	}
	
	@Override
	public final void reset() {
		// Rearms the watcher, so after reset a new setTrigger posts again.
		this.stream = -1;
		this.trigger = null;
	}

}
