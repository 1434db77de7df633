/*
 * Runs once per update for a coin entity. A release of the touch close to the coin pays its value
 * and hides it. If the coin is never tapped, reset pays it when the entity is handed back. Because
 * the value is set to 0 after payment, the coin pays exactly once.
 */
package net.brironix.app.greedypigs.full.component;

import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.input.TouchState;
import net.brironix.app.greedypigs.full.pig.Animation;
import net.brironix.app.greedypigs.full.pig.Behavior;
import net.brironix.app.greedypigs.full.pig.PigState;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.util.Geometry;

/**
 * A coin on the map. It pays its value to the player's money once: when the player taps it, or
 * else when it ends (its ProjectileBehavior hands it back after its delay, which resets it).
 */
public class CoinMineBehavior extends Behavior {

    private Animation animation;
    /**
     * What the coin still owes the player. 0 means it has already paid, or has nothing to pay, and
     * then update does nothing.
     */
    private int value;

    public CoinMineBehavior() {
        super();
        this.value = 0;
        this.phase = PigState.THINK.ordinal();
    }

    public final void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    @Override
    public final void update(float elapsed, Entity currentEntity) {
        // Once paid, the value is 0, so later taps on the same spot are ignored.
        if (GameRenderer.isPaused() || this.value == 0) {
            return;
        }
        Entity2 coin = (Entity2) currentEntity;
        TouchState touch = game.input.getTouch();
        if (touch.isReleased()) {
            float x = Geometry.toWorldX(touch.position.x);
            float y = Geometry.toWorldY(touch.position.y);
            // A tap within a tile's reach of the coin collects it.
            if (Geometry.distance(x, y, coin.getPosition().x, coin.getPosition().y) < 32) {
                pay();
                // Only the animation is hidden; the entity stays until its ProjectileBehavior
                // hands it back.
                this.animation.setVisible(false);
            }
        }
    }

    /**
     * The value is cleared right after paying, so the check in reset cannot pay it a second time.
     */
    private void pay() {
        game.stats.addScore(this.value);
        this.value = 0;
    }

    @Override
    public final void reset() {
        // A coin worth 10 that was never tapped adds its 10 at this point. A coin that was tapped
        // adds nothing here.
        if (this.value != 0) {
            pay();
        }
        this.animation = null;
    }
}
