/*
 * Checks what the player does to pigs during a level: placing totems from the panel, the master
 * call, the two abilities of a selected pig, and upgrades with their limits. Every test starts
 * through play, which writes the tutorial flags, begins stage 0, level 0 with
 * GameRenderer.beginLevel and taps the action button; money then stands at 300, and the price
 * checks subtract from that. Enemies are built directly with entityManager.createEnemy and added
 * to game.enemies, while private state such as the sound pool, the frozen flag and the camera sway
 * is read by reflection. World positions are turned into tap points with Geometry.
 */
package net.brironix.app.greedypigs.full;

import android.content.SharedPreferences;
import android.media.SoundPool;

import java.lang.reflect.Field;

import net.brironix.app.greedypigs.full.component.SplashBehavior;
import net.brironix.app.greedypigs.full.component.Sprite;
import net.brironix.app.greedypigs.full.data.EnemyType;
import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.entity.EntityKind;
import net.brironix.app.greedypigs.full.entity.EntityList;
import net.brironix.app.greedypigs.full.gameplay.Balance;
import net.brironix.app.greedypigs.full.panel.CameraView;
import net.brironix.app.greedypigs.full.panel.EventQueue;
import net.brironix.app.greedypigs.full.panel.GameState;
import net.brironix.app.greedypigs.full.pig.EnemyBehavior;
import net.brironix.app.greedypigs.full.pig.FloatingText;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.greedypigs.lite.R;
import net.brironix.app.util.Geometry;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's actions on the pigs: totems, master call, abilities and upgrades. */
public class PigActionsTest extends GameTestBase {

    /** Stage 0, level 0 set up as the transition does, hints seen but step 13 when asked; GO tapped. */
    private void play(boolean upgradeHint) {
        frames(60);
        // Keys t0 to t29 of the tutorial preferences are all written false, except t13, which is
        // true when upgradeHint holds.
        SharedPreferences.Editor seen = game.getSharedPreferences("tutorial", 0).edit();
        for (int i = 0; i < 30; i++) {
            seen.putBoolean("t" + i, i == 13 && upgradeHint);
        }
        seen.commit();
        GameRenderer.beginLevel(0);
        frames(2);
        tap(GameState.actionButton.centerX(), GameState.actionButton.centerY());
    }

    private Entity2 pig(int i) {
        // Index 0 is the pig the level starts with; totems placed later follow, so pig(1) is the
        // first totem.
        return (Entity2) game.entityManager.getTowers().get(i);
    }

    private void select(Entity2 pig) {
        tap(Geometry.toScreenX(pig.getPosition().x), Geometry.toScreenY(pig.getPosition().y));
    }

    /** The selected pig's ability button, 0 the first (STOMP), 1 the second (SPELL), then 3 frames. */
    private void ability(int n) {
        float b = GameState.upgradeButton.height();
        // The first ability sits 1.25 upgrade-button heights right of the view's left edge, the
        // second the same distance left of its right edge, both on the upgrade button's row.
        tap(n == 0 ? CameraView.viewLeft + 1.25F * b : CameraView.viewRight - 1.25F * b, GameState.upgradeButton.centerY());
        frames(3);
    }

    private void up() {
        tap(GameState.upgradeButton.centerX(), GameState.upgradeButton.centerY());
    }

    /** A new pig carried from the panel to the screen point (x, y); it stands 128 pixels lower. */
    private void placeTotem(float x, float y) {
        drag(GameState.newPigButton.centerX(), GameState.newPigButton.centerY(), x, y);
        frames(1);
    }

    /** A standing enemy (frozen in place) at the world point, with hp hit points. */
    private Entity2 enemy(float x, float y, int hp) {
        // All enemies here are type 0 made on cell 0 and then moved, so the distances in the tests
        // are measured from the point set here.
        Entity2 e = enemy(0, hp);
        e.getPosition().set(x, y);
        e.setFrozen(true);
        return e;
    }

    /** An enemy on the map cell. */
    private Entity2 enemy(int cell, int hp) {
        Entity2 e = game.entityManager.createEnemy(EnemyType.values()[0], 0, 0, 10, cell, 0, false);
        // The shield is zeroed so every hit goes straight to hp, which the damage checks compare.
        behavior(e).hp = hp;
        behavior(e).shield = 0;
        game.enemies.add(e);
        return e;
    }

    private static EnemyBehavior behavior(Entity2 enemy) {
        return (EnemyBehavior) enemy.getComponent(EnemyBehavior.class);
    }

    private int count(Class<?> component) {
        // Counts every entity in game.actions carrying the component, not only the first.
        int n = 0;
        EntityList list = game.actions.getList();
        for (int i = 0; i < list.size(); i++) {
            n += ((Entity2) list.get(i)).getComponent(component) != null ? 1 : 0;
        }
        return n;
    }

