package net.brironix.app.greedypigs.full.pig;

import android.graphics.RectF;

import net.brironix.app.greedypigs.full.GameConfig;
import net.brironix.app.greedypigs.full.gameplay.Balance;
import net.brironix.app.greedypigs.full.gameplay.DamageType;
import net.brironix.app.greedypigs.full.gameplay.StatusEffect;
import net.brironix.app.greedypigs.full.panel.SoundEffect;
import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.entity.EntityManager;
import net.brironix.app.greedypigs.full.entity.ActionQueue;
import net.brironix.app.greedypigs.full.entity.EntityList;
import net.brironix.app.util.Geometry;
import net.brironix.app.greedypigs.full.events.Listener;
import net.brironix.app.greedypigs.full.graphics.Draw;
import net.brironix.app.greedypigs.full.graphics.Frame;
import net.brironix.app.greedypigs.full.level.Level;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.greedypigs.full.visual.ColorFilters;
import net.brironix.app.util.RandomUtil;

public class EnemyBehavior extends Behavior {

    public int[] neighbors;
    public byte[] neighborDirs;
    public Listener listener;
    private int attackCooldown;
    private boolean moving;
    private Animation mainAnimation;
    private Animation holdAnimation;
    private Animation windupAnimation;
    private Animation releaseAnimation;
    private Animation flashAnimation;
    private float holdTime;
    private float windupTime;
    private float releaseTime;
    private float flashTime;
    public int fromCell;
    public int extraValue;
    public float speed;
    public int maxHp;
    public int maxShield;
    public int value;
    private SoundEffect hitSound;
    private SoundEffect heroHitSound;
    private SoundEffect deathSound;
    private SoundEffect deathSoundAlt;
    private int hitTimer;
    private boolean carryingGold;

    /**
     * Current hit points.
     */
    public int hp;
    private boolean dying;

    /**
     * Current shield amount.
     */
    public int shield;

    /**
     * The level of the enemy: it scales its max hp, bar length and attack range.
     */
    public int level;

    public int direction;
    public int type;

    /**
     * Index of the current cell.
     */
    public int cellIndex;

    private boolean shieldBreaking;
    private int stunFrames;
    private boolean canRevive;
    private int freezeFrames;
    private int mineSlowTimer;
    private float slowScale;
    private int speedTimer;
    private float speedScale;
    private int invulnerableTimer;
    public boolean seekingGold;
    private boolean locked;

    /**
     * RectF that is recycled for all bars to prevent unwanted GC and object creation.
     */
    private RectF barRect;

    /**
     * Room for one neighbour per direction.
     */
    public EnemyBehavior() {
        hitTimer = 0;
        stunFrames = 0;
        freezeFrames = 0;
        neighbors = new int[4];
        neighborDirs = new byte[4];
        barRect = new RectF();
        reset();
    }

    /**
     * Uses the spawning enemy's listener without a null check, so only enemies set up through
     * configure may spawn copies. addEnemy matches the removeEnemy each enemy later causes.
     */
    private static void spawnCopy(Entity2 boss, EnemyBehavior bossBehavior) {
        Entity.game.events.play(14);
        Entity2 entity = Entity.game.entityManager.createEnemyCopy(boss, bossBehavior);
        Entity.game.enemies.add(entity);
        Entity.game.waves.addEnemy();
        bossBehavior.listener.onSpawned();
    }

