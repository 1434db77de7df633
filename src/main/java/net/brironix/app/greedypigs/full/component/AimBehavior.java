/*
 * Runs once per update for each tower. While the cooldown is above zero it only counts down, so
 * each counting update costs nothing. Once the cooldown reaches zero, the tower scans the enemies
 * every update until one is in reach. When it fires, the cooldown is reloaded from the tower's
 * fire delay. The animation must be set before the first shot, because firing turns it and
 * restarts it.
 */
package net.brironix.app.greedypigs.full.component;

import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.entity.EntityList;
import net.brironix.app.greedypigs.full.pig.Animation;
import net.brironix.app.greedypigs.full.pig.Behavior;
import net.brironix.app.greedypigs.full.pig.PigState;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.util.Geometry;

/**
 * Tower firing. Once its cooldown (the tower's fire delay, in updates) has run out, it picks the
 * first living enemy within the tower's reach, turns the tower's animation to face it, plays the
 * animation from its start and throws a stone at it (EntityManager.createProjectile).
 */
public class AimBehavior extends Behavior {

    private Animation animation;
    /**
     * Updates left before the tower may fire again; 0 means it is ready. The count goes down by
     * one per update, whatever the elapsed time.
     */
    private int cooldown;

    /**
     * reset zeroes the fields, so a new tower fires on its first update that finds a target.
     */
    public AimBehavior() {
        super();
        this.reset();
        this.phase = PigState.THINK.ordinal();
    }

    public final void setAnimation(Animation animation) {
        this.animation = animation;
    }

    @Override
    public final void update(float elapsed, Entity currentEntity) {
        if (GameRenderer.isPaused()) {
            return;
        }
        // With a fire delay of 20, a shot sets the cooldown to 20, the next 20 updates count it
        // down to 0, and the 21st update fires again.
        if (this.cooldown > 0) {
            this.cooldown--;
            return;
        }
        Entity2 tower = (Entity2) currentEntity;
        float x = tower.getPosition().x;
        float y = tower.getPosition().y;
        EntityList list = game.enemies.getList();
        // The array and the size are read once, and the tower fires at the first match in list
        // order, not at the nearest enemy.
        Object[] array = list.toArray();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Entity2 enemy = (Entity2) array[i];
            // Reach is strict: an enemy exactly the tower's power away is not yet in range.
            if (!enemy.isDead() && Geometry.distance(x, y, enemy.getPosition().x, enemy.getPosition().y) < tower.getPower()) {
                // Facing: the tower's pictures look right, so an enemy on the left flips them.
                this.animation.setFlip(enemy.getPosition().x < x, false);
                // Restarts the current sequence from its start, so each shot shows the throw from
                // the beginning.
                this.animation.setAnimation(this.animation.getSequence(), true);
                game.actions.add(game.entityManager.createProjectile(x, y, enemy.getPosition().x,
                        enemy.getPosition().y, enemy.getId(), tower, enemy));
                // The cooldown is reloaded only when a shot is fired. With no target in reach, the
                // scan runs again on the next update.
                this.cooldown = tower.getFireDelay();
                return;
            }
        }
    }

    @Override
    public final void reset() {
        this.animation = null;
        this.cooldown = 0;
    }
}
