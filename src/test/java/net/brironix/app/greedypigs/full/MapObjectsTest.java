/*
 * Each test starts a level through play, then places entities directly through the entity manager
 * and steps frames to watch chests, magnets, mines, explosions and coins act. Enemies come from
 * the level's own spawns, and enemyAt freezes them so that positions set by the test hold. Damage
 * is checked by comparing hit points before and after; the range rules are checked by placing
 * objects at measured distances.
 */
package net.brironix.app.greedypigs.full;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import net.brironix.app.greedypigs.full.component.CoinMineBehavior;
import net.brironix.app.greedypigs.full.component.Sprite;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.entity.EntityKind;
import net.brironix.app.greedypigs.full.entity.EntityList;
import net.brironix.app.greedypigs.full.entity.ObjectType;
import net.brironix.app.greedypigs.full.gameplay.Balance;
import net.brironix.app.greedypigs.full.panel.CameraView;
import net.brironix.app.greedypigs.full.panel.GameState;
import net.brironix.app.greedypigs.full.pig.Animation;
import net.brironix.app.greedypigs.full.pig.BonusBehavior;
import net.brironix.app.greedypigs.full.pig.FloatingText;
import net.brironix.app.greedypigs.full.pig.MagnetBehavior;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.util.Geometry;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Chests, magnets, mines, coins and explosions in play. */
public class MapObjectsTest extends GameTestBase {

    /** Level 2 of stage 1 started with its GO button; without hints, as if all were seen. */
    private void play(boolean hints) {
        frames(60);
        SharedPreferences.Editor seen = game.getSharedPreferences("tutorial", 0).edit();
        // The flags are written false only without hints; with hints the empty commit leaves the
        // tutorial as stored.
        for (int i = 0; i < 30 && !hints; i++) {
            seen.putBoolean("t" + i, false);
        }
        seen.commit();
        GameRenderer.beginLevel(1);
        // Two frames let the level come up before its GO button is tapped.
        frames(2);
        tap(GameState.actionButton.centerX(), GameState.actionButton.centerY());
    }

    private Entity2 find(EntityKind kind, Class<?> component) {
        EntityList list = game.actions.getList();
        for (int i = 0; i < list.size(); i++) {
            Entity2 e = (Entity2) list.get(i);
            // A null kind or component matches anything; the first match in game.actions wins.
            if ((kind == null || e.getKind() == kind) && (component == null || e.getComponent(component) != null)) {
                return e;
            }
        }
        return null;
    }

    private Entity2 enemy(int index) {
        // Waits up to 600 frames for index + 1 enemies to spawn; if fewer come, get throws.
        for (int i = 0; i < 600 && game.enemies.getList().size() <= index; i++) {
            frames(1);
        }
        return (Entity2) game.enemies.getList().get(index);
    }

    /** The enemy stands still at x, y (frozen, as time stop freezes enemies). */
    private Entity2 enemyAt(int index, float x, float y) {
        Entity2 e = enemy(index);
        // Frozen first, so the position set next stays put.
        e.setFrozen(true);
        e.getPosition().set(x, y);
        return e;
    }

    private static Animation animation(Entity2 e, int sequence) {
        for (int i = 0; i < e.getComponentCount(); i++) {
            // Only a visible animation of that sequence counts, so a hidden one reads as null.
            if (e.getComponent(i) instanceof Animation && ((Animation) e.getComponent(i)).getSequence() == sequence
                    && ((Animation) e.getComponent(i)).isVisible()) {
                return (Animation) e.getComponent(i);
            }
        }
        return null;
    }

    /** How many of the pig's sprites draw at the boost indicator's width (64) this frame. */
    private static int indicators(Entity2 pig) {
        int n = 0;
        for (int i = 0; i < pig.getComponentCount(); i++) {
            // Width 64 picks out the boost indicator; the pig's other sprites are skipped.
            if (pig.getComponent(i) instanceof Sprite && ((Sprite) pig.getComponent(i)).getFrame() != null
                    && ((Sprite) pig.getComponent(i)).getFrame().getWidth() == 64) {
                n++;
            }
        }
        return n;
    }

    private Entity2 pigAt(float x, float y) {
        Entity2 pig = game.entityManager.createTowerVariant(x, y, 0, false);
        // Added to game.actions, so the pig takes part in play from the next frame.
        game.actions.add(pig);
        return pig;
    }

