/*
 * Runs once per update for a beam entity in the world objects. As long as the beam lasts, it sets
 * the beam sprite's length and shows both sprites again. The animation, both sprites and length
 * must be set before the first update. The owner may stay unset, and then only the animation ends
 * the beam.
 */
package net.brironix.app.greedypigs.full.component;

import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.pig.Animation;
import net.brironix.app.greedypigs.full.pig.Behavior;
import net.brironix.app.greedypigs.full.pig.PigState;

/**
 * A beam effect: its sprite, drawn length world units long, and the sprite at its target show
 * while the beam animation plays. When the animation has finished, or the owner has died, both
 * are hidden and the beam entity leaves the world objects.
 */
public class BeamBehavior extends Behavior {

    /**
     * Set by the creator of the beam. It is applied to the beam sprite on every update, so a later
     * change shows on the next one.
     */
    public int length;
    private Animation animation;
    private Sprite sprite;
    private Sprite targetSprite;
    private Entity2 owner;

    public BeamBehavior() {
        super();
        this.reset();
        this.phase = PigState.THINK.ordinal();
    }

    public final void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public final void setSprite(Sprite sprite) {
        this.sprite = sprite;
    }

    public final void setTargetSprite(Sprite targetSprite) {
        this.targetSprite = targetSprite;
    }

    public final void setOwner(Entity2 owner) {
        this.owner = owner;
    }

    @Override
    public final void update(float elapsed, Entity currentEntity) {
        // A null owner never ends the beam early. Only an owner whose life is exactly 0 does.
        if (this.animation.isFinished() || (this.owner != null && this.owner.life == 0)) {
            this.sprite.setVisible(false);
            this.targetSprite.setVisible(false);
            // Both sprites are hidden before the entity leaves the world objects, so no frame of
            // the beam is left showing.
            game.actions.remove(currentEntity);
            return;
        }
        // Showing the sprites again on every update undoes any hiding done while the beam is still
        // running.
        this.sprite.setSize(this.length);
        this.sprite.setVisible(true);
        this.targetSprite.setVisible(true);
    }

    @Override
    public final void reset() {
        this.length = 0;
        this.animation = null;
        this.sprite = null;
        this.targetSprite = null;
        this.owner = null;
    }
}
