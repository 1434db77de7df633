/*
 * Drives the game through frames and screen taps to check that a level is saved into the savemark
 * preferences when play is left or the activity pauses, and that the load path rebuilds pigs,
 * money and action entries from it. Helpers set up a running second level. The last test skips the
 * UI and round-trips entities and stats through one byte stream.
 */
package net.brironix.app.greedypigs.full;

import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.entity.EntityKind;
import net.brironix.app.greedypigs.full.entity.EntityList;
import net.brironix.app.greedypigs.full.entity.EntityManager;
import net.brironix.app.greedypigs.full.panel.GameState;
import net.brironix.app.greedypigs.full.panel.PlayerStats;
import net.brironix.app.greedypigs.full.pig.UnitSpawner;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Leaving a level saves it, the start panel's load button brings it back. */
public class SaveTest extends GameTestBase {

    /**
     * Same preference file the save writes, so tests can read the stored level and state; mode 0
     * is the private mode.
     */
    private SharedPreferences mark() {
        return game.getSharedPreferences("savemark", 0);
    }

    /** Level 2 of the first stage (opened), started as the choice panel starts it. */
    private Entity2 playSecondLevel() {
        // Sixty frames take the loading screen to the main menu, as StartTest shows; mode and slot
        // are static inputs of startLevel and must be set before it.
        frames(60);
        game.levels.setProgress(0, 0, 1, 1);
        GameRenderer.mode = 0;
        GameRenderer.slot = 1;
        GameRenderer.startLevel();
        frames(12);
        return (Entity2) game.entityManager.getTowers().get(0);
    }

    @Test
    public void leftLevelComesBackThroughLoad() {
        Entity2 pig = playSecondLevel();
        ((UnitSpawner) pig.getComponent(UnitSpawner.class)).tryBuildBasic(pig, true);
        // Score 234 differs from the 300 a fresh start gives, so the checks after LOAD pass only
        // if the save restored it.
        game.stats.setScore(234);
        float x = pig.getPosition().x;
        // GO, then the pause panel's MENU: play is left and saved.
        tap(GameState.actionButton.centerX(), GameState.actionButton.centerY());
        tap(GameState.pauseButton.centerX(), GameState.pauseButton.centerY());
        tap(150, 400);
        frames(30);
        // No towers remain after leaving, so those found after LOAD must come from the save; slot
        // 1 is stored as level 1.
        assertEquals(0, game.entityManager.getTowers().size());
        assertEquals(1, mark().getInt("level", -1));
        assertNotNull(mark().getString("state", null));
        // The level selection's home button keeps that save.
        String state = mark().getString("state", null);
        // To the level selection and out by its home button; the stored state string must be
        // unchanged afterwards.
        tap(240, 80);
        frames(30);
        tap(240, 400);
        frames(30);
        tap(53, 28);
        frames(30);
        assertEquals(state, mark().getString("state", null));
        // Selection, level 2, LOAD.
        tap(240, 80);
        frames(30);
        tap(240, 400);
        frames(30);
        tap(240, 537);
        frames(20);
        tap(240, 340);
        frames(12);
        EntityList towers = game.entityManager.getTowers();
        // Two towers return, the first with its level, power, x and the score, and it is back in
        // the actions list too.
        assertEquals(2, towers.size());
        Entity2 back = (Entity2) towers.get(0);
        assertEquals(1, back.getLevel());
        assertEquals(240, back.getPower());
        assertEquals(x, back.getPosition().x, 0);
        assertEquals(234, game.stats.getScore(), 0);
        assertTrue(game.actions.getList().find(back, true) >= 0);
    }

    @Test
    public void loadWithNothingSavedStartsTheLevelWithItsStartingPigs() {
        frames(60);
        GameRenderer.mode = 0;
        GameRenderer.slot = 1;
        // resumeLevel is the LOAD path; with nothing saved it starts the level fresh, with two
        // pigs and 300 money.
        GameRenderer.resumeLevel();
        frames(12);
        assertEquals(2, game.entityManager.getTowers().size());
        assertEquals(300, game.stats.getScore(), 0);
    }

    @Test
    public void activityPauseSavesAndStopsTheLoopUntilResume() {
        playSecondLevel();
        // One onPause both saves and halts the loop, setting GP.paused, GameRenderer.suspended and
        // the renderer pause.
        game.onPause();
        assertTrue(GP.paused && GameRenderer.suspended && GameRenderer.isPaused());
        assertNotNull(mark().getString("state", null));
        game.onResume();
        assertFalse(GP.paused || GameRenderer.suspended);
        // In the menus there is no level to save.
        GameRenderer.toMainMenu();
        // commit writes before it returns, so a null state afterwards can only mean onPause wrote
        // nothing from the menus.
        mark().edit().clear().commit();
        game.onPause();
        assertNull(mark().getString("state", null));
    }

    @Test
    public void towersMinesAndPlayerStateRoundTrip() throws Exception {
        EntityManager manager = game.entityManager;
        Entity2 a = manager.createTowerVariant(100, 200, 0, false);
        a.setLevel(3);
        a.setGroup(2);
        manager.createTower(300, 400, 1, false).setLevel(6);
        manager.createTowerVariant(500, 600, 2, false).setLevel(2);
        game.actions.add(manager.createMine(50, 60));
        // finish() moves the queued mine into the actions list; the load below also ends with
        // finish() before its mine is counted.
        game.actions.finish();
        PlayerStats stats = game.stats;
        stats.resetStats();
        stats.setScoreFromInt(321);
        // From a maximum of 200, 45 damage leaves the 155 health checked after loading.
        stats.takeDamage(45);
        stats.multiplier = 3;
        stats.streak = 7;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Entities then stats share one stream with no markers between them, so reading must
        // follow the same order.
        manager.saveEntities(out);
        stats.writeState(out);

        // All state is cleared first, so every later value must come from the bytes.
        game.actions.clearQueue();
        manager.reset();
        stats.resetStats();
        stats.setScoreFromInt(0);
        stats.reset();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        manager.loadEntities(in);
        stats.readState(in);
        game.actions.finish();

        EntityList towers = manager.getTowers();
        assertEquals(3, towers.size());
        Entity2 t = (Entity2) towers.get(0);
        assertEquals(100, t.getPosition().x, 0);
        assertEquals(200, t.getPosition().y, 0);
        assertEquals(3, t.getLevel());
        assertEquals(480, t.getPower());
        assertEquals(1, ((Entity2) towers.get(1)).getType());
        assertEquals(6, ((Entity2) towers.get(1)).getLevel());
        assertEquals(750, ((Entity2) towers.get(1)).getPower());
        assertEquals(540, ((Entity2) towers.get(2)).getPower());
        int mines = 0;
        EntityList list = game.actions.getList();
        for (int i = 0; i < list.size(); ++i) {
            Entity2 e = (Entity2) list.get(i);
            if (e.getKind() == EntityKind.MINE) {
                ++mines;
                assertEquals(60, e.getPosition().y, 0);
            }
        }
        assertEquals(1, mines);
        assertEquals(155, stats.getHealth(), 0);
        assertEquals(321, stats.getScore(), 0);
        assertEquals(321, stats.startScore, 0);
        assertEquals(3, stats.multiplier);
        assertEquals(7, stats.streak);
        assertEquals(200, stats.maxHealth, 0);
    }
}