    @Test
    public void killedEnemyDropsAChestOnAFreeTileWithAMist() {
        play(true);
        Entity2 enemy = enemy(0);
        enemy.kill();
        float x = 0;
        float y = 0;
        Entity2 chest = null;
        // x and y are taken before each frame, so they hold the enemy's last position on the frame
        // the chest appears, which is where the mist is looked for.
        for (int i = 0; i < 200 && chest == null; i++) {
            x = enemy.getPosition().x;
            y = enemy.getPosition().y;
            frames(1);
            chest = find(EntityKind.CHEST, null);
        }
        assertNotNull(chest);
        // The chest's tile, found by whole-number division of its centre by the tile size.
        int col = (int) (chest.getPosition().x / Balance.tileSize);
        int row = (int) (chest.getPosition().y / Balance.tileSize);
        assertTrue(game.level.isFree(col, row));
        Entity2 pig = (Entity2) game.entityManager.getTowers().get(0);
        // The chest keeps clear of the first pig's box; touching edges are allowed.
        assertFalse(Geometry.overlaps(chest.getPosition().x, chest.getPosition().y,
                pig.getPosition().x, pig.getPosition().y, pig.width, pig.height));
        boolean mist = false;
        EntityList list = game.actions.getList();
        for (int i = 0; i < list.size(); i++) {
            Entity2 e = (Entity2) list.get(i);
            // The mist is an entity of kind INVALID at exactly the enemy's last position.
            mist |= e.getKind() == EntityKind.INVALID && e.getPosition().x == x && e.getPosition().y == y;
        }
        assertTrue(mist);
        // the chest's hint shows; its OK closes it
        assertTrue(game.tutorial.isStepActive(24));
        // Closes the hint through finishStep, as its OK would.
        game.tutorial.finishStep();
        // The chest opens first; its bonus shows once it is open, then both loop.
        BonusBehavior bonus = (BonusBehavior) chest.getComponent(BonusBehavior.class);
        int kind = bonus.getKind().ordinal();
        assertTrue(kind > 0);
        assertNotNull(animation(chest, 0));
        // The tables are indexed by kind. For example, kind 2 expects sequence 6 to be absent
        // while the chest opens, then sequence 7 playing after 40 frames beside the open chest's
        // sequence 1.
        assertTrue(animation(chest, new int[] {0, 2, 6, 4, 8}[kind]) == null);
        frames(40);
        assertNotNull(animation(chest, 1));
        assertNotNull(animation(chest, new int[] {0, 3, 7, 5, 9}[kind]));
    }

    @Test
    public void anEnemyKilledWithNoTileLeftForAChestDropsNone() throws Exception {
        play(false);
        // Every free tile gets a pig, leaving no tile where a chest could land.
        for (int col = 0; col < game.level.columns; col++) {
            for (int row = 0; row < game.level.rows; row++) {
                if (game.level.isFree(col, row)) {
                    pigAt(Geometry.cellToX(col), Geometry.cellToY(row));
                }
            }
        }
        Entity2 enemy = enemy(0);
        enemy.kill();
        // The frames run on a thread of their own, so that a search for a tile that never ends
        // fails the test.
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Thread frames = new Thread(() -> {
            // The loop stops as soon as find returns -1, meaning the enemy has left the list, and
            // draws at most 200 frames.
            for (int i = 0; i < 200 && game.enemies.getList().find(enemy, true) >= 0; i++) {
                GP.renderer.draw(new Canvas(screen));
            }
        });
        // Made a daemon so a thread still running cannot keep the test JVM alive.
        frames.setDaemon(true);
        frames.start();
        frames.join(10000);
        assertFalse(frames.isAlive());
        assertEquals(-1, game.enemies.getList().find(enemy, true));
        assertNull(find(EntityKind.CHEST, null));
    }

    @Test
    public void aPigOnAChestCollectsItsBonus() {
        play(false);
        Entity2[] pigs = new Entity2[4];
        float money = game.stats.getScore();
        for (int kind = 0; kind < 4; kind++) {
            // Chests of kinds 0 to 3 sit in columns 1, 3, 5 and 7 of row 2, each with a pig placed
            // 10 right of it and 10 up.
            float x = Geometry.cellToX(1 + 2 * kind);
            float y = Geometry.cellToY(2);
            game.actions.add(game.entityManager.createChest(x, y, kind));
            pigs[kind] = pigAt(x + 10, y - 10);
        }
        // Checked before any frame: the first pig has no indicator yet.
        assertEquals(0, indicators((Entity2) game.entityManager.getTowers().get(0)));
        frames(3);
        assertTrue(find(EntityKind.CHEST, null) == null);
        // gold: 15 money, a coin and a value text
        assertEquals(money + 15, game.stats.getScore(), 0.01f);
        // The coin is found by its CoinMineBehavior component, whatever its kind.
        assertNotNull(find(null, CoinMineBehavior.class));
        assertNotNull(find(null, FloatingText.class));
        // attack: double hit and its indicator
        assertEquals(200, pigs[1].getRange());
        assertNotNull(animation(pigs[1], 11));
        assertEquals(1, indicators(pigs[1]));
        // level: the next level for free
        assertEquals(1, pigs[2].getLevel());
        // speed: half the fire delay and its indicator
        assertEquals(7, pigs[3].getFireDelay());
        assertNotNull(animation(pigs[3], 12));
    }