    private boolean played(int resId) throws Exception {
        // The pool is private in EventQueue; Robolectric's shadow of it reports whether a resource
        // id was played.
        Field f = EventQueue.class.getDeclaredField("pool");
        f.setAccessible(true);
        return shadowOf((SoundPool) f.get(game.events)).wasResourcePlayed(resId);
    }

    private static boolean frozen(Entity2 e) throws Exception {
        Field f = Entity2.class.getDeclaredField("frozen");
        f.setAccessible(true);
        return f.getBoolean(e);
    }

    private float money() {
        return game.stats.getScore();
    }

    @Test
    public void aTotemCarriedFromThePanelIsPlacedForItsPrice() throws Exception {
        play(false);
        placeTotem(150, 250);
        assertEquals(2, game.entityManager.getTowers().size());
        Entity2 totem = pig(1);
        assertEquals(2, totem.getType());
        assertEquals(Geometry.toWorldX(150), totem.getPosition().x, 1);
        // The totem stands 128 / zoom screen pixels below the drop point, e.g. 128 at zoom 1,
        // before conversion to world y.
        assertEquals(Geometry.toWorldY(250 + 128 / CameraView.zoom), totem.getPosition().y, 1);
        // 300 start money minus the 110 totem price leaves 190.
        assertEquals(300 - 110, money(), 0);
        assertEquals(1, game.stats.pigCount);
        assertTrue(played(R.raw.sfx_totem));
        assertEquals(2, count(FloatingText.class));
    }

    @Test
    public void totemsAreRefusedWhenMoneyIsShortOrTheLimitIsReached() {
        play(false);
        // 109 is one short of 110, so nothing is placed and money stays; exactly 110 places the
        // totem and leaves 0.
        game.stats.setScore(109);
        placeTotem(150, 250);
        assertEquals(1, game.entityManager.getTowers().size());
        assertEquals(109, money(), 0);
        game.stats.setScore(110);
        placeTotem(150, 250);
        assertEquals(2, game.entityManager.getTowers().size());
        assertEquals(0, money(), 0);
        game.stats.setScore(5000);
        // At pigLimit placing is refused even with 5000 money, which stays untouched.
        game.stats.pigCount = Balance.pigLimit;
        placeTotem(150, 450);
        assertEquals(2, game.entityManager.getTowers().size());
        assertEquals(5000, money(), 0);
    }

    @Test
    public void theMasterCallAtTheTouchShootsTheEnemiesInItsReach() {
        play(false);
        select(pig(0));
        // The call's drop point is converted like a totem drop, 128 / zoom lower, so foe stands
        // 300 world units left of it and far 600.
        float x = Geometry.toWorldX(200);
        float y = Geometry.toWorldY(300 + 128 / CameraView.zoom);
        Entity2 foe = enemy(x - 300, y, 100);
        Entity2 far = enemy(x - 600, y, 100);
        // A plain tap on the call button places nothing; only a drag from it onto the field does.
        tap(GameState.callButton.centerX(), GameState.callButton.centerY());
        frames(1);
        assertNull(find(EntityKind.MASTERCALL));
        drag(GameState.callButton.centerX(), GameState.callButton.centerY(), 200, 300);
        frames(1);
        Entity2 call = find(EntityKind.MASTERCALL);
        assertNotNull(call);
        assertEquals(x, call.getPosition().x, 1);
        assertEquals(y, call.getPosition().y, 1);
        // The call costs 80: 300 - 80 = 220.
        assertEquals(300 - 80, money(), 0);
        frames(60);
        assertTrue(foe.isDead());
        assertFalse(far.isDead());
    }

    @Test
    public void aSplashShotHitsTheEnemiesWithinItsRadiusOnly() {
        play(false);
        Entity2 near = enemy(500, 500, 100);
        Entity2 out = enemy(511, 500, 100);
        frames(1);
        // The shot aims at near; once its life runs out near has lost 40 hp, 100 to 60, while out,
        // 11 units further along x, keeps 100.
        Entity2 shot = game.entityManager.createSplashShot(500, 400, 0, 0, 200, 40, pig(0), near);
        SplashBehavior splash = (SplashBehavior) shot.getComponent(SplashBehavior.class);
        // The splash component is stepped directly with the renderer's frame time, at most 30
        // times, until life reaches 0.
        for (int i = 0; i < 30 && shot.life > 0; i++) {
            splash.update(GameRenderer.FRAME_TIME, shot);
        }
        assertEquals(0, shot.life);
        assertEquals(60, behavior(near).hp);
        assertEquals(100, behavior(out).hp);
    }

