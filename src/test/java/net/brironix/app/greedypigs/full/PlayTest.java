/*
 * Plays stage 0 levels in the running game and checks the map setup, wave timing, enemy paths,
 * gold theft, shields, bosses, health loss, the HUD buttons and music. play writes every tutorial
 * flag as seen, starts a level with GameRenderer.beginLevel and taps GO when asked. Long runs
 * advance one frame at a time up to a cap, so a test still ends when the awaited event never
 * comes. Cells are written as row * 12 + column, and the checks start from 300 money and 200
 * health.
 */
package net.brironix.app.greedypigs.full;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.lang.reflect.Field;

import net.brironix.app.greedypigs.full.component.CoinMineBehavior;
import net.brironix.app.greedypigs.full.data.EnemyType;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.entity.EntityKind;
import net.brironix.app.greedypigs.full.entity.EntityList;
import net.brironix.app.greedypigs.full.gameplay.DamageType;
import net.brironix.app.greedypigs.full.gameplay.StatusEffect;
import net.brironix.app.greedypigs.full.level.Level;
import net.brironix.app.greedypigs.full.panel.CameraView;
import net.brironix.app.greedypigs.full.panel.EventQueue;
import net.brironix.app.greedypigs.full.panel.GameState;
import net.brironix.app.greedypigs.full.panel.Music;
import net.brironix.app.greedypigs.full.panel.StatusBar;
import net.brironix.app.greedypigs.full.pig.EnemyBehavior;
import net.brironix.app.greedypigs.full.pig.FloatingText;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.greedypigs.lite.R;
import net.brironix.app.util.Geometry;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing a level: map, waves, enemies, pigs, money, health, HUD and the level end. */
public class PlayTest extends GameTestBase {

    /**
     * The gold cell in row * 12 + column form: row 17, column 7, index 211.
     */
    private static final int GOLD = 17 * 12 + 7;

    private void hintsSeen() {
        // false for t0 to t29 is the form these tests use for a seen hint, so no hint interrupts
        // play.
        SharedPreferences.Editor seen = game.getSharedPreferences("tutorial", 0).edit();
        for (int i = 0; i < 30; i++) {
            seen.putBoolean("t" + i, false);
        }
        seen.commit();
    }

    /** Stage 0, level n set up as the transition does (every hint seen); GO tapped when go. */
    private void play(int n, boolean go) {
        frames(60);
        hintsSeen();
        GameRenderer.beginLevel(n);
        frames(2);
        if (go) {
            tap(GameState.actionButton.centerX(), GameState.actionButton.centerY());
        }
    }

    private Entity2 pig() {
        return (Entity2) game.entityManager.getTowers().get(0);
    }

    private void fast() {
        tap(GameState.speedButton.centerX(), GameState.speedButton.centerY());
    }

    private void untilOver(int max) {
        // Stops as soon as the mode is OVER; max only caps the number of frames.
        for (int i = 0; i < max && GameState.getMode() != GameState.OVER; i++) {
            frames(1);
        }
    }

    private static EnemyBehavior behavior(Entity2 enemy) {
        return (EnemyBehavior) enemy.getComponent(EnemyBehavior.class);
    }

    /** An enemy of the type made as the wave runner makes one, on cell. */
    private Entity2 enemy(int type, int level, int cell, boolean boss) {
        // type goes in both as the EnemyType and as an int, and level twice; the enemy is not
        // added to game.enemies here, so callers that need it alive add it themselves.
        return game.entityManager.createEnemy(EnemyType.values()[type], level, type, 10, cell, level, boss);
    }

    private Entity2 find(Class<?> component) {
        // Returns the first entity in game.actions carrying the component, or null.
        EntityList list = game.actions.getList();
        for (int i = 0; i < list.size(); i++) {
            Entity2 e = (Entity2) list.get(i);
            if (e.getComponent(component) != null) {
                return e;
            }
        }
        return null;
    }

    private boolean resultShows() throws Exception {
        // result is a private StatusBar on the renderer held by GP.renderer; its visible flag is
        // the result screen.
        Field f = GameRenderer.class.getDeclaredField("result");
        f.setAccessible(true);
        return ((StatusBar) f.get(GP.renderer)).visible;
    }

    private boolean played(int resId) throws Exception {
        Field f = EventQueue.class.getDeclaredField("pool");
        f.setAccessible(true);
        return shadowOf((SoundPool) f.get(game.events)).wasResourcePlayed(resId);
    }

