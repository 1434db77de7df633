/*
 * Tracks the player's health, score and per-level counters. While active and not paused, update
 * counts down bonusTimer and draws a pulsing border, fails the game at zero health, and, while a
 * target is locked, turns score into health. lockTarget starts that exchange, which ends once
 * nothing more can be paid or healed. readState and writeState must keep the same order of nine
 * fields; specialCount, stolenCount, specialLimit and bonusTimer are not saved.
 */
package net.brironix.app.greedypigs.full.panel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.entity.EntityList;
import net.brironix.app.greedypigs.full.gameplay.Balance;
import net.brironix.app.greedypigs.full.graphics.Draw;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;

public final class PlayerStats extends Entity {
    public float maxHealth;
    public float startScore;
    private float health;
    private float score;
    public boolean hasTarget;
    public EntityList itemPool;
    public Entity2 lastTarget;
    public Entity2 targetItem;
    public int streak;
    public int hits;
    public int pigCount;
    public int pigLimit;
    public int bonusTimer;
    private boolean active;
    public int multiplier;
    private SoundEffect hurtSound;
    /** Special (level 5) pigs built in this level, and how many may be. */
    public int specialCount;
    public int specialLimit = 2;
    /** Times an enemy got away with gold in this level. */
    public int stolenCount;

    public PlayerStats() {
        active = false;
        reset();
    }

    public final float getScore() {
        return score;
    }

    public final void setScore(float v) {
        score = v;

        // Only the upper bound is enforced here.
        if (score > 99999) {
            score = 99999;
        }
    }

    @Override
    public final void update(float f, Entity v) {
        if (!active || GameRenderer.isPaused()) {
            return;
        }

        if (bonusTimer > 0) {
            bonusTimer--;

            // At 0 the timer restarts at 80 while health is under 50, so the pulse keeps going at
            // low health.
            if (bonusTimer == 0) {
                if (health < 50) {
                    bonusTimer = 80;
                }
            }

            // Pulsing border around the view while the timer runs
            int barLength;

            // bonusTimer / 2 is integer division, and the length swings between 5 and 25: a timer
            // of 0 gives 25, 20 gives 5, 40 gives 25, 60 gives 5 and 80 gives 25.
            if (bonusTimer <= 20) {
                barLength = (int) ((10 - bonusTimer / 2) * 2) + 5;
            } else if (bonusTimer <= 40) {
                barLength = (int) ((bonusTimer / 2 - 10) * 2) + 5;
            } else if (bonusTimer <= 60) {
                barLength = (int) ((30 - bonusTimer / 2) * 2) + 5;
            } else {
                barLength = (int) ((bonusTimer / 2 - 30) * 2) + 5;
            }

            Draw.setLayer(9199);

            // One unit is a hundredth of the view width, so the rectangle reaches barLength
            // percent of the width past each view edge.
            float pixels = CameraView.viewWidth / 100;

            Draw.fillRect(30, (CameraView.viewLeft - barLength * pixels), CameraView.viewRight + barLength * pixels, (CameraView.viewTop - barLength * pixels), (barLength * pixels + CameraView.viewBottom));
        }

        // This catches health of exactly 0, which takeDamage leaves alone.
        if (health <= 0) {
            health = 0;
            GameRenderer.fail();
        }

        if (hasTarget) {
            if (!GameRenderer.isWon()) {
                if (!GameRenderer.isFailed()) {
                    // Heals at most 1 health per update and pays 2 score for it. Example: health
                    // 199.5 of 200 with score 10 asks for 1, pays it, and leaves health 200 and
                    // score 9; the next update asks for 0 and ends the target.
                    float requestedHealth = Math.min(maxHealth - health, 1) * 2;
                    float healAmount = Math.min(requestedHealth, score);

                    if (healAmount > 0) {
                        score -= healAmount;

                        health += healAmount / 2;
                    } else {
                        // Ending the target sets the clone's life to 0 and drops both references.
                        hasTarget = false;
                        targetItem.life = 0;
                        targetItem = null;
                        lastTarget = null;
                    }
                }
            }
        }
    }

    public final void setScoreFromInt(int v) {
        // startScore is set as well, so a later reset returns the score to this value.
        score = startScore = v;
    }

    public final void readState(DataInputStream saveData) {
        // A failed read leaves the fields read so far changed and the rest as they were.
        try {
            health = saveData.readFloat();
            maxHealth = saveData.readFloat();
            score = saveData.readFloat();
            startScore = saveData.readFloat();
            hits = saveData.readInt();
            multiplier = saveData.readInt();
            pigCount = saveData.readInt();
            pigLimit = saveData.readInt();
            streak = saveData.readInt();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void writeState(DataOutputStream saveData) {
        try {
            saveData.writeFloat(health);
            saveData.writeFloat(maxHealth);
            saveData.writeFloat(score);
            saveData.writeFloat(startScore);
            saveData.writeInt(hits);
            saveData.writeInt(multiplier);
            saveData.writeInt(pigCount);
            saveData.writeInt(pigLimit);
            saveData.writeInt(streak);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void setHurtSound(SoundEffect sound) {
        hurtSound = sound;
    }

    public final void lockTarget(Entity2 v) {
        // Needs health below Balance.healthLimit and at least 2 score, the price of one full
        // healing step. The clone, not v, goes into game.actions and is ended later, while v is
        // kept as lastTarget.
        if (health < Balance.healthLimit) {
            if (score >= 2) {
                hasTarget = true;
                targetItem = game.entityManager.cloneEntity(v);
                lastTarget = v;
                game.actions.add(targetItem);
            }
        }
    }

    public final void setActive(boolean v) {
        active = v;
    }

    @Override
    public final void reset() {
        // The pool is made once and emptied on each reset.
        if (itemPool == null) {
            itemPool = new EntityList(4);
        }
        itemPool.clear();

        targetItem = null;
        lastTarget = null;

        hasTarget = false;

        // Score returns to startScore. Health, maxHealth and pigCount are set only by resetStats.
        score = startScore;

        bonusTimer = 0;

        streak = 0;
        hits = 0;
        multiplier = 1;
    }

    public final void takeDamage(float damage) {
        health -= damage;

        // Starts the pulse only when none is running, so repeated hits do not restart it.
        if (bonusTimer == 0) {
            bonusTimer = 40;
        }

        if (health < 0) {
            health = 0;
            GameRenderer.fail();
        }

        EventQueue sounds = game.events;
        if (hurtSound != null) {
            sounds.post(hurtSound);
        }
    }

    public final float getHealth() {
        return health;
    }

    public final void addScore(float points) {
        float oldScore = score;

        score += points;

        if (score > 99999) {
            score = 99999;
        }

        // Fires only when one call carries the score from below 100 to 100 or more.
        if (oldScore < 100) {
            if (score >= 100) {
                game.tutorial.startStep(12);
            }
        }
    }

    public final void resetStats() {
        health = 200;
        maxHealth = 200;
        pigCount = 0;
        pigLimit = Balance.pigLimit;
        specialCount = 0;
        stolenCount = 0;
    }

    public final boolean trySpend(float cost) {
        // A cost equal to the score succeeds and leaves 0; a failed call changes nothing.
        if (score < cost) {
            return false;
        }

        score -= cost;

        return true;
    }
}