    @Test
    public void warStompHitsFoesWithin150ScoresKillsAndSwaysTheCamera() throws Exception {
        play(false);
        Entity2 pig = pig(0);
        float px = pig.getPosition().x;
        float py = pig.getPosition().y;
        // weak at exactly 150 units dies and away at 151 survives, so the reach includes its edge;
        // strong at 100 units loses 30 percent of maxHp, truncated to int.
        Entity2 weak = enemy(px + 150, py, 1);
        Entity2 strong = enemy(px, py + 100, 150);
        Entity2 away = enemy(px - 151, py, 1);
        frames(1);
        // The reward is read before the stomp and shows up in money when weak dies: 300 - 150 +
        // value.
        int value = behavior(weak).value;
        select(pig);
        float scroll = CameraView.scrollY;
        ability(0);
        assertTrue(weak.isDead());
        assertEquals(150 - (int) (behavior(strong).maxHp * 0.3F), behavior(strong).hp);
        assertFalse(away.isDead());
        assertEquals(300 - 150 + value, money(), 0);
        // swayTime is private; a positive value right after the stomp shows the sway started.
        Field sway = CameraView.class.getDeclaredField("swayTime");
        sway.setAccessible(true);
        assertTrue(sway.getFloat(game.camera) > 0);
        frames(30);
        // The sway ends where it began.
        assertEquals(scroll, CameraView.scrollY, 0.01F);
        float before = money();
        // The starting pig's second ability costs 100.
        ability(1);
        assertEquals(before - 100, money(), 0);
    }

    @Test
    public void abilitiesAndCallAreRefusedWhileMoneyIsShort() {
        play(false);
        game.stats.setScore(1000);
        placeTotem(150, 250);
        select(pig(0));
        // 79 is under both the call price, 80, and the stomp price, 150, so neither starts.
        game.stats.setScore(79);
        ability(0);
        assertNull(find(EntityKind.WARSTOM));
        drag(GameState.callButton.centerX(), GameState.callButton.centerY(), 200, 300);
        frames(1);
        assertNull(find(EntityKind.MASTERCALL));
        select(pig(1));
        // 199 is one under the totem's second ability at 200; money is unchanged and the mode
        // stays SELECTED.
        game.stats.setScore(199);
        ability(1);
        assertNull(find(EntityKind.TIMEPHASE));
        assertEquals(199, money(), 0);
        assertEquals(GameState.SELECTED, GameState.getMode());
    }

    @Test
    public void timePhaseOfATotemFreezesUnguardedEnemiesWhileItLives() throws Exception {
        play(false);
        game.stats.setScore(1000);
        placeTotem(150, 250);
        Entity2 totem = pig(1);
        Entity2 hero = pig(0);
        hero.setLevel(6);
        hero.setPower(0);
        // Only the enemy on cell 2 is expected to freeze; the one on cell 6 * columns + 5 stays
        // unfrozen during the phase.
        Entity2 guarded = enemy(6 * game.level.columns + 5, 150);
        Entity2 loose = enemy(2, 150);
        frames(1);
        select(totem);
        ability(1);
        // 1000 less the totem's 110 and the phase's 200 leaves 690.
        assertEquals(1000 - 110 - 200, money(), 0);
        Entity2 phase = find(EntityKind.TIMEPHASE);
        assertTrue(((Sprite) phase.getComponent(Sprite.class)).isVisible());
        assertEquals(Geometry.toWorldX(CameraView.centerX), phase.getPosition().x, 1);
        assertEquals(Geometry.toWorldY(CameraView.centerY), phase.getPosition().y, 1);
        // activeAbility is 3 while the phase lives; after 70 more frames the phase is gone,
        // activeAbility is back to 0 and loose is unfrozen.
        assertEquals(3, GameRenderer.activeAbility);
        frames(2);
        assertTrue(frozen(loose));
        assertFalse(frozen(guarded));
        frames(70);
        assertNull(find(EntityKind.TIMEPHASE));
        assertEquals(0, GameRenderer.activeAbility);
        assertFalse(frozen(loose));
    }

    @Test
    public void theNukeOfAHunterLandsAtTheViewCentreAndHitsTheEnemies() {
        play(false);
        // The hunter, a type 1 tower, is added to game.actions by hand, so no totem price is paid.
        Entity2 hunter = game.entityManager.createTower(200, 300, 1, true);
        game.actions.add(hunter);
        Entity2 foe = enemy(900, 900, 150);
        // This drag moves the view first, so the centre checked below is not the starting one.
        drag(240, 600, 200, 450);
        select(hunter);
        ability(1);
        // The hunter's second ability costs 180: 300 - 180 = 120.
        assertEquals(300 - 180, money(), 0);
        Entity2 nuke = find(EntityKind.NUKE);
        assertTrue(((Sprite) nuke.getComponent(Sprite.class)).isVisible());
        assertEquals(Geometry.toWorldX(CameraView.centerX), nuke.getPosition().x, 1);
        assertEquals(Geometry.toWorldY(CameraView.centerY), nuke.getPosition().y, 1);
        // After 40 frames the NUKEBOOM entity exists; 60 frames later foe has lost 15 percent of
        // maxHp, truncated to int.
        frames(40);
        assertNotNull(find(EntityKind.NUKEBOOM));
        frames(60);
        assertEquals(150 - (int) (behavior(foe).maxHp * 0.15F), behavior(foe).hp);
    }