    @Test
    public void theMenusStartStage0Level0WhichWaitsForGo() throws Exception {
        hintsSeen();
        frames(120);
        // Taps through menu, stage, level and start panel with 20 frames after each; then up to 15
        // more taps at (240, 400) advance until the mode is START.
        float[][] taps = {{240, 80}, {240, 400}, {112, 537}, {240, 460}, {83, 315}, {240, 333}};
        for (float[] t : taps) {
            tap(t[0], t[1]);
            frames(20);
        }
        for (int i = 0; i < 15 && GameState.getMode() != GameState.START; i++) {
            tap(240, 400);
            frames(20);
        }
        assertEquals(GameState.START, GameState.getMode());
        Level map = game.level;
        // Tile 11 is found on the gold cell, 211.
        assertEquals(GOLD, map.findTile(11));
        assertEquals(2, map.findTile(4));
        assertEquals(9, map.findTile(5));
        // Before GO the level holds more than 200 actions and one tower, and 200 frames later
        // still no enemy, so waves wait for the button.
        assertTrue(game.actions.getList().size() > 200);
        assertEquals(1, game.entityManager.getTowers().size());
        frames(200);
        assertEquals(0, game.enemies.getList().size());

        tap(GameState.actionButton.centerX(), GameState.actionButton.centerY());
        assertEquals(GameState.PLAYING, GameState.getMode());
        frames(150);
        // 150 frames after GO the first enemy is out; 30 frames later it stands at x 160, more
        // than 40 units further along y.
        Entity2 first = (Entity2) game.enemies.getList().get(0);
        float y = first.getPosition().y;
        frames(30);
        assertEquals(160, first.getPosition().x, 0.01F);
        assertTrue(first.getPosition().y > y + 40);
    }

    @Test
    public void level1StartsWithATypeOnePigWhoseSpellIsTheNukeAndAMineOnTheRoad() {
        play(1, true);
        EntityList towers = game.entityManager.getTowers();
        assertEquals(2, towers.size());
        Entity2 nuker = (Entity2) towers.get(1);
        assertEquals(1, nuker.getType());
        Entity2 mine = find(EntityKind.MINE);
        // Position divided by 64 gives the mine's cell, which isFree reports as taken.
        assertFalse(game.level.isFree((int) mine.getPosition().x / 64, (int) mine.getPosition().y / 64));
        tap(Geometry.toScreenX(nuker.getPosition().x), Geometry.toScreenY(nuker.getPosition().y));
        // The type 1 pig's second ability costs 180 and creates the NUKE entity.
        tap(CameraView.viewRight - 1.25F * GameState.upgradeButton.height(), GameState.upgradeButton.centerY());
        frames(3);
        assertEquals(300 - 180, game.stats.getScore(), 0);
        assertNotNull(find(EntityKind.NUKE));
    }

    @Test
    public void enemiesTakeTheWaysTheirPathGridAllows() {
        play(0, false);
        Entity2 e = enemy(0, 0, 9, false);
        EnemyBehavior b = behavior(e);
        // From cell 9 the next cell is 21, one row on (9 + 12), with direction 2; from 57 it steps
        // to 56 with direction 1; from 53 it goes to 65 while seekingGold holds.
        b.chooseNextCell(e);
        assertEquals(2, b.direction);
        assertEquals(21, b.cellIndex);
        b.cellIndex = 4 * 12 + 9;
        b.chooseNextCell(e);
        assertEquals(1, b.direction);
        assertEquals(4 * 12 + 8, b.cellIndex);
        b.cellIndex = 4 * 12 + 5;
        b.chooseNextCell(e);
        assertEquals(5 * 12 + 5, b.cellIndex);
        // Carrying gold, the same crossing leads along pathToExit instead.
        b.seekingGold = false;
        b.cellIndex = 4 * 12 + 5;
        b.chooseNextCell(e);
        assertEquals(4 * 12 + 4, b.cellIndex);
        // On pathToGold, findNeighbor gives -1 for cell 53 in direction 4.
        assertEquals(-1, game.level.findNeighbor(game.level.pathToGold, 4 * 12 + 5, (byte) 4));
    }