    /**
     * Updates the death, shield break and stun animations of a regular enemy and moves it.
     * @param enemy The currently updating entity.
     */
    private void updateAnimState(Entity2 enemy) {
        // Runs once per death, because dying is set here. The direction picks the death animation:
        // 1 and 4 play 9, 2 plays 11, 8 plays 10.
        if (this.hp == 0 && !this.dying) {
            this.dying = true;
            this.moving = false;

            switch (this.direction) {
                case 1:
                case 4:
                    mainAnimation.play(9);
                    break;
                case 2:
                    mainAnimation.play(11);
                    break;
                case 8:
                    mainAnimation.play(10);
                    break;
            }
        }
        if (mainAnimation.isFinished()) {
            switch (mainAnimation.getSequence()) {
                case 3:
                    mainAnimation.play(0);
                    break;
                case 5:
                    mainAnimation.play(1);
                    break;
                case 7:
                    mainAnimation.play(2);
                    break;
                //dying
                case 9:
                case 10:
                case 11:
                    // A dying carrier drops half the type's price, truncated. Example: price 25
                    // gives a coin worth 12.
                    if (carryingGold) {
                        Entity2 coin = Entity.game.entityManager.createCoinMine(enemy.getPosition().x, enemy.getPosition().y,
                                (int) (GameConfig.price[this.type] * 0.5F));
                        Entity.game.actions.add(coin);
                        Entity.game.events.play(11);
                        carryingGold = false;
                    }

                    // Return after removal so the removed entity is not moved below.
                    remove(enemy);

                    return;
                //shield broken
                case 12:
                    // End of a shield break. 12, 13 and 14 go back to the walk animation for their
                    // direction (0, 2, 1), and clearing shieldBreaking lets the direction switch below drive
                    // the animation again.
                    mainAnimation.setFrame(0);
                    mainAnimation.play(0);
                    shieldBreaking = false;
                    break;
                case 13:
                    mainAnimation.setFrame(0);
                    mainAnimation.play(2);
                    shieldBreaking = false;
                    break;
                case 14:
                    mainAnimation.setFrame(0);
                    mainAnimation.play(1);
                    shieldBreaking = false;
                    break;
            }
        }

        if (!dying) {
            // While shieldBreaking, the switch is skipped so the shield-break animation is not overwritten.
            // The enemy still moves below.
            if (!shieldBreaking) {
                switch (this.direction) {
                    case 1:
                    case 4:
                        // stunFrames only counts down in this method. It is decremented before the
                        // zero check, so the frame it reaches 0 already moves. Example: stunFrames
                        // 3 holds the enemy for 2 frames.
                        if (stunFrames > 0) {
                            moving = false;
                            stunFrames--;
                            mainAnimation.setAnimation(4, false);
                        }
                        // A visible windup or release halts the enemy. It resumes only once both
                        // are hidden and no stun remains.
                        if (windupAnimation != null && releaseAnimation != null) {
                            if (windupAnimation.isVisible() || releaseAnimation.isVisible()) {
                                moving = false;
                                mainAnimation.setAnimation(4, false);
                            }
                            if (!windupAnimation.isVisible() && !releaseAnimation.isVisible() && stunFrames == 0) {
                                moving = true;
                                mainAnimation.setAnimation(0, false);
                            }
                            break;
                        }
                        if (stunFrames == 0) {
                            moving = true;
                            mainAnimation.setAnimation(0, false);
                        }
                        break;
                    case 2:
                        if (stunFrames > 0) {
                            moving = false;
                            stunFrames--;
                            mainAnimation.setAnimation(8, false);
                        }
                        if (windupAnimation != null && releaseAnimation != null) {
                            if (windupAnimation.isVisible() || releaseAnimation.isVisible()) {
                                moving = false;
                                mainAnimation.setAnimation(8, false);
                            }
                            if (!windupAnimation.isVisible() && !releaseAnimation.isVisible() && stunFrames == 0) {
                                moving = true;
                                mainAnimation.setAnimation(2, false);
                            }
                            break;
                        }
                        if (stunFrames == 0) {
                            moving = true;
                            mainAnimation.setAnimation(2, false);
                        }
                        break;
                    case 8:
                        if (stunFrames > 0) {
                            moving = false;
                            stunFrames--;
                            mainAnimation.setAnimation(6, false);
                        }
                        if (windupAnimation != null && releaseAnimation != null) {
                            if (windupAnimation.isVisible() || releaseAnimation.isVisible()) {
                                moving = false;
                                mainAnimation.setAnimation(6, false);
                            }
                            if (!windupAnimation.isVisible() && !releaseAnimation.isVisible() && stunFrames == 0) {
                                moving = true;
                                mainAnimation.setAnimation(1, false);
                            }
                            break;
                        }
                        if (stunFrames == 0) {
                            moving = true;
                            mainAnimation.setAnimation(1, false);
                        }
                        break;
                }
            }
            moveAlongPath(enemy);
        }
    }

