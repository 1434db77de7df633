/*
 * Keeps the time-phase ability switched on while its entity is updated. Each update sets
 * GameRenderer.activeAbility to 3. When the entity is handed back, reset sets it to 0 and
 * unfreezes every enemy. The active flag limits this cleanup to instances that actually ran.
 */
package net.brironix.app.greedypigs.full.component;

import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.entity.EntityList;
import net.brironix.app.greedypigs.full.pig.Behavior;
import net.brironix.app.greedypigs.full.pig.PigState;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;

/**
 * The time phase ability: while its entity lives, GameRenderer.activeAbility is 3, which makes
 * every enemy away from a guard freeze. When the entity is handed back (reset), the ability ends
 * and the enemies move again.
 */
public class TimePhaseBehavior extends Behavior {

    /**
     * Resetting a pooled instance that never ran must leave the global ability alone, so only a
     * run sets this flag.
     */
    private boolean active;

    public TimePhaseBehavior() {
        super();
        this.active = false;
        this.phase = PigState.THINK.ordinal();
    }

    @Override
    public final void update(float elapsed, Entity currentEntity) {
        // The global is set again on every update, so another writer cannot hold a different value
        // for long while this entity lives.
        GameRenderer.activeAbility = 3;
        this.active = true;
    }

    @Override
    public final void reset() {
        if (this.active) {
            GameRenderer.activeAbility = 0;
            // Every enemy's frozen flag is cleared, whatever froze it.
            EntityList list = game.enemies.getList();
            Object[] array = list.toArray();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ((Entity2) array[i]).setFrozen(false);
            }
        }
        this.active = false;
    }
}