    @Test
    public void unguardedGoldIsStolenCarriedOutAndTheClearedLevelIsWon() throws Exception {
        play(0, true);
        // With power 0 the run below expects no kills at all, so enemies reach the gold.
        pig().setPower(0);
        fast();
        for (int i = 0; i < 3000 && game.stats.stolenCount == 0; i++) {
            frames(1);
        }
        // The first theft takes 5 health, 200 to 195, and exactly one enemy then has seekingGold
        // false.
        assertEquals(195, game.stats.getHealth(), 0.01F);
        assertNotNull(find(FloatingText.class));
        assertTrue(played(R.raw.sfx_stone));
        int carriers = 0;
        for (int i = 0; i < game.enemies.getList().size(); i++) {
            carriers += behavior((Entity2) game.enemies.getList().get(i)).seekingGold ? 0 : 1;
        }
        assertEquals(1, carriers);

        untilOver(6000);
        assertTrue(GameRenderer.isWon());
        assertEquals(0, game.waves.kills);
        assertEquals(0, game.waves.getAliveCount());
        // 15 thefts of 5 each leave 200 - 75 = 125, stored as the level's lives, and the level
        // still counts as won with no kills and none alive.
        assertEquals(200 - 15 * 5, game.stats.getHealth(), 0.01F);
        assertEquals(125, game.levelStats.lives);
        assertEquals(300, game.levelStats.gold);
        assertTrue(resultShows());
    }

    @Test
    public void thePigsStonesHitWithItsDamageAndKillsPayMoneyAndExperience() throws Exception {
        play(0, true);
        Entity2 first = null;
        // Runs up to 600 frames until the first spawned enemy has lost hp.
        for (int i = 0; i < 600 && (first == null || behavior(first).hp == behavior(first).maxHp); i++) {
            frames(1);
            if (first == null && game.enemies.getList().size() > 0) {
                first = (Entity2) game.enemies.getList().get(0);
            }
        }
        // The first hit takes exactly pig().getRange() off maxHp.
        assertEquals(behavior(first).maxHp - pig().getRange(), behavior(first).hp);
        for (int i = 0; i < 600 && game.waves.kills == 0; i++) {
            frames(1);
        }
        assertEquals(1, game.waves.kills);
        assertEquals(300 + GameConfig.reward[0], game.stats.getScore(), 0.01F);
        // The first kill pays reward[0] in money and lifts the pig's energy to at least 2 + 2 +
        // reward[0].
        assertTrue(pig().getEnergy() >= 2 + 2 + GameConfig.reward[0]);
        assertTrue(played(R.raw.sfx_smalldead));
    }

    @Test
    public void shieldsTakeHitsBeforeHitPoints() {
        play(0, false);
        EnemyBehavior shielded = behavior(enemy(3, 0, 9, false));
        // Type 3 has 250 hp and a 125 shield: 100 damage takes the shield to 25 and spares hp; the
        // next 100 empties those 25 and the other 75 take hp to 175; 500 then returns true with hp
        // held at 0.
        assertEquals(250, shielded.maxHp);
        assertEquals(125, shielded.shield);
        assertFalse(shielded.takeDamage(100, 0, StatusEffect.INVALID, DamageType.STONE));
        assertEquals(25, shielded.shield);
        assertEquals(250, shielded.hp);
        assertFalse(shielded.takeDamage(100, 0, StatusEffect.INVALID, DamageType.STONE));
        assertEquals(0, shielded.shield);
        assertEquals(175, shielded.hp);
        assertTrue(shielded.takeDamage(500, 0, StatusEffect.INVALID, DamageType.STONE));
        assertEquals(0, shielded.hp);
        assertEquals(0, behavior(enemy(0, 0, 9, false)).shield);
    }

    @Test
    public void aCarrierKilledDropsACoinWorthHalfTheGold() {
        play(0, true);
        // Made directly on the gold cell, so one chooseNextCell step takes the gold, health 195
        // and seekingGold false; it is added and counted with addEnemy by hand.
        Entity2 e = enemy(0, 0, GOLD, false);
        int id = e.getId();
        game.enemies.add(e);
        game.waves.addEnemy();
        behavior(e).chooseNextCell(e);
        assertEquals(195, game.stats.getHealth(), 0.01F);
        assertFalse(behavior(e).seekingGold);
        behavior(e).takeDamage(1000, 0, StatusEffect.INVALID, DamageType.STONE);
        // The killed carrier leaves a coin mine within 60 frames; 40 frames later it has paid half
        // the type 0 price, 300 + price[0] / 2, and the carrier is gone from game.enemies.
        for (int i = 0; i < 60 && find(CoinMineBehavior.class) == null; i++) {
            frames(1);
        }
        assertNotNull(find(CoinMineBehavior.class));
        frames(40);
        assertEquals(300 + GameConfig.price[0] / 2, game.stats.getScore(), 0.01F);
        for (int i = 0; i < game.enemies.getList().size(); i++) {
            assertTrue(((Entity2) game.enemies.getList().get(i)).getId() != id);
        }
    }

