/*
 * Plays levels through frames and taps to check the tutorial. Its steps freeze the game with a
 * hint until closed and are remembered once closed. They also follow chains, events and per-world
 * limits, and a countdown runs before a level's waves. The world index is a static field, so the
 * last test restores it in a finally block.
 */
package net.brironix.app.greedypigs.full;

import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.panel.CameraView;
import net.brironix.app.greedypigs.full.panel.GameState;
import net.brironix.app.greedypigs.full.panel.Tutorial;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The one-time tutorial steps and the start countdown. */
public class TutorialTest extends GameTestBase {

    /** The first level of the first stage as its choice panel starts it, tapped through its comic. */
    private void playFirstLevel() {
        // Four waits of 20 frames, each followed by a centre tap, page through the comic before
        // the level runs.
        GameRenderer.currentWorld = 0;
        GameRenderer.mode = 0;
        GameRenderer.slot = 0;
        GameRenderer.startFirstLevel();
        for (int i = 0; i < 4; ++i) {
            frames(20);
            tap(240, 400);
        }
        frames(20);
    }

    @Test
    public void firstLevelShowsItsStepsOnceWithHintAndPointer() {
        frames(60);
        playFirstLevel();
        Tutorial tutorial = game.tutorial;
        // Step 18 comes first; 60 frames later the game is frozen and paused, and a tap moves on
        // to step 0.
        assertTrue(tutorial.isStepActive(18));
        frames(60);
        assertTrue(GameRenderer.isFrozen() && GameRenderer.isPaused());
        tap(240, 400);
        // Step 0: its hint in the box, the pointer gliding from the view towards the first pig.
        assertTrue(tutorial.isStepActive(0) && game.dialog.isOpen());
        frames(3);
        // The pointer is the tutorial list's first entity; its x after 3 and after 13 frames must
        // differ by over 0.01.
        Entity2 pointer = (Entity2) tutorial.getList().get(0);
        float x = pointer.getPosition().x;
        frames(10);
        assertNotEquals(x, pointer.getPosition().x, 0.01F);
        frames(20);
        // This tap leads from step 0 to step 1, and GO closes the tutorial; t0 is read with
        // default true, so false proves it was written.
        tap(240, 293);
        assertTrue(tutorial.isStepActive(1));
        tap(GameState.actionButton.centerX(), GameState.actionButton.centerY());
        assertFalse(tutorial.isActive() || game.dialog.isOpen() || GameRenderer.isFrozen());
        assertEquals(GameState.PLAYING, GameState.getMode());
        assertFalse(game.getSharedPreferences("tutorial", 0).getBoolean("t0", true));
        // A second run of the level shows none of them.
        GameRenderer.toMainMenu();
        playFirstLevel();
        // 70 frames pass the point where the first run froze at 60, yet nothing is active.
        frames(70);
        assertFalse(tutorial.isActive());
    }

    @Test
    public void countdownRunsBeforeTheWavesAndEndsByCountOrGo() {
        frames(60);
        GameRenderer.mode = 0;
        GameRenderer.slot = 1;
        GameRenderer.startLevel();
        frames(12);
        // At 12 frames the countdown runs with its dialog; at 52 it still runs and the clock stays
        // at 0; by 77 it is over and the mode is still START.
        assertTrue(game.tutorial.animating && game.dialog.isOpen());
        frames(40);
        assertTrue(game.tutorial.animating);
        assertEquals(0, game.clock.getTime(), 0);
        frames(25);
        assertFalse(game.tutorial.animating || game.dialog.isOpen());
        assertEquals(GameState.START, GameState.getMode());
        // Started again, the count-down ends as soon as GO leaves the start mode.
        GameRenderer.toMainMenu();
        GameRenderer.startLevel();
        frames(14);
        assertTrue(game.tutorial.animating);
        // GO ends the countdown within one frame, switches to PLAYING and the clock starts
        // advancing.
        tap(GameState.actionButton.centerX(), GameState.actionButton.centerY());
        frames(1);
        assertFalse(game.tutorial.animating);
        assertEquals(GameState.PLAYING, GameState.getMode());
        assertTrue(game.clock.getTime() > 0);
    }