    /**
     * Moves the enemy along the path based on direction and current speed.
     * @param a The currently updating entity.
     */
    private void moveAlongPath(Entity2 a) {
        // cellIndex -1 means there is no target cell, so the enemy stays put.
        if (!this.moving || this.dying || this.cellIndex == -1) {
        } else {
            // Distance to cover this frame, carried across waypoints so turning a corner loses no
            // movement. Example: speed 2, mine slow 0.5 and speed boost 2 give 2 units per frame.
            float dist_left = speed * slowScale * speedScale;
            float y;
            float x;
            Level level = game.level;

            // Moves along one axis at a time, checked right, down, left, up. When the position
            // already equals the target cell, or the distance is used up, no branch applies and
            // the loop breaks.
            do {
                if (dist_left > 0.0) {
                    int width = level.width;
                    // Cells are numbered row by row. Example: width 10, cell 23 is column 3, row
                    // 2.
                    x = Geometry.cellToX(cellIndex % width);
                    y = Geometry.cellToY(cellIndex / width);

                    // Check if enemy is moving to right
                    if (a.getPosition().x < x) {
                        // If so, move enemy to right unless enemy has reached the waypoint
                        a.getPosition().x += dist_left;
                        if (a.getPosition().x >= x) {
                            // Remove extra distance
                            dist_left = a.getPosition().x - x;
                            // Set waypoint in case it passed it at low frame rates
                            a.getPosition().x = x;
                            // Choose next waypoint
                            if (chooseNextCell(a)) {
                                return;
                            }
                            continue;
                        } else {
                            // No more distance for waypoints, finish
                            dist_left = 0;
                            continue;
                        }
                        // Check if enemy is moving down
                    } else if (a.getPosition().y < y) {
                        // If so, move enemy down unless enemy has reached the waypoint
                        a.getPosition().y += dist_left;
                        if (a.getPosition().y >= y) {
                            // Remove extra distance
                            dist_left = a.getPosition().y - y;
                            // Set waypoint in case it passed it at low frame rates
                            a.getPosition().y = y;
                            // Choose next waypoint
                            if (chooseNextCell(a)) {
                                return;
                            }
                            continue;
                        } else {
                            // No more distance for waypoints, finish
                            dist_left = 0;
                            continue;
                        }
                        // Check if enemy is moving to left
                    } else if (a.getPosition().x > x) {
                        // If so, move enemy to left unless enemy has reached the waypoint
                        a.getPosition().x -= dist_left;
                        if (a.getPosition().x <= x) {
                            // Remove extra distance
                            dist_left = x - a.getPosition().x;
                            // Set waypoint in case it passed it at low frame rates
                            a.getPosition().x = x;
                            // Choose next waypoint
                            if (chooseNextCell(a)) {
                              return;
                            }
                            continue;
                        } else {
                            // No more distance for waypoints, finish
                            dist_left = 0;
                            continue;
                        }
                        // Check if enemy is moving up
                    } else if (a.getPosition().y > y) {
                        // If so, move enemy up unless enemy has reached the waypoint
                        a.getPosition().y -= dist_left;
                        if (a.getPosition().y <= y) {
                            // Remove extra distance
                            dist_left = y - a.getPosition().y;
                            // Set waypoint in case it passed it at low frame rates
                            a.getPosition().y = y;
                            // Choose next waypoint
                            if (chooseNextCell(a)) {
                               return;
                           }
                            continue;
                        } else {
                            // No more distance for waypoints, finish
                            dist_left = 0;
                            continue;
                        }
                    }
                }
                break;
            } while (true);
        }
    }

    /**
     * Remove the enemy from the level, updating game status.
     */
    private void remove(Entity2 enemy) {
        // listener is null for enemies set up by configureAt.
        if (listener != null)
            listener.onRemoved();

        // Leaving takes the entity out of play. In mode 0 the renderer is told once the wave's
        // alive count is zero.
        enemy.life = 0;

        // In game mode 0, the last enemy leaving notifies the renderer.
        if (GameRenderer.currentWorld == 0 && Entity.game.waves.getAliveCount() == 0) {
            GameRenderer.onEnemiesCleared();
        }
    }

    /**
     * Resets the enemy values.
     */
    @Override
    public final void reset() {
        // Clears timers and the attached sounds and animations. hp, type, path and gold state are
        // set by configure or configureAt.
        hitTimer = 0;
        stunFrames = 0;
        freezeFrames = 0;
        shieldBreaking = false;

        mineSlowTimer = 0;
        slowScale = 1.f;
        speedTimer = 0;
        speedScale = 1.f;

        invulnerableTimer = 0;

        dying = false;
        moving = true;

        hitSound = null;
        deathSound = null;
        deathSoundAlt = null;
        holdAnimation = null;
        windupAnimation = null;
        releaseAnimation = null;
        flashAnimation = null;
        holdTime = 0;
        windupTime = 0;
        releaseTime = 0;
        flashTime = 0;
        locked = false;
    }

    /**
     * Returns true if the enemy has a shield.
     * @return true if the enemy has a shield.
     */
    private boolean hasShield() {
        // Only the first column of the type's shielded entry is read.
        return GameConfig.shielded[this.type][0];
    }

    /**
     * Gets the length of the HP bar for the enemy.
     * @return the length of the HP bar for the enemy.
     */
    public final int getBarLength() {
        int barL = 0;
        // Example: level 5 gives 4 + 4 = 8.
        if (GameRenderer.currentWorld == 0)
            barL = (int) (0.8f * level) + 4;
        else if (GameRenderer.currentWorld == 1)
            barL = (int) (0.4f * level) + 4;

        return barL;
    }

    /**
     * Sets the time that the hold animation was started.
     * @param a The time the hold animation was started.
     */
    public final void setHoldTime(float a) {
        this.holdTime = a;
    }

