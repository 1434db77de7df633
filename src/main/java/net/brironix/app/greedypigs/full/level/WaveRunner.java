/*
 * Turns the wave table into timed enemy spawns for the current level and decides when the level is
 * cleared. load reads the table once and keeps the lines for the current stage whose starting
 * level is not above the current one, then reset arms the timer with the first wave's delay. Each
 * update counts down and calls send, which creates an enemy, raises the alive and spawned counts
 * and starts it moving. removeEnemy lowers alive and onRemoved only rechecks, so removeEnemy must
 * come first for the last enemy to clear the level.
 */
package net.brironix.app.greedypigs.full.level;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.brironix.app.greedypigs.full.GameConfig;
import net.brironix.app.greedypigs.full.data.EnemyType;
import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.events.Listener;
import net.brironix.app.greedypigs.full.pig.EnemyBehavior;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.greedypigs.lite.R;

/**
 * Sends the waves of the level being played (from the wave table res/raw/waves.txt) and counts
 * the enemies: alive ones, kills and boss kills. Once every wave has been sent and no enemy is
 * alive, it tells GameRenderer that the level is cleared.
 */
public final class WaveRunner extends Entity implements Listener {

    // Columns of a wave table line.
    private static final int STAGE = 0;
    /**
     * A line applies to its stage from this level index on: load keeps it while FROM <=
     * GameRenderer.slot, so a line with FROM 2 runs in level 2 and every later one.
     */
    private static final int FROM = 1;
    private static final int DELAY = 2;
    private static final int TYPE = 3;
    private static final int COUNT = 4;
    private static final int GAP = 5;
    private static final int EXIT = 6;
    private static final int BOSS = 7;

    private final List<float[]> table = new ArrayList<float[]>();
    private final List<float[]> waves = new ArrayList<float[]>();
    private int wave;
    private int sentInWave;
    private float timer;
    private int alive;
    private boolean cleared;

    /** Enemies brought into play in this level, the boss's copies included. */
    public int spawned;
    public int kills;
    public int bossKills;

    /**
     * Picks the waves of the current stage and level and starts the count-down to the first one.
     */
    @Override
    public final void load() {
        // The table is read only on the first load. If that read fails it stays empty, so the next
        // load tries again.
        if (table.isEmpty()) {
            readTable();
        }
        waves.clear();
        for (int i = 0; i < table.size(); i++) {
            float[] line = table.get(i);
            if ((int) line[STAGE] == GameRenderer.mode && (int) line[FROM] <= GameRenderer.slot) {
                waves.add(line);
            }
        }
        reset();
    }

    @Override
    public final void reset() {
        wave = 0;
        sentInWave = 0;
        // With no waves the timer is 0 and update's loop is skipped, so checkCleared clears the
        // level on the first unpaused update.
        timer = waves.isEmpty() ? 0 : waves.get(0)[DELAY];
        alive = 0;
        spawned = 0;
        kills = 0;
        bossKills = 0;
        cleared = false;
    }

    private void readTable() {
        try {
            List<String[]> rows = Level.readRows(R.raw.waves);
            for (int i = 0; i < rows.size(); i++) {
                String[] parts = rows.get(i);
                float[] values = new float[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    values[j] = Float.parseFloat(parts[j]);
                }
                table.add(values);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts down in seconds of play and sends the next enemy when the time is up: the gap
     * separates the enemies of a wave, the next wave's delay follows the last one.
     */
    @Override
    public final void update(float dt, Entity parent) {
        if (GameRenderer.isPaused()) {
            return;
        }
        if (wave < waves.size()) {
            timer -= dt;
            // Several enemies can go out in one frame: timer 0.5, dt 1.0 and gap 0.2 give -0.5,
            // then -0.3, -0.1 and 0.1, so three are sent. The delay or gap is added to the
            // overshoot rather than replacing it, which keeps the spacing even over many frames.
            while (timer <= 0 && wave < waves.size()) {
                float[] line = waves.get(wave);
                send(line);
                sentInWave++;
                // A COUNT of 0 or less still sends one enemy before the wave ends, since
                // sentInWave is already 1 here.
                if (sentInWave >= (int) line[COUNT]) {
                    wave++;
                    sentInWave = 0;
                    if (wave < waves.size()) {
                        timer += waves.get(wave)[DELAY];
                    }
                } else {
                    timer += line[GAP];
                }
            }
        }
        checkCleared();
    }

    /**
     * Creates one enemy of the line's type on its exit tile and starts it on its way to the gold.
     * Its level is the level index, 2 more in the second world.
     */
    private void send(float[] line) {
        int type = (int) line[TYPE];
        // Example: slot 3 in world 1 gives level 5; the same value is passed twice to createEnemy.
        int level = GameRenderer.slot + 2 * GameRenderer.currentWorld;
        // The enemy starts on the first map cell whose tile equals the line's EXIT number. type
        // indexes both EnemyType.values() and GameConfig.reward, so it must be in range for both.
        int cell = game.level.findTile((int) line[EXIT]);
        Entity2 enemy = game.entityManager.createEnemy(EnemyType.values()[type], level, type,
                GameConfig.reward[type], cell, level, line[BOSS] != 0);
        game.enemies.add(enemy);
        addEnemy();
        onSpawned();
        ((EnemyBehavior) enemy.getComponent(EnemyBehavior.class)).chooseNextCell(enemy);
    }

    private void checkCleared() {
        // cleared limits levelCleared to one call per load or reset, even though update and
        // onRemoved both check every time.
        if (!cleared && wave >= waves.size() && alive == 0) {
            cleared = true;
            GameRenderer.levelCleared();
        }
    }

    public final void addEnemy() {
        alive++;
    }

    public final void removeEnemy() {
        alive--;
    }

    public final void addKill() {
        kills++;
    }

    public final void addBossKill() {
        bossKills++;
    }

    public final int getAliveCount() {
        return alive;
    }

    @Override
    public final void onSpawned() {
        spawned++;
    }

    /** An enemy has left play; the last one clears the level once every wave has been sent. */
    @Override
    public final void onRemoved() {
        checkCleared();
    }
}