    @Test
    public void hudAndCameraWaitWhileAStepShows() {
        frames(60);
        GameRenderer.mode = 0;
        GameRenderer.slot = 1;
        GameRenderer.startLevel();
        frames(12);
        tap(GameState.actionButton.centerX(), GameState.actionButton.centerY());
        game.tutorial.startStep(3);
        float zoom = CameraView.zoom;
        // Zooming whichever way is open ensures the zoom would change if the camera ran during the
        // step.
        if (CameraView.isAtMinZoom()) {
            CameraView.beginZoomIn();
        } else {
            CameraView.beginZoomOut();
        }
        // The pause button is ignored while the step shows: the mode stays PLAYING.
        tap(GameState.pauseButton.centerX(), GameState.pauseButton.centerY());
        assertEquals(GameState.PLAYING, GameState.getMode());
        game.tutorial.finishStep();
        frames(10);
        // After the step, 10 frames leave the zoom at its recorded value, so the zoom begun during
        // it did not run.
        assertEquals(zoom, CameraView.zoom, 0);
        tap(GameState.pauseButton.centerX(), GameState.pauseButton.centerY());
        assertEquals(GameState.PAUSED, GameState.getMode());
        // A step still showing when the level ends closes unseen and leaves the result panel free.
        game.tutorial.startStep(7);
        // Clearing the level closes step 7 and its dialog but leaves it pending.
        GameRenderer.levelCleared();
        assertFalse(game.tutorial.isActive() || game.dialog.isOpen());
        assertTrue(game.tutorial.isPending(7));
    }

    @Test
    public void stepsShowOnceFollowTheirEventsAndChains() {
        Tutorial tutorial = game.tutorial;
        // Outside a level (disabled) no step starts: it could not be shown or closed.
        tutorial.startStep(5);
        assertFalse(tutorial.isActive() || GameRenderer.isFrozen());
        tutorial.setEnabled(true);
        // Shown and closed: never again, not even after a new load.
        tutorial.startStep(5);
        // A shown step freezes the renderer; finishing it unfreezes and closes the dialog, and the
        // same step never starts again.
        assertTrue(tutorial.isStepActive(5) && GameRenderer.isFrozen());
        tutorial.finishStep();
        assertFalse(tutorial.isActive() || GameRenderer.isFrozen() || game.dialog.isOpen());
        tutorial.startStep(5);
        assertFalse(tutorial.isActive());
        // Started but not closed: it shows again after load.
        tutorial.startStep(6);
        // load() rereads which steps are pending: the closed step 5 is not, while 6, started but
        // never closed, still is.
        tutorial.load();
        assertFalse(tutorial.isPending(5));
        assertTrue(tutorial.isPending(6));
        // Chains: 20 leads to 21, which leads nowhere.
        tutorial.startStep(20);
        tutorial.finishStep();
        assertTrue(tutorial.isStepActive(21));
        tutorial.finishStep();
        assertFalse(tutorial.isActive());
        // Money first reaching 100 starts step 12; the upgrade hint starts step 13 on its pig.
        game.stats.setScoreFromInt(50);
        game.stats.addScore(60);
        assertTrue(tutorial.isStepActive(12));
        tutorial.finishStep();
        Entity2 pig = game.entityManager.createTowerVariant(100, 100, 0, false);
        // startPigStep also selects the pig: it becomes Entity.target and the mode SELECTED.
        tutorial.startPigStep(pig);
        assertTrue(tutorial.isStepActive(13));
        assertSame(pig, Entity.target);
        assertEquals(GameState.SELECTED, GameState.getMode());
        tutorial.finishStep();
        // World 1 allows only steps 14 and 19.
        GameRenderer.currentWorld = 1;
        try {
            tutorial.startStep(3);
            assertFalse(tutorial.isActive());
            assertTrue(tutorial.isPending(3));
            tutorial.startStep(14);
            assertTrue(tutorial.isStepActive(14));
            tutorial.finishStep();
            tutorial.startStep(19);
            assertTrue(tutorial.isStepActive(19));
        } finally {
            GameRenderer.currentWorld = 0;
        }
    }
}
