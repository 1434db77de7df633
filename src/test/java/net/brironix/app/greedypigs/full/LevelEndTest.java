/*
 * Plays whole levels through the real game, from the comic taps to the result panel, and reads
 * private renderer fields through MenuFlowTest.get. The phase values met here are 1 for the comic,
 * 3 for play, 0 for back in the menus, and 2 for a level started without a comic, which reaches 3
 * within 12 frames.
 */
package net.brironix.app.greedypigs.full;

import android.content.SharedPreferences;
import android.media.SoundPool;

import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.entity.EntityList;
import net.brironix.app.greedypigs.full.gameplay.DamageType;
import net.brironix.app.greedypigs.full.gameplay.StatusEffect;
import net.brironix.app.greedypigs.full.panel.ComicScene;
import net.brironix.app.greedypigs.full.panel.GameState;
import net.brironix.app.greedypigs.full.panel.StatusBar;
import net.brironix.app.greedypigs.full.pig.EnemyBehavior;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.greedypigs.lite.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

import static net.brironix.app.greedypigs.full.MenuFlowTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Level end (StatusBar), stars and unlocks, comic pages. */
public class LevelEndTest extends GameTestBase {

    private int phase() throws Exception {
        // A static field, so it is read with the class itself as the target.
        return (Integer) get(GameRenderer.class, "phase");
    }

    private StatusBar result() throws Exception {
        return (StatusBar) get(GP.renderer, "result");
    }

    /** Starts stage 0, level 0 and taps through its comic into play. */
    private void playFirstLevel() throws Exception {
        // startLevel reads these statics, so they are set before the call.
        GameRenderer.currentWorld = 0;
        GameRenderer.mode = 0;
        GameRenderer.slot = 0;
        GameRenderer.startLevel();
        tapThroughComic();
    }

    private void tapThroughComic() throws Exception {
        frames(2);
        assertEquals("comic", 1, phase());
        // The first tap only completes the comic's animation; the second leaves the comic, and 12
        // frames later play has begun.
        tap(240, 400);
        frames(1);
        assertTrue("first tap: last panel", (Boolean) get(get(GP.renderer, "comic"), "animationDone"));
        assertEquals(1, phase());
        tap(240, 400);
        frames(12);
        assertEquals(3, phase());
        // The action button starts the level.
        tap(GameState.actionButton.centerX(), GameState.actionButton.centerY());
    }

    /** Plays on, killing every enemy through its own damage path, until the level ends. */
    private void winLevel() throws Exception {
        // At most 400 rounds of 5 frames. The damage of 100000 goes through each enemy's own
        // takeDamage, so the kills count as they would in real play.
        for (int i = 0; i < 400 && phase() == 3; i++) {
            frames(5);
            EntityList enemies = game.enemies.getList();
            for (int k = 0; k < enemies.size(); k++) {
                ((EnemyBehavior) ((Entity2) enemies.get(k)).getComponent(EnemyBehavior.class))
                        .takeDamage(100000, 0, StatusEffect.INVALID, DamageType.INVALID);
            }
        }
        assertTrue(GameRenderer.isWon());
    }

    @Test
    public void wonLevelCountsUpStoresStarsAndOpensWhatTheyReach() throws Exception {
        // All 30 tutorial flags are written false, so no hint stops the level.
        SharedPreferences.Editor done = game.getSharedPreferences("tutorial", 0).edit();
        for (int i = 0; i < 30; i++) {
            done.putBoolean("t" + i, false);
        }
        done.commit();
        frames(60);
        playFirstLevel();
        // Losing 60% of health before the win is what holds this run to 1 star.
        game.stats.takeDamage(game.stats.maxHealth * 0.6F);
        winLevel();
        assertEquals(1, game.levels.getStars(0, 0, 0));
        assertFalse("1 star opens nothing", game.levels.isUnlocked(0, 0, 1));
        StatusBar bar = result();
        ShadowSoundPool sounds = shadowOf((SoundPool) get(game.events, "pool"));
        // Cleared here so only the sounds of the count-up that follows are counted.
        sounds.clearPlayed();
        frames(3);
        assertEquals(StatusBar.STATUS_PENALTY1, bar.state);
        // Three frames in the first penalty row give three ticks.
        assertEquals("a tick a frame", 3, sounds.getResourcePlaybacks(R.raw.sfx_totem1).size());
        frames(100);
        assertEquals(StatusBar.STATUS_POINTS, bar.state);
        assertTrue("option sound", sounds.wasResourcePlayed(R.raw.sfx_totem));
        // This button replays the level, comic first.
        tap(52, 30);
        tapThroughComic();
        winLevel();
        assertEquals(3, game.levels.getStars(0, 0, 0));
        assertTrue(game.levels.isUnlocked(0, 0, 1));
        assertFalse(game.levels.isUnlocked(0, 0, 2));
        assertEquals(3, game.levelStats.shots);
        frames(100);
        // This button leaves for the menus and lands on the selection state, 2.
        tap(240, 30);
        assertEquals(0, phase());
        assertEquals(2, menuState());
    }