    /**
     * Runs every frame the enemy is active. Draws the carried gold and the bars, then updates
     * movement, timers and the attached animations.
     * @param dt The frame time.
     * @param parent The currently updating entity.
     */
    @Override
    public final void update(float dt, Entity parent) {
        Entity2 it = ((Entity2) parent);
        float x2 = it.getPosition().x;
        float y2 = it.getPosition().y;
        float tx = Geometry.toScreenX(x2);
        float ty = Geometry.toScreenY(y2);
        Frame[] _frames = Entity.game.sprites.getFrames();
        // Gold and bars are drawn before the pause check, so they stay visible while paused.
        Draw.setLayer(7000);
        if (this.carryingGold) {
            Draw.drawSprite(4, 53, tx, ty + 64, 17, 1f);
        }
        Draw.setLayer(7001);
        // Bars appear only after damage. Fill width scales with the remaining amount. Example:
        // region width 40 and hp 30 of 60 give a 20 wide bar starting at the left edge.
        if (this.shield < this.maxShield || this.hp < this.maxHp) {
            float _x = Geometry.toScreenX(x2);
            float _y = Geometry.toScreenY(y2) + 64;

            Draw.drawSprite(4, 48, _x, _y, 3, 1.0f);

            float w1 = _frames[4].frames[49].width;
            float h = _frames[4].frames[49].height;

            float x1 = _x - (w1 / 2);
            float x12 = x1 + ((w1 * hp) / maxHp);
            barRect.left = x1;
            barRect.right = x12;
            barRect.bottom = _y + (h / 2);
            barRect.top = _y - (h / 2);
            Draw.drawFrameIn(4, 49, barRect);

            // shield starts at maxShield or 0 and only goes down, so a positive shield means
            // maxShield is positive.
            if (shield > 0) {
                float w2 = _frames[4].frames[50].width;
                float h2 = _frames[4].frames[50].height;
                float x21 = _x - (w2 / 2);
                float x22 = x21 + ((w2 * shield) / maxShield);
                barRect.left = x21;
                barRect.right = x22;
                barRect.bottom = _y + (h2 / 2);
                barRect.top = _y - (h2 / 2);
                Draw.drawFrameIn(4, 50, barRect);
            }
        }
        if (!GameRenderer.isPaused()) {
            // The label lets the boss break out after removal, skipping its movement while the
            // timers below still run.
            typeSwitch:
            switch (this.type) {
                case 0:
                case 1:
                case 2:
                case 4:
                case 5:
                    updateAnimState(it);
                    break;
                case 6:
                    updateAnimState(it);
                    break;
                case 3:
                    updateAnimState(it);
                    break;
                case 7:
                    // Boss death runs in two steps: 6 goes to 7, 8 to 9 and 10 to 11, and
                    // finishing 7, 9 or 11 removes it.
                    if (this.hp == 0 && !this.dying) {
                        this.dying = true;
                        this.moving = false;

                        switch (this.direction) {
                            case 1:
                            case 4:
                                mainAnimation.play(6);
                                break;
                            case 2:
                                mainAnimation.play(10);
                                break;
                            case 8:
                                mainAnimation.play(8);
                                break;
                        }
                    }
                    if (mainAnimation.isFinished()) {
                        switch (mainAnimation.getSequence()) {
                            //moving
                            case 3:
                                mainAnimation.play(0);
                                break;
                            case 4:
                                mainAnimation.play(1);
                                break;
                            case 5:
                                mainAnimation.play(2);

                                break;
                            //dying
                            case 6:
                                mainAnimation.play(7);
                                break;
                            case 7:
                            case 9:
                            case 11:
                                if (carryingGold) {
                                    Entity2 coin = Entity.game.entityManager.createCoinMine(it.getPosition().x, it.getPosition().y,
                                            (int) (GameConfig.price[this.type] * 0.5F));
                                    Entity.game.actions.add(coin);
                                    carryingGold = false;
                                }

                                remove(it);

                                break typeSwitch;

                            case 8:
                                mainAnimation.play(9);
                                break;
                            case 10:
                                mainAnimation.play(11);
                                break;
                        }
                    }

                    if (!dying) {
                        // Counted down before the check, so one copy spawns every 120 unpaused
                        // frames. Direction is 0 until the first cell is chosen, so nothing spawns
                        // before then.
                        if (attackCooldown > 0) {
                            attackCooldown--;
                        }


                        switch (this.direction) {
                            //attacking
                            case 1:
                            case 4:
                                if (attackCooldown == 0) {
                                    mainAnimation.setAnimation(3, true);
                                    attackCooldown = 120;
                                    spawnCopy(it, this);
                                }
                                break;
                            case 2:
                                if (attackCooldown == 0) {
                                    mainAnimation.setAnimation(5, true);
                                    attackCooldown = 120;
                                    spawnCopy(it, this);
                                }
                                break;
                            case 8:
                                if (attackCooldown == 0) {
                                    mainAnimation.setAnimation(4, true);
                                    attackCooldown = 120;
                                    spawnCopy(it, this);
                                }
                                break;
                        }
                        moveAlongPath(it);
                    }

                    break;
            }

            // Timers count frames and stop while paused.
            if (this.mineSlowTimer > 0)
                this.mineSlowTimer--;
            if (this.speedTimer > 0)
                this.speedTimer--;
            if (hitTimer > 0)
                this.hitTimer--;
            if (this.invulnerableTimer > 0)
                this.invulnerableTimer--;

            //Animation
            if (this.mineSlowTimer > 0) {
                this.mainAnimation.setTint(ColorFilters.SLOWED);
            } else {
                this.slowScale = 1.0f;
            }
            if (this.invulnerableTimer > 0) {
                this.mainAnimation.setTint(ColorFilters.ENRAGED);
                it.setInvulnerable(true);
            } else {
                it.setInvulnerable(false);
            }

            if (this.speedTimer == 0)
                this.speedScale = 1.0f;
            if (hitTimer > 0)
                this.mainAnimation.setTint(ColorFilters.HIT);

            if (this.mineSlowTimer == 0 && hitTimer == 0 && this.invulnerableTimer == 0) {
                this.mainAnimation.setTint(ColorFilters.NORMAL);
            }

            /*
             * While ability 3 is active, enemies close to a hero or an active magnet are not frozen.
             */
            if (GameRenderer.activeAbility == 3) {
                EntityList list = game.entityManager.getEntities();
                Object[] itr = list.toArray();
                int len = list.size();
                boolean nearGuard = false;

                for (int i = 0; i < len; i++) {
                    Entity2 entry = (Entity2) itr[i];
                    MagnetBehavior mb = (MagnetBehavior) entry.getComponent(MagnetBehavior.class);
                    if (entry.isHero() || (mb != null && mb.isActive())) {
                        float dist = Geometry.distance(it.getPosition().x, it.getPosition().y, entry.getPosition().x, entry.getPosition().y);
                        if (dist < Balance.guardRadius * 0.85) {
                            nearGuard = true;
                            break;
                        }
                    }
                }

                if (nearGuard) {
                    it.setFrozen(false);
                } else {
                    it.setFrozen(true);

                    mainAnimation.setTint(ColorFilters.FROZEN);
                }
            }

            float time = game.clock.getTime();
            // A holdTime of 0 means the hold was never started.
            if (this.holdTime > 0 && (this.holdTime + Balance.holdDuration) < time) {
                if (this.holdAnimation != null) {
                    this.holdAnimation.setVisible(false);
                }
            }

            if (this.windupAnimation != null && this.windupAnimation.isVisible()) {
                // Once the first windup animation finishes it switches to animation 2 for the rest
                // of the windup.
                if (this.windupAnimation.getSequence() == 0 && this.windupAnimation.isFinished())
                    this.windupAnimation.play(2);

                // releaseAnimation is used here without a null check, so it must be set whenever a
                // windup animation is shown.
                if ((this.windupTime + Balance.windupDuration) < time) {
                    this.windupAnimation.setVisible(false);
                    this.releaseTime = time;
                    this.releaseAnimation.setVisible(true);
                }
            }

            if (this.releaseAnimation != null && this.releaseAnimation.isVisible()) {
                if ((this.releaseTime + Balance.releaseDuration) < time)
                    this.releaseAnimation.setVisible(false);
            }

            // The flash is hidden once more than 1 clock unit has passed since flashTime.
            if ((this.flashTime + 1) < time) {
                if (flashAnimation != null) {
                    if (flashAnimation.isVisible()) {
                        this.flashAnimation.setVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Initializes the enemy.
     * @param enemyType The enemy's type.
     * @param enemyLevel The enemy's level.
     * @param cell Index of enemy on the map.
     * @param listener Bridge back to the manager.
     * @param reward Currency value to give the player when killed.
     */
    public final void configure(int enemyType, int enemyLevel, int cell, Listener listener, int reward) {
        this.listener = listener;
        this.value = reward;

        type = enemyType;
        level = enemyLevel;

        fromCell = cell;
        cellIndex = cell;

        seekingGold = true;
        carryingGold = false;
        canRevive = false;

        // Max hp grows by half the base per level. Example: base 40 at level 3 gives 40 + 60 =
        // 100. A shielded type then gets a shield of half that, 50.
        maxHp = GameConfig.hp[enemyType] + (int) (GameConfig.hp[enemyType] * level * 0.5f);
        maxShield = (hasShield()) ? ((maxHp * 50) / 100) : 0;
        hp = maxHp;
        shield = maxShield;

        speed = GameConfig.speed[enemyType];

        // The boss starts with a full cooldown, so its first copy spawns after 120 unpaused
        // frames. Type 4 gets its single revive here.
        if (isBoss()) {
            this.moving = true;
            attackCooldown = 120;
        } else if (this.type == 4) {
            canRevive = true;
        }

    }

    /**
     * Initializes the enemy starting cell, level, and first cell to come from.
     * @param enemyType The enemy type.
     * @param enemyLevel The level.
     * @param headingForGold Whether the enemy is still heading for the gold.
     * @param cell The cell index to start on.
     * @param previousCell The cell index to come from.
     */
    public final void configureAt(int enemyType, int enemyLevel, boolean headingForGold, int cell, int previousCell) {
        // No listener. remove null-checks it, but spawnCopy does not.
        listener = null;
        this.type = enemyType;

        level = enemyLevel;
        cellIndex = cell;

        fromCell = previousCell;

        // true starts the enemy on pathToGold, false on pathToExit.
        this.seekingGold = headingForGold;
        this.carryingGold = false;

        maxHp = GameConfig.hp[enemyType] + (int) (GameConfig.hp[enemyType] * level * 0.5f);
        hp = maxHp;
        maxShield = (hasShield()) ? ((maxHp * 50) / 100) : 0;
        shield = (hasShield()) ? maxShield : 0;

        speed = GameConfig.speed[enemyType];
    }

    /**
     * Sets the main pig's animation.
     * @param a The new pig's animation.
     */
    public final void setMainAnimation(Animation a) {
        this.mainAnimation = a;
    }

    /**
     * Sets the pig's hit sound effect that is played when hit.
     * @param a The pig's hit sound effect.
     */
    public final void setHitSound(SoundEffect a) {
        this.hitSound = a;
    }

    /**
     * Sets if the pig is locked or not.
     * @param a true if the pig is locked.
     */
    public final void setLocked(boolean a) {
        this.locked = a;
    }

    /**
     * Subtracts a specific fraction of max HP.
     * @param fraction The fraction of max HP to subtract.
     * @param effectValue Additional effect value.
     * @param statusEffect Additional effect.
     * @param damageType The kind of projectile that hit.
     * @return true if the enemy is considered dead.
     */
    public final boolean takeScaledDamage(float fraction, float effectValue, StatusEffect statusEffect, DamageType damageType) {
        // Truncated to an int. Example: maxHp 200 at 0.25 gives 50, or 25 for the boss.
        int val = (int) (maxHp * fraction);

        //Special case when scaling damage. Boss reduces damage.
        if (isBoss())
            val /= 2;

        return takeDamage(val, effectValue, statusEffect, damageType);
    }

    /**
     * Subtracts a given damage value from the shield and then the HP bar.
     * @param damage The amount of damage to take.
     * @param effectValue Additional effect value.
     * @param statusEffect Additional effect.
     * @param damageType The kind of projectile that hit.
     * @return true if the enemy is considered dead.
     */
    public final boolean takeDamage(int damage, float effectValue, StatusEffect statusEffect, DamageType damageType) {
        // Already dead: returns true again with no sound, effects or kill count.
        if (hp <= 0) {

            return true;
        } else if (shield < damage) {
            //                     DAMAGE MONSTER

            damage -= shield;

            // The break animation plays only when some shield was actually lost.
            if (shield > 0) {
                if (direction == 8)
                    mainAnimation.play(14);
                else if (direction == 2)
                    mainAnimation.play(13);
                else
                    mainAnimation.play(12);

                shieldBreaking = true;
            }

            shield = 0;

            hp -= damage;

            if (damageType == DamageType.STONE)
                game.events.post(hitSound);
            else if (damageType == DamageType.HEROSTONE)
                game.events.post(heroHitSound);

            if (hp <= 0) {
                hp = 0;

                // A reviving enemy (type 4) comes back once with half its max hp. Example: maxHp
                // 90 gives 45. The kill is not counted and the status effects below still apply.
                if (!canRevive) {
                    Entity.game.waves.removeEnemy();
                    Entity.game.waves.addKill();
                    if (isBoss())
                        Entity.game.waves.addBossKill();

                    switch (this.type) {
                        case 0:
                        case 1:
                        case 2:
                            game.events.post(deathSound);
                            break;
                        case 6:
                            game.events.post(deathSound);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            game.events.post(deathSoundAlt);
                            break;
                        case 7:
                            game.events.post(deathSoundAlt);
                            break;
                    }

                    // Returning here skips the status effects and timers below for a killed enemy.
                    // update starts the death animation because hp is now 0.
                    return true;
                } else {
                    hp = maxHp / 2;
                    canRevive = false;
                }
            }

            /*
             * Apply extra effects for special projectiles.
             */
            if (statusEffect == StatusEffect.ICE && this.type != 7) {
                freezeFrames = 60;
            } else if (statusEffect == StatusEffect.HARDSTRAIGHT && this.type != 7) {
                stunFrames = (int) effectValue;
            } else if (statusEffect == StatusEffect.STUN && this.type != 7) {
                stunFrames = (int) effectValue;
            } else if (statusEffect == StatusEffect.MINESPEED) {
                // Mine slow lasts 160 frames. update puts slowScale back to 1 once the timer runs
                // out.
                mineSlowTimer = 160;
                slowScale = effectValue;

                slowScale = 0.5f;
            }

            // Type 1 runs at double speed for 80 frames after losing hp. Type 6 turns invulnerable
            // for 60 frames. Every hp loss tints the enemy for 5 frames.
            if (this.type == 1) {
                this.speedTimer = 80;
                this.speedScale = 2.0f;
            }

            if (this.type == 6) {
                this.invulnerableTimer = 60;
            }

            hitTimer = 5;
        } else {
            //DAMAGE SHIELD
            shield -= damage;

            if (damageType == DamageType.STONE)
                game.events.post(hitSound);
            else if (damageType == DamageType.HEROSTONE)
                game.events.post(heroHitSound);
        }

        return false;
    }

    /**
     * Chooses the next position on the map to move to. Reaching the gold makes the enemy
     * carry it back, reaching an exit while carrying it removes the enemy.
     * @param enemy The currently updating entity.
     * @return true if the enemy was removed.
     */
    public final boolean chooseNextCell(Entity2 enemy) {
        if (cellIndex != -1) {
            // Enemies seeking gold follow pathToGold until they reach a tile 11. Clearing seekingGold there
            // switches them to pathToExit, and they leave on a tile 4 or 5.
            if (seekingGold) {
                Level map = game.level;
                int cell = cellIndex;
                if (map.tiles[cell % map.width][cell / map.width] == 11) {
                    carryingGold = true;
                    mainAnimation.setTint(ColorFilters.GOLD);
                    game.stats.takeDamage(GameConfig.price[type]);
                    float x = enemy.getPosition().x;
                    float y = enemy.getPosition().y;
                    int amount = GameConfig.price[type];
                    EntityManager factory = Entity.game.entityManager;
                    ActionQueue texts = Entity.game.actions;
                    if (factory != null && texts != null) {
                        texts.add(factory.createFloatingText(x, y, amount, ChangeType.MINUS, CurrencyType.INVALID));
                    }
                    Entity.game.stats.stolenCount++;
                    Entity.game.events.play(10);
                    seekingGold = false;
                }
            } else {
                Level map = game.level;
                int cell = cellIndex;
                int tile = map.tiles[cell % map.width][cell / map.width];
                // The alive count is lowered here because this enemy is never killed. A kill
                // lowers it in takeDamage instead, so each enemy lowers it only once.
                if (tile == 4 || tile == 5) {
                    Entity.game.waves.removeEnemy();
                    remove(enemy);
                    return true;
                }
            }
        }
        // fromCell must hold the reached cell before the neighbour search, because the search
        // starts from it.
        fromCell = cellIndex;
        int[][] paths;
        if (seekingGold) {
            paths = game.level.pathToGold;
        } else {
            paths = game.level.pathToExit;
        }
        // Collect the reachable neighbour cells and pick one of them at random.
        int count = 0;
        int next = game.level.findNeighbor(paths, fromCell, (byte) 4);
        if (next != -1) {
            neighbors[count] = next;
            neighborDirs[count] = 4;
            count++;
        }
        next = game.level.findNeighbor(paths, fromCell, (byte) 1);
        if (next != -1) {
            neighbors[count] = next;
            neighborDirs[count] = 1;
            count++;
        }
        next = game.level.findNeighbor(paths, fromCell, (byte) 2);
        if (next != -1) {
            neighbors[count] = next;
            neighborDirs[count] = 2;
            count++;
        }
        next = game.level.findNeighbor(paths, fromCell, (byte) 8);
        if (next != -1) {
            neighbors[count] = next;
            neighborDirs[count] = 8;
            count++;
        }
        int pick = RandomUtil.nextInt(0, count);
        cellIndex = neighbors[pick];
        direction = neighborDirs[pick];
        int dir = direction;
        // Types 0 to 6 face the new direction here. Direction 1 reuses the direction 4 animation
        // mirrored horizontally. While the shield-break animation runs (shieldBreaking), its 12 to 14 variant
        // is kept. Any type other than 0 to 7 returns with the cell and direction already changed.
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                switch (dir) {
                    case 1:
                        if (shieldBreaking) {
                            mainAnimation.setAnimation(12, false);
                        } else {
                            mainAnimation.setAnimation(0, false);
                        }
                        mainAnimation.setFlip(true, false);
                        break;
                    case 2:
                        if (shieldBreaking) {
                            mainAnimation.setAnimation(13, false);
                        } else {
                            mainAnimation.setAnimation(2, false);
                        }
                        mainAnimation.setFlip(false, false);
                        break;
                    case 4:
                        if (shieldBreaking) {
                            mainAnimation.setAnimation(12, false);
                        } else {
                            mainAnimation.setAnimation(0, false);
                        }
                        mainAnimation.setFlip(false, false);
                        break;
                    case 8:
                        if (shieldBreaking) {
                            mainAnimation.setAnimation(14, false);
                        } else {
                            mainAnimation.setAnimation(1, false);
                        }
                        mainAnimation.setFlip(false, false);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                break;
            default:
                return false;
        }
        // Keeps the current animation group, walking (0 to 2) or the boss attack poses (3 to 5),
        // and only turns it to the new direction. Other animations, such as shield break or death,
        // are left alone.
        switch (mainAnimation.getSequence()) {
            case 0:
            case 1:
            case 2:
                switch (dir) {
                    case 1:
                        mainAnimation.setAnimation(0, false);
                        mainAnimation.setFlip(true, false);
                        break;
                    case 2:
                        mainAnimation.setAnimation(2, false);
                        mainAnimation.setFlip(false, false);
                        break;
                    case 4:
                        mainAnimation.setAnimation(0, false);
                        mainAnimation.setFlip(false, false);
                        break;
                    case 8:
                        mainAnimation.setAnimation(1, false);
                        mainAnimation.setFlip(false, false);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
            case 4:
            case 5:
                switch (dir) {
                    case 1:
                        mainAnimation.setAnimation(3, false);
                        mainAnimation.setFlip(true, false);
                        break;
                    case 2:
                        mainAnimation.setAnimation(5, false);
                        mainAnimation.setFlip(false, false);
                        break;
                    case 4:
                        mainAnimation.setAnimation(3, false);
                        mainAnimation.setFlip(false, false);
                        break;
                    case 8:
                        mainAnimation.setAnimation(4, false);
                        mainAnimation.setFlip(false, false);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Sets the value of the windup time. Windup time is used to determine when to end the windup animation.
     * @param a Time that the windup animation started.
     */
    public final void setWindupTime(float a) {
        this.windupTime = a;
    }

    /**
     * Sets the value of the hold animation.
     * @param a The hold animation to play.
     */
    public final void setHoldAnimation(Animation a) {
        this.holdAnimation = a;
    }

    /**
     * Sets the enemy's hit sound effect that is played when hit by a hero stone.
     * @param a The enemy's hero hit sound effect.
     */
    public final void setHeroHitSound(SoundEffect a) {
        this.heroHitSound = a;
    }

    /**
     * Gets the enemy's attack range.
     * @return The enemy's attack range.
     */
    public final int getAttackRange() {
        int attackR = 0;
        // Mode 0 example: level 5 gives 9, or 90 for the boss. Modes other than 0 and 1 give 0.
        if (GameRenderer.currentWorld == 0) {
            attackR = (int) (0.6f * level) + 6;

            if (isBoss())
                attackR *= 10;
        } else if (GameRenderer.currentWorld == 1) {
            attackR = RandomUtil.nextInt(2, 13);

            if (isBoss())
                attackR *= 10;
        }

        return attackR;
    }

    /**
     * Sets the time that the last flash of the enemy started.
     * @param a The time the enemy's flash just started.
     */
    public final void setFlashTime(float a) {
        this.flashTime = a;
    }

    /**
     * Sets the value of the windup animation.
     * @param a The windup animation to play.
     */
    public final void setWindupAnimation(Animation a) {
        this.windupAnimation = a;
    }

    /**
     * Sets the enemy's death sound effect that is played when the enemy dies.
     * @param a The enemy's death sound effect.
     */
    public final void setDeathSound(SoundEffect a) {
        this.deathSound = a;
    }

    /**
     * Sets the value of the release animation, shown after the windup animation.
     * @param a The release animation to play.
     */
    public final void setReleaseAnimation(Animation a) {
        this.releaseAnimation = a;
    }

    /**
     * Sets the enemy's alternate death sound effect, used by the enemy types 3, 4, 5 and 7.
     * @param a The enemy's alternate death sound effect.
     */
    public final void setDeathSoundAlt(SoundEffect a) {
        this.deathSoundAlt = a;
    }

    /**
     * Returns if the monster is actively slowed from a stone mine.
     * @return True if the monster is actively slowed from a stone mine.
     */
    public final boolean isMineSlowed() {
        return mineSlowTimer > 0;
    }

    /**
     * Sets the flash effect animation.
     * @param a The flash animation.
     */
    public final void setFlashAnimation(Animation a) {
        this.flashAnimation = a;
    }

    /**
     * Returns true if the enemy is the boss.
     * @return true if the enemy is the boss.
     */
    public final boolean isBoss() {
        return type == 7;
    }

    /**
     * Starts the hold animation for the enemy.
     */
    public final void startHold() {
        holdAnimation.setVisible(true);
    }

    /**
     * Starts the windup animation for the enemy.
     */
    public final void startWindup() {
        windupAnimation.setVisible(true);
    }

    /**
     * Starts the enemy's flash animation.
     */
    public final void startFlash() {
        flashAnimation.setVisible(true);
    }

    /**
     * Returns the value of the windup animation.
     * @return the value of the windup animation.
     */
    public final Animation getWindupAnimation() {
        return windupAnimation;
    }

    /**
     * Returns if the enemy is locked.
     * @return True if the enemy is locked.
     */
    public final boolean isLocked() {
        return locked;
    }

    /**
     * Returns whether the enemy is supposed to be moving.
     * @return true if the enemy is supposed to be moving.
     */
    public final boolean isMoving() {
        return moving;
    }

}
