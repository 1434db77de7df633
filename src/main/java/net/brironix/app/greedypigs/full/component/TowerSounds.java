/*
 * Plays the tower's shot sound once for each landed stone, using the ATTACK action as a one-shot
 * signal. The action is put back to IDLE before any other check, so each landing is handled once
 * and never replayed later. The sound is chosen by the tower's level and type from the sounds set
 * through the setters. A sound that was never set is skipped silently.
 */
package net.brironix.app.greedypigs.full.component;

import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.entity.EntityAction;
import net.brironix.app.greedypigs.full.panel.SoundEffect;
import net.brironix.app.greedypigs.full.pig.Animation;
import net.brironix.app.greedypigs.full.pig.Behavior;
import net.brironix.app.greedypigs.full.pig.PigState;

/**
 * The tower's shot sound. When a stone of the tower lands (HomingBehavior sets the tower's action
 * to ATTACK) and the tower's animation is shown, it posts the sound that fits the tower and sets
 * the action back to IDLE. Above level 5 the tower is a hero: type 0 sounds as the soldier, 1 as
 * the hunter, 2 as the magician. Below that type 1 fires the gun (the shotgun from level 3), types
 * 0 and 2 the ice (the second ice sound from level 3).
 */
public class TowerSounds extends Behavior {

    private Animation animation;
    private SoundEffect gunSound;
    private SoundEffect shotgunSound;
    private SoundEffect iceSound;
    private SoundEffect iceSound2;
    private SoundEffect soldierSound;
    private SoundEffect hunterSound;
    private SoundEffect magicalSound;

    public TowerSounds() {
        super();
        this.reset();
        this.phase = PigState.THINK.ordinal();
    }

    @Override
    public final void update(float elapsed, Entity currentEntity) {
        Entity2 tower = (Entity2) currentEntity;
        // Any action other than ATTACK means no stone has landed since the last update.
        if (tower.getAction() != EntityAction.ATTACK) {
            return;
        }
        // The signal is used up even when the tower's animation is hidden, so that landing makes
        // no sound at all.
        tower.setAction(EntityAction.IDLE);
        if (this.animation == null || !this.animation.isVisible()) {
            return;
        }
        SoundEffect sound;
        int level = tower.getLevel();
        // At level 6 a type 1 tower plays the hunter sound. Any type other than 0 or 1 plays the
        // magical sound.
        if (level > 5) {
            sound = tower.getType() == 0 ? this.soldierSound : tower.getType() == 1 ? this.hunterSound : this.magicalSound;
        } else if (tower.getType() == 1) {
            // A type 1 tower at level 3 plays the shotgun, and at level 2 the gun. Every other
            // type below the hero level uses the ice sounds.
            sound = level >= 3 ? this.shotgunSound : this.gunSound;
        } else {
            sound = level >= 3 ? this.iceSound2 : this.iceSound;
        }
        // A sound whose setter was never called is null, so nothing is posted.
        if (sound != null) {
            game.events.post(sound);
        }
    }

    public final void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public final void setGunSound(SoundEffect sound) {
        this.gunSound = sound;
    }

    public final void setShotgunSound(SoundEffect sound) {
        this.shotgunSound = sound;
    }

    public final void setIceSound(SoundEffect sound) {
        this.iceSound = sound;
    }

    public final void setIceSound2(SoundEffect sound) {
        this.iceSound2 = sound;
    }

    public final void setSoldierSound(SoundEffect sound) {
        this.soldierSound = sound;
    }

    public final void setHunterSound(SoundEffect sound) {
        this.hunterSound = sound;
    }

    public final void setMagicalSound(SoundEffect sound) {
        this.magicalSound = sound;
    }

    @Override
    public final void reset() {
        // Every sound is cleared, so a reused instance stays silent until its setters are called
        // again.
        this.animation = null;
        this.gunSound = null;
        this.shotgunSound = null;
        this.iceSound = null;
        this.iceSound2 = null;
        this.soldierSound = null;
        this.hunterSound = null;
        this.magicalSound = null;
    }
}