    @Test
    public void aShortTapWithMoreMoneyThanItsCostMakesTheMagnetGlow() {
        play(false);
        // The level starts with two effects; the magnet is the first entity in game.actions that
        // has a MagnetBehavior.
        assertEquals(2, game.entityManager.getEffects().size());
        Entity2 magnet = find(null, MagnetBehavior.class);
        MagnetBehavior behavior = (MagnetBehavior) magnet.getComponent(MagnetBehavior.class);
        Sprite glow = null;
        for (int i = 0; i < magnet.getComponentCount(); i++) {
            // The last Sprite component is taken as the glow.
            if (magnet.getComponent(i) instanceof Sprite) {
                glow = (Sprite) magnet.getComponent(i);
            }
        }
        assertFalse(glow.isVisible());
        // Scrolls the camera so the magnet lies 200 world units right of and 300 below the view's
        // top-left point.
        CameraView.scrollX = magnet.getPosition().x - 200;
        CameraView.scrollY = magnet.getPosition().y - 300;
        // One frame runs first; the magnet's screen point is then read with the camera in place.
        frames(1);
        float sx = Geometry.toScreenX(magnet.getPosition().x);
        float sy = Geometry.toScreenY(magnet.getPosition().y);
        // money equal to the cost is not enough
        game.stats.setScore(Balance.magnetCost);
        tap(sx, sy);
        assertFalse(behavior.isActive());
        assertEquals(Balance.magnetCost, game.stats.getScore(), 0.01f);
        // a tap on a HUD control over the magnet is not for it
        game.stats.setScore(300);
        float x = magnet.getPosition().x;
        float y = magnet.getPosition().y;
        // The magnet is moved under the money panel so one tap hits both; the panel takes the tap
        // and the magnet stays off.
        magnet.getPosition().set(Geometry.toWorldX(GameState.moneyPanel.centerX()),
                Geometry.toWorldY(GameState.moneyPanel.centerY()));
        tap(GameState.moneyPanel.centerX(), GameState.moneyPanel.centerY());
        assertFalse(behavior.isActive());
        magnet.getPosition().set(x, y);
        tap(sx, sy);
        // Back in place, a tap with 300 money activates the magnet and takes its cost once.
        assertTrue(behavior.isActive());
        assertEquals(300 - Balance.magnetCost, game.stats.getScore(), 0.01f);
        frames(20);
        assertTrue(glow.isVisible());
        // The glow's size on screen, its scale times zoom, must reach at least magnetRange / 32.
        assertTrue(glow.getFrame().getScale() * CameraView.zoom >= Balance.magnetRange / 32);
        // After magnetDuration more frames, both the effect and the glow are off.
        frames(Balance.magnetDuration);
        assertFalse(behavior.isActive());
        assertFalse(glow.isVisible());
    }

    @Test
    public void aMineExplodesWhenAnEnemyComesWithin40() {
        play(false);
        Entity2 near = enemyAt(0, 300, 300);
        // The mine sits 70 below the frozen enemy, out of range, so after 40 frames it is still at
        // life 1.
        Entity2 mine = game.entityManager.createMine(300, 370);
        game.actions.add(mine);
        frames(40);
        assertEquals(1, mine.life);
        // Now the enemy is 35 away, under 40, so an explosion appears within 3 frames and hurts
        // the enemy over the next 30.
        near.getPosition().set(300, 335);
        frames(3);
        assertNotNull(find(EntityKind.MINEBOOM, null));
        int hp = near.getHp();
        frames(30);
        assertTrue(near.getHp() < hp);
    }

    @Test
    public void mineAndNukeExplosionsHitWithinTheirRadius() {
        play(false);
        Entity2 in = enemyAt(0, 400, 100);
        Entity2 out = enemyAt(1, 400, 900);
        int inHp = in.getHp();
        int outHp = out.getHp();
        // The first blast is 79 from in; the second is 81 from out, which stands at 900 against
        // the blast at 819. A mine blast reaches 79 but not 81.
        game.actions.add(game.entityManager.createExplosion(ObjectType.MINEBOOM, 400, 179));
        game.actions.add(game.entityManager.createExplosion(ObjectType.MINEBOOM, 400, 819));
        frames(30);
        assertTrue(in.getHp() < inHp);
        assertEquals(outHp, out.getHp());
        // The nuke at (0, 1) is 1 from in and 1200 from out, and only in is hurt; outHp still
        // holds out's untouched starting value.
        in.getPosition().set(0, 0);
        out.getPosition().set(0, 1201);
        inHp = in.getHp();
        game.actions.add(game.entityManager.createExplosion(ObjectType.NUKEBOOM, 0, 1));
        frames(60);
        assertTrue(in.getHp() < inHp);
        assertEquals(outHp, out.getHp());
    }

    @Test
    public void aCoinPaysItsValueWhenTappedOrWhenItEnds() {
        play(false);
        float money = game.stats.getScore();
        Entity2 coin = game.entityManager.createCoinMine(200, 300, 12);
        game.actions.add(coin);
        // One frame so the coin is in play before its screen point is tapped.
        frames(1);
        tap(Geometry.toScreenX(200), Geometry.toScreenY(300));
        assertEquals(money + 12, game.stats.getScore(), 0.01f);
        game.actions.add(game.entityManager.createCoinMine(200, 300, 7));
        // A coin of 7 left alone pays on its own within 30 frames, making 12 + 7 = 19 in all.
        frames(30);
        assertEquals(money + 19, game.stats.getScore(), 0.01f);
    }
}
