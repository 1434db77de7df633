/*
 * Drives the menus of the running game with screen taps, drags and back presses, then checks
 * menuState, the flags of the screen held by GP.renderer and static fields of GameRenderer.
 * Private fields are read by reflection through get, so every check depends on the exact field
 * names written here. toSelection walks from the main menu into level selection and is the common
 * start of the selection tests, and each flow first calls frames(120) so the intro is over.
 */
package net.brironix.app.greedypigs.full;

import android.content.Intent;

import java.lang.reflect.Field;

import net.brironix.app.greedypigs.full.panel.GameScreen;
import net.brironix.app.greedypigs.full.panel.LevelProgress;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.ui.list.Carousel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main menu, stage pages and level selection, tapped as a player on 480 x 800. */
public class MenuFlowTest extends GameTestBase {

    /**
     * Accepts an instance or a Class; for a Class the field is read as static, so Field.get
     * receives null. getDeclaredField sees only fields declared on that exact class, so a field
     * moved to a superclass makes this throw NoSuchFieldException.
     */
    static Object get(Object owner, String name) throws Exception {
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    private GameScreen screen() throws Exception {
        return (GameScreen) get(GP.renderer, "screen");
    }

    /**
     * Unboxes a Boolean field of the current screen; a field of another type fails the cast.
     */
    private boolean flag(String name) throws Exception {
        return (Boolean) get(screen(), name);
    }

    private void back() {
        game.onBackPressed();
        frames(1);
    }

    /**
     * (240, 80) opens the stage pages, state 1, and (240, 364) enters the first stage, giving
     * level selection, state 2.
     */
    private void toSelection() throws Exception {
        frames(120);
        tap(240, 80);
        tap(240, 364);
        assertEquals(2, menuState());
    }

    @Test
    public void mainMenu() throws Exception {
        frames(120);
        assertFalse("intro over", flag("animating"));
        tap(52, 28);
        assertEquals(3, menuState());
        back();
        assertEquals(0, menuState());
        tap(52, 28);
        // From state 3 this tap returns to state 0 without rerunning the intro; in state 0 the
        // same point toggles music, done twice so the original setting is restored.
        tap(428, 28);
        assertEquals(0, menuState());
        assertFalse("intro runs once", flag("animating"));
        boolean on = game.music.isOn();
        tap(428, 28);
        assertEquals(!on, game.music.isOn());
        tap(428, 28);
        assertEquals(on, game.music.isOn());
        tap(52, 88);
        // The Robolectric shadow records the started intent instead of launching it, and the menu
        // stays at state 0.
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals("market", market.getData().getScheme());
        assertEquals(0, menuState());
        // Back on the main menu opens a panel instead of finishing: (375, 364) closes it with the
        // activity alive, while (105, 364) on the reopened panel finishes it.
        back();
        assertTrue(flag("panelOpen"));
        tap(375, 364);
        assertFalse(flag("panelOpen"));
        assertFalse(game.isFinishing());
        back();
        tap(105, 364);
        assertTrue(game.isFinishing());
    }

    @Test
    public void stagePages() throws Exception {
        frames(120);
        tap(240, 80);
        assertEquals(1, menuState());
        Carousel pages = screen().menuItems;
        assertEquals(5, pages.items.size());
        // A 320-pixel right-to-left drag moves the carousel to index 1 after 15 frames; the
        // opposite drag returns to 0.
        drag(400, 364, 80, 364);
        frames(15);
        assertEquals(1, pages.index);
        tap(240, 364);
        assertEquals("stage 2 is locked", 1, menuState());
        drag(80, 364, 400, 364);
        frames(15);
        assertEquals(0, pages.index);
        back();
        assertEquals(0, menuState());
        tap(240, 80);
        tap(240, 364);
        assertEquals(2, menuState());
        assertEquals(0, GameRenderer.mode);
    }

    @Test
    public void levelSelectionLeadsToTheFirstLevel() throws Exception {
        toSelection();
        // (240, 106) switches to world 1 and (240, 187) back to world 0.
        tap(240, 106);
        assertEquals(1, GameRenderer.currentWorld);
        tap(240, 187);
        assertEquals(0, GameRenderer.currentWorld);
        tap(240, 30);
        assertTrue(flag("showingHelp"));
        tap(240, 181);
        assertFalse(flag("showingHelp"));
        tap(240, 536);
        assertTrue("locked level: star panel", flag("showingScore"));
        tap(240, 364);
        assertFalse(flag("showingScore"));
        // Same row as the locked tap, but this column is the open level 0, so the start panel
        // opens with slot 0.
        tap(112, 536);
        assertTrue("open level: start panel", flag("showingPause"));
        assertEquals(0, GameRenderer.slot);
        tap(240, 460);
        tap(82, 315);
        assertTrue(flag("levelSelectOpen"));
        tap(240, 454);
        assertEquals(1, get(GameRenderer.class, "phase"));
    }

    @Test
    public void homeBackAndLoad() throws Exception {
        toSelection();
        back();
        assertEquals(1, menuState());
        tap(240, 364);
        tap(52, 30);
        assertEquals(0, menuState());
        // Saving stage 0, level 2 makes the start panel's tap at (240, 340) load slot 2.
        game.getSharedPreferences("savemark", 0).edit().putInt("stage", 0).putInt("level", 2).commit();
        tap(240, 80);
        tap(240, 364);
        tap(112, 536);
        tap(240, 340);
        assertEquals(2, GameRenderer.slot);
        assertEquals("no comic after level 0", 2, get(GameRenderer.class, "phase"));
    }

    @Test
    public void starsOpenLevelsByThreshold() {
        LevelProgress p = game.levels;
        // Walks all 60 levels as world i / 30, stage i / 6 % 5, level i % 6; e.g. i = 37 gives
        // world 1, stage 1, level 1.
        for (int i = 0; i < 60; i++) {
            assertEquals(i == 0, p.isUnlocked(i / 30, i / 6 % 5, i % 6));
        }
        // updateUnlocks gives different results as these static fields change, so each call is
        // preceded by setting them; slot 5 is the last of the six levels.
        GameRenderer.currentWorld = 0;
        GameRenderer.mode = 0;
        GameRenderer.slot = 0;
        p.setStars(0, 0, 0, 1);
        p.updateUnlocks();
        assertFalse("1 star < 2", p.isUnlocked(0, 0, 1));
        p.setStars(0, 0, 0, 3);
        p.setStars(0, 0, 1, 3);
        p.updateUnlocks();
        assertTrue(p.isUnlocked(0, 0, 3));
        assertFalse("6 stars < 9", p.isUnlocked(0, 0, 4));
        GameRenderer.slot = 5;
        p.updateUnlocks();
        assertFalse("unpaid: no next stage", p.isUnlocked(0, 1, 0));
        GameRenderer.currentWorld = 1;
        GameRenderer.slot = 0;
        p.setStars(1, 0, 0, 3);
        p.updateUnlocks();
        assertFalse(p.isUnlocked(1, 0, 1));
        // A fresh LevelProgress sees the unlock and the stars, so progress outlives the instance.
        LevelProgress saved = new LevelProgress();
        assertTrue(saved.isUnlocked(0, 0, 3));
        assertEquals(3, saved.getStars(0, 0, 1));
    }

    @Test
    public void secondWorldTapsNeedStarsAndTheCharge() throws Exception {
        toSelection();
        // In world 1 without stars the level tap only selects slot 1 and opens no panel.
        tap(240, 106);
        tap(240, 536);
        assertFalse(flag("showingPause") || flag("showingScore"));
        assertEquals(1, GameRenderer.slot);
        // With two stars on stage 0, level 1, the charge decides: not ready deselects the slot,
        // ready opens the start panel.
        game.levels.setStars(0, 0, 1, 2);
        game.charge.ready = false;
        tap(240, 536);
        assertEquals("no charge: deselected", 0, GameRenderer.slot);
        assertFalse(flag("showingPause"));
        game.charge.ready = true;
        tap(240, 536);
        assertTrue(flag("showingPause"));
    }
}