    @Test
    public void theBossSpawnsCopiesThatCountAsAlive() {
        play(0, true);
        // A level 5 type 7 boss on cell 9; after 125 frames exactly one enemy has a null listener,
        // and getAliveCount equals the list size, so copies count as alive.
        Entity2 boss = enemy(7, 5, 9, true);
        game.enemies.add(boss);
        game.waves.addEnemy();
        behavior(boss).chooseNextCell(boss);
        frames(125);
        int copies = 0;
        EntityList list = game.enemies.getList();
        for (int i = 0; i < list.size(); i++) {
            copies += behavior((Entity2) list.get(i)).listener == null ? 1 : 0;
        }
        assertEquals(1, copies);
        assertEquals(list.size(), game.waves.getAliveCount());
    }

    @Test
    public void healthAtZeroFailsTheLevel() throws Exception {
        play(0, true);
        pig().setPower(0);
        // 195 damage leaves 5 health; five frames on the level has not failed, and by OVER it has
        // failed with lives 0.
        game.stats.takeDamage(195);
        fast();
        frames(5);
        assertFalse(GameRenderer.isFailed());
        untilOver(3000);
        assertTrue(GameRenderer.isFailed());
        assertEquals(0, game.levelStats.lives);
        assertTrue(resultShows());
    }

    @Test
    public void hudButtonsActAndDraggingScrollsTheField() throws Exception {
        drag(400, 400, 100, 100);
        play(0, true);
        // The drag made before the level does not move its field.
        assertEquals(0, CameraView.scrollX, 0.01F);
        assertEquals(0, CameraView.scrollY, 0.01F);
        fast();
        assertTrue(game.hud.isFast());
        fast();
        assertFalse(game.hud.isFast());
        drag(300, 600, 100, 300);
        frames(2);
        // The drag from (300, 600) to (100, 300) scrolls by its distance, 200 in x and 300 in y.
        assertEquals(200, CameraView.scrollX, 0.01F);
        assertEquals(300, CameraView.scrollY, 0.01F);
        tap(GameState.zoomButton.centerX(), GameState.zoomButton.centerY());
        frames(10);
        assertEquals(CameraView.maxZoom, CameraView.zoom, 0.01F);

        // b is 40 pixels at scale 1; on the pause panel, 1.5 b right of the view centre resumes
        // and 1.5 b left quits to menu state 0.
        float b = 40 * CameraView.pixelScale;
        tap(GameState.pauseButton.centerX(), GameState.pauseButton.centerY());
        assertEquals(GameState.PAUSED, GameState.getMode());
        assertTrue(GameRenderer.isPaused());
        tap(CameraView.centerX + 1.5F * b, CameraView.centerY);
        assertEquals(GameState.PLAYING, GameState.getMode());
        tap(GameState.pauseButton.centerX(), GameState.pauseButton.centerY());
        tap(CameraView.centerX - 1.5F * b, CameraView.centerY);
        frames(2);
        assertEquals(0, menuState());
    }

    @Test
    public void musicPlaysWhileSwitchedOn() throws Exception {
        // ShadowMediaPlayer needs media info registered for the data source, here the
        // android.resource URI of R.raw.music with a 1000 ms duration, before the player can
        // prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + game.getPackageName() + "/" + R.raw.music), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // player is a static field of Music, so it is read with a null owner.
        Field f = Music.class.getDeclaredField("player");
        f.setAccessible(true);
        game.onWindowFocusChanged(true);
        assertTrue(((MediaPlayer) f.get(null)).isPlaying());
        // After Music.stop and setOn(false), regaining focus leaves player null.
        Music.stop();
        game.music.setOn(false);
        game.onWindowFocusChanged(true);
        assertNull(f.get(null));
    }
}