    @Test
    public void aReadyPigIsUpgradedWithTheUpButtonAndTheHintShowsOnce() {
        play(true);
        Entity2 pig = pig(0);
        // 200 energy makes the starting pig ready within two frames; with t13 written true,
        // tutorial step 13 opens with this pig as Entity.target.
        pig.setEnergy(200);
        frames(2);
        assertTrue(pig.isUpgradeReady());
        assertTrue(game.tutorial.isStepActive(13));
        assertEquals(pig, Entity.target);
        game.tutorial.finishStep();
        frames(1);
        up();
        assertEquals(1, pig.getLevel());
        assertEquals(0, pig.getEnergy());
        // The upgrade costs 120, resets energy to 0 and sets power to 240.
        assertEquals(300 - 120, money(), 0);
        assertEquals(240, pig.getPower());
        assertFalse(pig.isUpgradeReady());
        // Making the pig ready again leaves step 13 inactive, so the hint shows only once.
        pig.setLevel(0);
        pig.setEnergy(200);
        frames(2);
        assertFalse(game.tutorial.isStepActive(13));
    }

    @Test
    @Config(qualifiers = "w1000dp-h400dp-mdpi")
    public void onAShortScreenTheUpgradeHintsButtonStaysInTheViewAndClosesIt() {
        play(true);
        pig(0).setEnergy(200);
        // On this 1000 x 400 dp screen, 22 frames are allowed before the hint is checked.
        frames(22);
        assertTrue(game.tutorial.isStepActive(13));
        // The button, 32 pixels high at scale 1, has its top at the top of the view.
        tap(CameraView.centerX, 16 * CameraView.pixelScale);
        assertFalse(game.tutorial.isActive());
    }

    @Test
    public void upgradeThresholdsCostsAndTheSpecialLimit() {
        play(false);
        Entity2 pig = pig(0);
        // 199 energy is one under the threshold; at 200 the pig is ready but 100 money is below
        // the 120 cost, so the up tap changes nothing.
        pig.setEnergy(199);
        frames(2);
        assertFalse(pig.isUpgradeReady());
        pig.setEnergy(200);
        game.stats.setScore(100);
        frames(2);
        select(pig);
        up();
        assertEquals(0, pig.getLevel());
        assertEquals(100, money(), 0);
        game.stats.setScore(5000);
        placeTotem(150, 250);
        Entity2 totem = pig(1);
        // A totem is ready at 180 energy, and its first upgrade costs 130.
        totem.setEnergy(180);
        frames(2);
        select(totem);
        up();
        assertEquals(1, totem.getLevel());
        assertEquals(5000 - 110 - 130, money(), 0);
        pig.setLevel(5);
        totem.setLevel(5);
        pig.setEnergy(1000);
        totem.setEnergy(1000);
        pig.setUpgradeReady(false);
        // With specialCount at specialLimit a level 5 pig is not made ready whatever its energy;
        // one under the limit, both pig and totem become ready.
        game.stats.specialCount = game.stats.specialLimit;
        frames(2);
        assertFalse(pig.isUpgradeReady());
        game.stats.specialCount = game.stats.specialLimit - 1;
        frames(2);
        assertTrue(pig.isUpgradeReady() && totem.isUpgradeReady());
        select(pig);
        // Upgrading the pig to level 6 fills the last special place, so the totem loses readiness
        // at once and does not regain it on later frames.
        up();
        assertEquals(6, pig.getLevel());
        assertEquals(game.stats.specialLimit, game.stats.specialCount);
        assertFalse(totem.isUpgradeReady());
        frames(2);
        assertFalse(totem.isUpgradeReady());
    }

    @Test
    public void aPigsLandedStonePlaysItsShotSound() throws Exception {
        play(false);
        Entity2 pig = pig(0);
        // An enemy 60 units beside the pig is shot within 30 frames, and the landing stone plays
        // sfx_ice.
        enemy(pig.getPosition().x + 60, pig.getPosition().y, 150);
        frames(30);
        assertTrue(played(R.raw.sfx_ice));
    }
}