    @Test
    public void failedLevelEndsWithoutStarsAndTheRightButtonGoesOn() throws Exception {
        frames(60);
        playFirstLevel();
        // One point over maximum health fails the level at once, with no shots counted.
        game.stats.takeDamage(game.stats.maxHealth + 1);
        assertTrue(GameRenderer.isFailed());
        assertEquals(0, game.levelStats.shots);
        frames(60);
        assertEquals(StatusBar.STATUS_POINTS, result().state);
        assertEquals(0, game.levels.getStars(0, 0, 0));
        // This button restarts level 0, comic first.
        tap(428, 30);
        assertEquals("level 0 again, comic first", 1, phase());
    }

    @Test
    public void countUpEndsWhenDoneOrOutOfEnergy() {
        // A standalone bar fed by game.levelStats; update is given null as its second argument
        // throughout.
        StatusBar bar = new StatusBar();
        bar.layoutButtons();
        bar.setVisible(true);
        // With small totals every row finishes within 4 updates, reaching PENALTY2.
        game.levelStats.gold = 30;
        game.levelStats.power = 0.2F;
        for (int i = 0; i < 4; i++) {
            bar.update(GameRenderer.FRAME_TIME, null);
        }
        assertEquals("all rows counted", StatusBar.STATUS_PENALTY2, bar.state);
        // A huge gold total keeps the first row counting through 50 updates; with power 0.2, one
        // more update runs out of energy and moves on.
        game.levelStats.gold = 100000;
        bar.reset();
        for (int i = 0; i < 50; i++) {
            bar.update(GameRenderer.FRAME_TIME, null);
        }
        assertEquals(StatusBar.STATUS_PENALTY1, bar.state);
        bar.update(GameRenderer.FRAME_TIME, null);
        assertEquals("energy spent", StatusBar.STATUS_PENALTY2, bar.state);
        // With one shot, PENALTY3 is reached within 10 updates and left after one more, because
        // one shot buys one option.
        game.levelStats.shots = 1;
        for (int i = 0; i < 10; i++) {
            bar.update(GameRenderer.FRAME_TIME, null);
        }
        assertEquals(StatusBar.STATUS_PENALTY3, bar.state);
        bar.update(GameRenderer.FRAME_TIME, null);
        assertEquals("one option for one shot", StatusBar.STATUS_POINTS, bar.state);
    }

    @Test
    public void comicPageOnlyBeforeAStagesFirstLevel() throws Exception {
        frames(60);
        // Mode 2, slot 0 is a stage's first level, so its comic shows, built from frame3 alone.
        GameRenderer.mode = 2;
        GameRenderer.slot = 0;
        GameRenderer.startLevel();
        assertEquals(1, phase());
        ComicScene comic = (ComicScene) get(GP.renderer, "comic");
        assertNotNull("scene 12: manhua3", get(comic, "frame3"));
        assertNull(get(comic, "frame1"));
        // Slot 3 is not a first level: there is no comic, phase 2 comes first, then play, with
        // mode and slot unchanged.
        GameRenderer.slot = 3;
        GameRenderer.startLevel();
        assertEquals("no comic", 2, phase());
        frames(12);
        assertEquals(3, phase());
        assertEquals(2, GameRenderer.mode);
        assertEquals(3, GameRenderer.slot);
    }
}
