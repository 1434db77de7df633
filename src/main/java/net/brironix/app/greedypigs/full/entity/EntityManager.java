/*
 * Builds the game's world objects and hands them back to their pools when they are released. Each
 * factory takes an Entity2 from entityPool, draws its sprites, animations and behaviors from
 * per-class pools held in typePool, configures them, attaches them and usually ends with finish().
 * releaseEntity reverses this by resetting each component and returning it, then returning the
 * entity. Towers are also kept in towers and counted in towerCount, and loadMap's two effect kinds
 * are kept in effects. saveEntities and loadEntities share one stream layout for towers and mines,
 * and loadMap turns a map stream into decorations and effects queued on game.actions.
 */
package net.brironix.app.greedypigs.full.entity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.brironix.app.util.RandomUtil;
import net.brironix.app.util.Geometry;
import net.brironix.app.greedypigs.full.GameConfig;
import net.brironix.app.greedypigs.full.component.AimBehavior;
import net.brironix.app.greedypigs.full.pig.Animation;
import net.brironix.app.greedypigs.full.component.BeamBehavior;
import net.brironix.app.greedypigs.full.pig.Behavior;
import net.brironix.app.greedypigs.full.pig.BonusBehavior;
import net.brironix.app.greedypigs.full.pig.ChestRewardBehavior;
import net.brironix.app.greedypigs.full.component.CoinMineBehavior;
import net.brironix.app.greedypigs.full.component.Collider;
import net.brironix.app.greedypigs.full.pig.EnemyBehavior;
import net.brironix.app.greedypigs.full.pig.FloatingText;
import net.brironix.app.greedypigs.full.pig.CurrencyType;
import net.brironix.app.greedypigs.full.pig.ChangeType;
import net.brironix.app.greedypigs.full.pig.HomingBehavior;
import net.brironix.app.greedypigs.full.pig.MagnetBehavior;
import net.brironix.app.greedypigs.full.pig.PigState;
import net.brironix.app.greedypigs.full.pig.PreAttackBehavior;
import net.brironix.app.greedypigs.full.pig.ProjectileBehavior;
import net.brironix.app.greedypigs.full.pig.Role;
import net.brironix.app.greedypigs.full.component.SplashBehavior;
import net.brironix.app.greedypigs.full.component.Sprite;
import net.brironix.app.greedypigs.full.pig.TargetTracker;
import net.brironix.app.greedypigs.full.component.TimePhaseBehavior;
import net.brironix.app.greedypigs.full.pig.TimerReset;
import net.brironix.app.greedypigs.full.component.TowerExtra;
import net.brironix.app.greedypigs.full.component.TowerSounds;
import net.brironix.app.greedypigs.full.pig.TrailRenderer;
import net.brironix.app.greedypigs.full.pig.TriggerWatcher;
import net.brironix.app.greedypigs.full.pig.UnitSpawner;
import net.brironix.app.greedypigs.full.data.EnemyType;
import net.brironix.app.greedypigs.full.panel.CameraView;
import net.brironix.app.greedypigs.full.panel.EventQueue;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.greedypigs.full.gameplay.Balance;
import net.brironix.app.greedypigs.lite.R;

/**
 * Reaches shared state through the inherited game reference. It uses events for sounds, actions as
 * the live object queue, level for the grid width and height, and sprites for frame sizes.
 */
public class EntityManager extends Entity {

    /**
     * A single factory shared by all manager instances, passed to the typePool list when that list
     * is built.
     */
    private static final ComponentFactory defaultFactory;

    static {
        // Created once when the class loads, before any constructor runs, so typePool always
        // receives a non-null factory.
        defaultFactory = new ComponentFactory();
    }

    /**
     * Supplies the Entity2 for every factory, and releaseEntity hands entities back to it. It is
     * built with a reference to this manager.
     */
    private EntityPool entityPool;
    /**
     * Holds every tower made by createTower or createTowerVariant, in creation order. saveEntities
     * writes them in that order, and getTowers returns this same list rather than a copy.
     */
    private EntityList towers;
    /**
     * Goes up by one with each tower added to towers. setTowerCount overwrites it, and reset does
     * not touch it.
     */
    private int towerCount;
    /**
     * Holds the DARKFIRE entities that loadMap builds for records (44, 22) and (45, 0). getEffects
     * returns this list itself.
     */
    private EntityList effects;
    /**
     * Goes up by one for each entity put in effects. reset leaves it unchanged.
     */
    private int effectCount;
    /**
     * The constructor fills it with one null slot per ObjectType value declared before
     * OBJECT_COUNT, so its size equals that ordinal.
     */
    private EntityList componentPool;
    /**
     * Holds one TypeEntry per component class together with its capacity. The list is marked
     * sorted, and findEntry searches it by class.
     */
    private EntityList typePool;
    /**
     * A probe entry reused by every lookup. findEntry only swaps its type before searching, so a
     * lookup creates no object; because the probe is shared, two lookups must not run at the same
     * time.
     */
    private TypeEntry lookupEntry;
    // Map decorations that loadMap puts on the enemies' layer (image 17 frame 2); they are in the
    // action queue as well.
    private final EntityList overlay = new EntityList(16);
    // The tutorial pointer made last by moveTo; a pointer made before it has moved is chained on.
    private PointerMove lastPointer;

    public EntityManager() {
        entityPool = new EntityPool(this);
        towers = new EntityList(20);
        towerCount = 0;
        effects = new EntityList(20);
        effectCount = 0;
        // The ordinal of OBJECT_COUNT equals the number of ObjectType constants declared before
        // it. For example, if OBJECT_COUNT were the thirteenth constant, poolSize would be 12.
        int poolSize = ObjectType.OBJECT_COUNT.ordinal();
        componentPool = new EntityList(poolSize);
        for (int i = 0; i < poolSize; ++i) {
            // add(null) fills the slots, so the list's size becomes poolSize and not only its
            // capacity.
            componentPool.add(null);
        }

        // Each Sign pairs a component class with the capacity of its pool. Any class a factory
        // passes to obtainComponent must appear here, or findEntry finds no entry for it.
        Sign[] signs = {
                new Sign(this, Sprite.class, 768),
                new Sign(this, Collider.class, 4),
                new Sign(this, Animation.class, 768),
                new Sign(this, EnemyBehavior.class, 384),
                new Sign(this, PreAttackBehavior.class, 64),
                new Sign(this, TimerReset.class, 4),
                new Sign(this, SplashBehavior.class, 20),
                new Sign(this, TargetTracker.class, 20),
                new Sign(this, TimePhaseBehavior.class, 4),
                new Sign(this, CoinMineBehavior.class, 10),
                new Sign(this, FloatingText.class, 50),
                new Sign(this, TriggerWatcher.class, 8),
                new Sign(this, TowerSounds.class, 20),
                new Sign(this, HomingBehavior.class, 384),
                new Sign(this, AimBehavior.class, 20),
                new Sign(this, BeamBehavior.class, 384),
                new Sign(this, UnitSpawner.class, 20),
                new Sign(this, TowerExtra.class, 20),
                new Sign(this, ChestRewardBehavior.class, 20),
                new Sign(this, TrailRenderer.class, 20),
                new Sign(this, MagnetBehavior.class, 20),
                new Sign(this, BonusBehavior.class, 20),
                new Sign(this, ProjectileBehavior.class, 100)
        };
        // Sized exactly for the table, and defaultFactory is passed to the list here.
        typePool = new EntityList(signs.length, defaultFactory);
        for (int i = 0; i < signs.length; ++i) {
            Sign sign = signs[i];
            typePool.add(new TypeEntry(sign.type, sign.capacity));
        }
        // The flag is set only after the table is complete, and findEntry calls find on the list
        // in this sorted state.
        typePool.setSorted(true);
        // Its type is overwritten on every findEntry call, so the starting Object.class is never
        // actually searched for.
        lookupEntry = new TypeEntry(Object.class, 1);
    }

    /**
     * Returns the registered entry for clazz, or null when find reports -1. The probe keeps the
     * last class searched as its type.
     */
    private TypeEntry findEntry(Class clazz) {
        lookupEntry.type = clazz;
        int idx = typePool.find(lookupEntry, false);
        if (idx != -1) {
            TypeEntry entry = (TypeEntry) typePool.get(idx);
            return entry;
        }
        return null;
    }

    /**
     * Hands out a component of clazz from its pool through TypeEntry.create. With assertions off,
     * an unregistered class yields null, and the factories cast and use the result immediately, so
     * such a class fails with a NullPointerException at its first call.
     */
    private Behavior obtainComponent(Class clazz) {
        TypeEntry entry = findEntry(clazz);
        assert (entry != null);
        if (entry != null) {
            return (Behavior) entry.create();
        }
        return null;
    }

    public final int getTowerCount() {
        return towerCount;
    }

    public final Entity2 createCannon(float x, float y) {
        // A short animated effect built from one sprite, an animation and a ProjectileBehavior
        // with a 0.5 delay. It sets no kind and no phase.
        Entity2 cent = (Entity2) entityPool.obtain();
        Vector pos = cent.getPosition();
        pos.set(x, y);
        // Each component must be taken through obtainComponent so that releaseEntity can later
        // find its pool by class.
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(6000);
        sprite.setVisible(true);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        animation.setStartFrame(11);
        animation.setEndFrame(1);
        ProjectileBehavior projectileBehavior = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
        projectileBehavior.setDelay(0.5F);
        cent.addComponent(sprite);
        cent.addComponent(animation);
        cent.addComponent(projectileBehavior);
        // finish() comes after the last addComponent, and every factory here that calls it does so
        // once all its components are in place.
        cent.finish();
        return cent;
    }

    /**
     * Builds a homing shot from owner toward target. targetId is the target's id, checked on the hit,
     * and the shot starts with 13 frames left and a bob velocity of 10.
     */
    public final Entity2 createProjectile(float x, float y, float eX, float eY, int targetId, Entity2 owner, Entity2 target) {
        // The shot starts at (x, y), and its aim point (eX, eY) is stored separately from the
        // target entity. The bob offset is set back to 0 because the component comes from a pool.
        Entity2 cent = (Entity2) entityPool.obtain();
        Vector pos = cent.getPosition();
        pos.set(x, y);
        HomingBehavior hBehavior = (HomingBehavior) obtainComponent(HomingBehavior.class);
        hBehavior.target = target;
        hBehavior.owner = owner;
        hBehavior.targetId = targetId;
        hBehavior.framesLeft = 13;
        // currentX and currentY begin equal to the entity's position, so the homing state and the
        // entity both start at (x, y).
        hBehavior.currentX = x;
        hBehavior.currentY = y;
        hBehavior.targetX = eX;
        hBehavior.targetY = eY;
        hBehavior.bobOffset = 0.0F;
        hBehavior.bobVelocity = 10.0F;
        // The sprite's visibility is not set here. This differs from createCannon, which shows its
        // sprite explicitly.
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(6000);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        // The level and elite flag come from the owner, so owner must be non-null.
        int level = owner.getLevel();
        boolean elite = owner.isElite();
        // The elite test comes first, so an elite owner at level 5 or below always gets frames
        // 24/26, and an elite above level 5 falls through to the level > 5 branch. Non-elite
        // examples: level 1 gets 9/25, level 4 gets 24/25, and level 8 gets 18/25.
        if (elite && level <= 5) {
            animation.setStartFrame(24);
            animation.setEndFrame(26);
        } else if (level <= 2) {
            animation.setStartFrame(9);
            animation.setEndFrame(25);
        } else if (level > 2 && level <= 5) {
            animation.setStartFrame(24);
            animation.setEndFrame(25);
        } else if (level > 5) {
            animation.setStartFrame(18);
            animation.setEndFrame(25);
        }
        ProjectileBehavior projectileBehavior = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
        projectileBehavior.setRole(Role.BULLET);
        // Levels 3 to 5 and every elite owner get BULLETBOOM, which matches a case in
        // createExplosion. So an elite at level 7 draws frames 18/25 but still uses BULLETBOOM.
        // The bomb sound is added only when game.events exists.
        if (level > 2 && level <= 5 || elite) {
            projectileBehavior.setAttackType(ObjectType.BULLETBOOM);
            EventQueue eventQueue = game.events;
            if (eventQueue != null) {
                projectileBehavior.setTrigger(eventQueue.loadSound(R.raw.sfx_bomb));
            }
        }
        cent.phase = 1;
        cent.addComponent(hBehavior);
        cent.addComponent(animation);
        cent.addComponent(sprite);
        cent.addComponent(projectileBehavior);
        cent.finish();
        return cent;
    }

    /**
     * length goes straight to the beam behavior. The beam keeps the first sprite and animation as
     * its own, and sprite2 as its target sprite.
     */
    public final Entity2 createBeam(float x, float y, int length) {
        Entity2 cent = (Entity2) entityPool.obtain();
        cent.getPosition().set(x, y);
        BeamBehavior beamBehavior = (BeamBehavior) obtainComponent(BeamBehavior.class);
        beamBehavior.length = length;
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(3950);
        sprite.setVisible(true);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        animation.setStartFrame(15);
        animation.setEndFrame(0);
        Sprite sprite2 = (Sprite) obtainComponent(Sprite.class);
        sprite2.setImageId(6100);
        sprite2.setVisible(true);
        // animation2 drives sprite2 but is only attached to the entity; it is never handed to the
        // beam behavior.
        Animation animation2 = (Animation) obtainComponent(Animation.class);
        animation2.setSprite(sprite2);
        animation2.setStartFrame(15);
        animation2.setEndFrame(1);
        beamBehavior.setAnimation(animation);
        beamBehavior.setSprite(sprite);
        beamBehavior.setTargetSprite(sprite2);
        cent.addComponent(beamBehavior);
        cent.addComponent(animation);
        cent.addComponent(sprite);
        cent.addComponent(sprite2);
        cent.addComponent(animation2);
        cent.finish();
        return cent;
    }

    /**
     * tx and ty are stored as the splash velocity, not as a target point, and the target entity is
     * passed separately. The radius is always 10.
     */
    public final Entity2 createSplashShot(float x, float y, int subtype, float tx, float ty, int damage, Entity2 owner, Entity2 target) {
        Entity2 cent = (Entity2) entityPool.obtain();
        Vector pos = cent.getPosition();
        pos.set(x, y);
        SplashBehavior splashBehavior = (SplashBehavior) obtainComponent(SplashBehavior.class);
        splashBehavior.owner = owner;
        splashBehavior.target = target;
        splashBehavior.radius = 10.0F;
        splashBehavior.velocityX = tx;
        splashBehavior.velocityY = ty;
        splashBehavior.damage = damage;
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(6010);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        animation.setStartFrame(29);
        // subtype becomes the animation's end frame, so each subtype must name a frame that exists
        // for start frame 29.
        animation.setEndFrame(subtype);
        ProjectileBehavior projectileBehavior = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
        cent.phase = 1;
        cent.addComponent(splashBehavior);
        cent.addComponent(animation);
        cent.addComponent(sprite);
        cent.addComponent(projectileBehavior);
        cent.finish();
        return cent;
    }

    /**
     * style, effect and value go to the text component. The only other component is a
     * ProjectileBehavior with a 1.0 delay, and no kind or phase is set.
     */
    public final Entity2 createFloatingText(float x, float y, int value, ChangeType style, CurrencyType effect) {
        Entity2 cent = (Entity2) entityPool.obtain();
        cent.getPosition().set(x, y);
        FloatingText floating = (FloatingText) obtainComponent(FloatingText.class);
        floating.setChange(style);
        floating.setKind(effect);
        floating.setAmount(value);
        ProjectileBehavior projectileBehavior = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
        projectileBehavior.setDelay(1.0F);
        cent.addComponent(floating);
        cent.addComponent(projectileBehavior);
        cent.finish();
        return cent;
    }

    /**
     * Builds a kind 1 tower. Defaults: reach 90, hit 160, fire delay 9 and effect duration 40.
     * loadEntities overwrites them for levels 1 to 6. The tower is added to towers and counted in
     * towerCount.
     */
    public final Entity2 createTower(float x, float y, int tower, boolean flip) {
        // The tower is listed and counted before anything else is set. tower is stored only as its
        // type; none of the stats or frames below depend on it.
        Entity2 cent = (Entity2) entityPool.obtain();
        towers.add(cent);
        ++towerCount;
        cent.setType(tower);
        Vector pos = cent.getPosition();
        pos.set(x, y);
        cent.setKind(EntityKind.TOWER);
        cent.width = 64.0F;
        cent.height = 64.0F;
        cent.setPower(90);
        cent.setDamage(160);
        cent.setCooldown(9);
        cent.setRadius(40);
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(6000);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        // flip chooses end frame 18 instead of 24 for the main animation. loadEntities always
        // passes true, so loaded towers start on frame 18 until their level setup changes the
        // timer bar.
        if (!flip) {
            animation.setStartFrame(13);
            animation.setEndFrame(24);
        } else {
            animation.setStartFrame(13);
            animation.setEndFrame(18);
        }
        // The base, top, gun and tip layers each get their own sprite and animation, with layers
        // 1, 3 and 4 set explicitly. The tip's end frame is left unset here; loadEntities sets it
        // to the tower's level.
        Sprite base = (Sprite) obtainComponent(Sprite.class);
        base.setImageId(5999);
        Animation baseAni = (Animation) obtainComponent(Animation.class);
        baseAni.setSprite(base);
        baseAni.setLayer(1);
        baseAni.setStartFrame(36);
        baseAni.setEndFrame(0);
        Sprite top = (Sprite) obtainComponent(Sprite.class);
        top.setImageId(6100);
        Animation topAni = (Animation) obtainComponent(Animation.class);
        topAni.setSprite(top);
        topAni.setLayer(1);
        topAni.setStartFrame(12);
        topAni.setEndFrame(0);
        // TowerExtra is attached without any setup, so it keeps whatever state reset gave it when
        // it was last recycled.
        TowerExtra extra = (TowerExtra) obtainComponent(TowerExtra.class);
        Sprite gun = (Sprite) obtainComponent(Sprite.class);
        gun.setImageId(6100);
        Animation gunAni = (Animation) obtainComponent(Animation.class);
        gunAni.setSprite(gun);
        gunAni.setLayer(3);
        gunAni.setStartFrame(11);
        gunAni.setEndFrame(0);
        Sprite tip = (Sprite) obtainComponent(Sprite.class);
        tip.setImageId(6100);
        Animation tipAni = (Animation) obtainComponent(Animation.class);
        tipAni.setSprite(tip);
        tipAni.setLayer(4);
        tipAni.setStartFrame(16);
        // The spawner keeps three handles that loadEntities reads back: the tip animation as
        // energy meter, the main animation as timer bar, and the base animation as angle gauge.
        // Its getters must return these same objects for the level setup to show on screen.
        UnitSpawner spawner = (UnitSpawner) obtainComponent(UnitSpawner.class);
        spawner.setEnergyMeter(tipAni);
        spawner.setTimerBar(animation);
        spawner.setAngleGauge(baseAni);
        ProjectileBehavior projectileBehavior = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
        projectileBehavior.setRole(Role.TOWER);
        TowerSounds towerSounds = (TowerSounds) obtainComponent(TowerSounds.class);
        AimBehavior aimBehavior = (AimBehavior) obtainComponent(AimBehavior.class);
        // The aim and sound components share the main animation, which is also the spawner's timer
        // bar.
        aimBehavior.setAnimation(animation);
        towerSounds.setAnimation(animation);
        Sprite sprite2 = (Sprite) obtainComponent(Sprite.class);
        sprite2.setImageId(6000);
        sprite2.setSize(84.0F);
        // The boost indicator shows only while a chest's boost runs (ChestRewardBehavior).
        sprite2.setVisible(false);
        Animation animation2 = (Animation) obtainComponent(Animation.class);
        animation2.setSprite(sprite2);
        animation2.setStartFrame(49);
        animation2.setLoop(false);
        // The reward behavior receives the spawner and the hidden boost animation, which uses
        // start frame 49 and does not loop.
        ChestRewardBehavior reward = (ChestRewardBehavior) obtainComponent(ChestRewardBehavior.class);
        reward.setLevelHandler(spawner);
        reward.setAttackHandler(animation2);
        // The trail follows the main sprite.
        TrailRenderer trail = (TrailRenderer) obtainComponent(TrailRenderer.class);
        trail.setSource(sprite);
        // Sounds load only when game.events exists; without it, none of the sound setters are
        // called.
        EventQueue eventQueue = game.events;
        if (eventQueue != null) {
            towerSounds.setGunSound(eventQueue.loadSound(R.raw.sfx_gun));
            towerSounds.setShotgunSound(eventQueue.loadSound(R.raw.sfx_shotgun));
            towerSounds.setSoldierSound(eventQueue.loadSound(R.raw.sfx_soldier_hero));
            towerSounds.setHunterSound(eventQueue.loadSound(R.raw.sfx_hunter_hero));
            towerSounds.setMagicalSound(eventQueue.loadSound(R.raw.sfx_magical_hero));
        }
        // Components are attached in a fixed order, starting with the spawner. createTowerVariant
        // uses the same order except for where reward is placed.
        cent.addComponent(spawner);
        cent.addComponent(sprite);
        cent.addComponent(animation);
        cent.addComponent(base);
        cent.addComponent(baseAni);
        cent.addComponent(top);
        cent.addComponent(topAni);
        cent.addComponent(extra);
        cent.addComponent(gun);
        cent.addComponent(gunAni);
        cent.addComponent(tip);
        cent.addComponent(tipAni);
        cent.addComponent(towerSounds);
        cent.addComponent(aimBehavior);
        cent.addComponent(projectileBehavior);
        cent.addComponent(reward);
        cent.addComponent(animation2);
        cent.addComponent(sprite2);
        cent.addComponent(trail);
        cent.finish();
        return cent;
    }

    /**
     * Creates a MASTERCALL with power 500, damage 160 and cooldown 15. Its delay of 20 is the
     * longest set anywhere in this class.
     */
    public final Entity2 createMasterCall(float x, float y, Entity2 owner) {
        Entity2 cent = (Entity2) entityPool.obtain();
        Vector pos = cent.getPosition();
        pos.set(x, y);
        cent.setKind(EntityKind.MASTERCALL);
        cent.setPower(500);
        cent.setDamage(160);
        cent.setCooldown(15);
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(6000);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        animation.setStartFrame(29);
        animation.setEndFrame(9);
        // MASTERCALLDISPEAR is one of the five ObjectType values that createExplosion builds.
        ProjectileBehavior projectileBehavior = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
        projectileBehavior.setAttackType(ObjectType.MASTERCALLDISPEAR);
        projectileBehavior.setDelay(20.0F);
        // The tracker needs the owner and the shared animation. Its effect sound loads only when
        // game.events exists.
        TargetTracker aiBehavior = (TargetTracker) obtainComponent(TargetTracker.class);
        aiBehavior.setOwner(owner);
        aiBehavior.setAnimation(animation);
        EventQueue eventQueue = game.events;
        if (eventQueue != null) {
            aiBehavior.setEffect(eventQueue.loadSound(R.raw.sfx_totem1));
        }
        cent.phase = 1;
        cent.addComponent(aiBehavior);
        cent.addComponent(sprite);
        cent.addComponent(animation);
        cent.addComponent(projectileBehavior);
        cent.finish();
        return cent;
    }

    /**
     * The sprite starts hidden, and flipX and flipY go to the animation. The animation speed
     * follows CameraView.pixelScale at the time of the call.
     */
    public final Entity2 createTrap(float x, float y, boolean flipX, boolean flipY) {
        Entity2 cent = (Entity2) entityPool.obtain();
        Vector pos = cent.getPosition();
        pos.set(x, y);
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(8012);
        sprite.setVisible(false);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        animation.setStartFrame(33);
        animation.setEndFrame(0);
        animation.setFlip(flipX, flipY);
        animation.setSpeed(CameraView.pixelScale);
        cent.addComponent(animation);
        cent.addComponent(sprite);
        return cent;
    }

    /**
     * Builds an enemy. move selects the base animation from GameConfig.enemySheets, so it must be a
     * valid index there. cell is used as the grid cell index, and entityLevel as the entity level.
     */
    public final Entity2 createEnemy(EnemyType monsterType, int level, int move, int reward, int cell, int entityLevel, boolean isBoss) {
        // game.events is used here without the null check that the sound loading below makes. So
        // move 6, like isBoss, requires game.events to be set.
        if (move == 6) {
            game.events.play(19);
        }
        Entity2 cent = (Entity2) entityPool.obtain();
        Vector pos = cent.getPosition();
        // cell is split using the grid width. With 10 columns, cell 23 is column 3, row 2, and
        // Geometry turns those into pixel x and y.
        int columns = game.level.columns;
        float x = Geometry.cellToX(cell % columns);
        float y = Geometry.cellToY(cell / columns);
        pos.set(x, y);
        cent.setKind(EntityKind.ENEMY);
        cent.setLevel(entityLevel);
        // entityLevel goes only to the entity. configure receives the separate level argument
        // together with the type's ordinal, the cell, game.waves and the reward.
        EnemyBehavior behavior = (EnemyBehavior) obtainComponent(EnemyBehavior.class);
        behavior.configure(monsterType.ordinal(), level, cell, game.waves, reward);
        EventQueue eventQueue = game.events;
        if (eventQueue != null) {
            behavior.setHitSound(eventQueue.loadSound(R.raw.sfx_stone));
            behavior.setHeroHitSound(eventQueue.loadSound(R.raw.sfx_thunder));
            behavior.setDeathSound(eventQueue.loadSound(R.raw.sfx_smalldead));
            behavior.setDeathSoundAlt(eventQueue.loadSound(R.raw.sfx_bigdead));
        }
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(3950);
        sprite.setVisible(true);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        animation.setStartFrame(GameConfig.enemySheets[move]);
        animation.setEndFrame(0);
        // The main animation is handed to the behavior before the quality check, so it is set at
        // every quality level.
        behavior.setMainAnimation(animation);
        // Quality levels 3 and 4 add four more non-looping animations, each on its own sprite,
        // wired as hold, windup, release and flash. At any other level the behavior receives only
        // the main animation.
        if (GameRenderer.qualityLevel == 3 || GameRenderer.qualityLevel == 4) {
            Sprite walk = (Sprite) obtainComponent(Sprite.class);
            walk.setImageId(3950);
            walk.setVisible(true);
            Animation walkAni = (Animation) obtainComponent(Animation.class);
            walkAni.setSprite(walk);
            walkAni.setStartFrame(46);
            walkAni.setEndFrame(0);
            walkAni.setLoop(false);
            Sprite attackSprite = (Sprite) obtainComponent(Sprite.class);
            attackSprite.setImageId(3950);
            attackSprite.setVisible(true);
            Animation attackAni = (Animation) obtainComponent(Animation.class);
            attackAni.setSprite(attackSprite);
            attackAni.setStartFrame(50);
            attackAni.setEndFrame(0);
            attackAni.setLoop(false);
            Sprite death = (Sprite) obtainComponent(Sprite.class);
            death.setImageId(3950);
            death.setVisible(true);
            Animation deathAni = (Animation) obtainComponent(Animation.class);
            deathAni.setSprite(death);
            deathAni.setStartFrame(50);
            deathAni.setEndFrame(1);
            deathAni.setLoop(false);
            Sprite special = (Sprite) obtainComponent(Sprite.class);
            special.setImageId(3950);
            special.setVisible(true);
            Animation specialAni = (Animation) obtainComponent(Animation.class);
            specialAni.setSprite(special);
            specialAni.setStartFrame(48);
            specialAni.setEndFrame(2);
            specialAni.setLoop(false);
            behavior.setHoldAnimation(walkAni);
            behavior.setWindupAnimation(attackAni);
            behavior.setReleaseAnimation(deathAni);
            behavior.setFlashAnimation(specialAni);
            cent.addComponent(walk);
            cent.addComponent(walkAni);
            cent.addComponent(attackSprite);
            cent.addComponent(attackAni);
            cent.addComponent(death);
            cent.addComponent(deathAni);
            cent.addComponent(specialAni);
            cent.addComponent(special);
        }
        ProjectileBehavior projectileBehavior = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
        projectileBehavior.setRole(Role.ENEMY);
        // The boss layer is only attached to the entity and is never handed to the behavior. The
        // boss sound event 23 plays as the enemy is built.
        if (isBoss) {
            Sprite boss = (Sprite) obtainComponent(Sprite.class);
            boss.setImageId(3950);
            boss.setVisible(true);
            Animation bossAni = (Animation) obtainComponent(Animation.class);
            bossAni.setSprite(boss);
            bossAni.setStartFrame(48);
            bossAni.setEndFrame(0);
            cent.addComponent(bossAni);
            cent.addComponent(boss);
            game.events.play(23);
        }
        cent.phase = 1;
        cent.addComponent(behavior);
        cent.addComponent(animation);
        cent.addComponent(sprite);
        cent.addComponent(projectileBehavior);
        cent.finish();
        return cent;
    }

    /**
     * Builds a copy of an existing enemy at the source's position. Its level comes from the current
     * level data, not from the source enemy. Its move index is random, and it has no skill
     * animation, no thunder sound and no boss overlay.
     */
    public final Entity2 createEnemyCopy(Entity2 source, EnemyBehavior enemy) {
        // The random value is used as an index into GameConfig.enemySheets, so its range must stay
        // inside that array.
        int type = RandomUtil.nextInt(0, 3);
        Entity2 cent = (Entity2) entityPool.obtain();
        // Position, level and kind are set directly. The wave and reward arguments that
        // createEnemy passes to configure have no counterpart here.
        cent.setPosition(source.getPosition());
        cent.setKind(EntityKind.ENEMY);
        cent.setLevel(game.level.current());
        EnemyBehavior behavior = (EnemyBehavior) obtainComponent(EnemyBehavior.class);
        // The random value takes the type slot; level, path and cells come from the source.
        behavior.configureAt(type, enemy.level, enemy.seekingGold, enemy.cellIndex, enemy.fromCell);
        // The source's speed is carried over after configureAt, so it replaces the one it set.
        behavior.speed = enemy.speed;
        EventQueue eventQueue = game.events;
        if (eventQueue != null) {
            behavior.setHitSound(eventQueue.loadSound(R.raw.sfx_stone));
            behavior.setDeathSound(eventQueue.loadSound(R.raw.sfx_smalldead));
            behavior.setDeathSoundAlt(eventQueue.loadSound(R.raw.sfx_bigdead));
        }
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(3950);
        sprite.setVisible(true);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        animation.setStartFrame(GameConfig.enemySheets[type]);
        animation.setEndFrame(0);
        // At quality 3 or 4 the copy gets hold, windup and release animations. Its attack and
        // death sprites use image 3951, where createEnemy uses 3950.
        if (GameRenderer.qualityLevel == 3 || GameRenderer.qualityLevel == 4) {
            Sprite walk = (Sprite) obtainComponent(Sprite.class);
            walk.setImageId(3950);
            walk.setVisible(true);
            Animation walkAni = (Animation) obtainComponent(Animation.class);
            walkAni.setSprite(walk);
            walkAni.setStartFrame(46);
            walkAni.setEndFrame(0);
            walkAni.setLoop(false);
            Sprite attackSprite = (Sprite) obtainComponent(Sprite.class);
            attackSprite.setImageId(3951);
            attackSprite.setVisible(true);
            Animation attackAni = (Animation) obtainComponent(Animation.class);
            attackAni.setSprite(attackSprite);
            attackAni.setStartFrame(50);
            attackAni.setEndFrame(0);
            attackAni.setLoop(false);
            Sprite death = (Sprite) obtainComponent(Sprite.class);
            death.setImageId(3951);
            death.setVisible(true);
            Animation deathAni = (Animation) obtainComponent(Animation.class);
            deathAni.setSprite(death);
            deathAni.setStartFrame(50);
            deathAni.setEndFrame(1);
            deathAni.setLoop(false);
            behavior.setHoldAnimation(walkAni);
            behavior.setWindupAnimation(attackAni);
            behavior.setReleaseAnimation(deathAni);
            cent.addComponent(walk);
            cent.addComponent(walkAni);
            cent.addComponent(attackSprite);
            cent.addComponent(attackAni);
            cent.addComponent(death);
            cent.addComponent(deathAni);
        }
        // The main animation is handed over after the quality block here, which is the reverse of
        // createEnemy's order.
        behavior.setMainAnimation(animation);
        ProjectileBehavior projectileBehavior = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
        projectileBehavior.setRole(Role.ENEMY);
        cent.phase = 1;
        cent.addComponent(behavior);
        cent.addComponent(animation);
        cent.addComponent(sprite);
        cent.addComponent(projectileBehavior);
        cent.finish();
        return cent;
    }

    /**
     * Builds the effect for one of five ObjectType values and returns null for any other, so
     * callers must check the result. On small screens the timed effects use shorter delays; for
     * example, MINEBOOM uses 0.35 instead of 0.7.
     */
    public final Entity2 createExplosion(ObjectType explosion, float x, float y) {
        Entity2 cent = null;
        switch (explosion) {
            case MINEBOOM:
                // Each case takes its own entity from the pool, so only the chosen case uses
                // entityPool.
                cent = (Entity2) entityPool.obtain();
                cent.getPosition().set(x, y);
                cent.setKind(EntityKind.MINEBOOM);
                Sprite sprite_minnBoom = (Sprite) obtainComponent(Sprite.class);
                sprite_minnBoom.setImageId(6000);
                Animation animation_minnBoom = (Animation) obtainComponent(Animation.class);
                animation_minnBoom.setSprite(sprite_minnBoom);
                animation_minnBoom.setStartFrame(27);
                animation_minnBoom.setEndFrame(2);
                ProjectileBehavior projectileBehavior_minnBoom = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
                if (GameRenderer.smallScreen) {
                    projectileBehavior_minnBoom.setDelay(0.35F);
                } else {
                    projectileBehavior_minnBoom.setDelay(0.7F);
                }
                cent.phase = 1;
                cent.addComponent(sprite_minnBoom);
                cent.addComponent(animation_minnBoom);
                cent.addComponent(projectileBehavior_minnBoom);
                cent.finish();
                break;
            // BULLETBOOM sets no kind, while MINEBOOM and NUKEBOOM set their own.
            case BULLETBOOM:
                cent = (Entity2) entityPool.obtain();
                cent.getPosition().set(x, y);
                Sprite sprite_bulletBoom = (Sprite) obtainComponent(Sprite.class);
                sprite_bulletBoom.setImageId(6000);
                Animation animation_bulletBoom = (Animation) obtainComponent(Animation.class);
                animation_bulletBoom.setSprite(sprite_bulletBoom);
                animation_bulletBoom.setStartFrame(10);
                animation_bulletBoom.setEndFrame(0);
                ProjectileBehavior projectileBehavior_bulletBoom = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
                projectileBehavior_bulletBoom.setDelay(0.5F);
                cent.phase = 1;
                cent.addComponent(sprite_bulletBoom);
                cent.addComponent(animation_bulletBoom);
                cent.addComponent(projectileBehavior_bulletBoom);
                cent.finish();
                break;
            // NUKEBOOM plays at double animation speed and waits 0.8 on small screens against 1.7
            // otherwise.
            case NUKEBOOM:
                cent = (Entity2) entityPool.obtain();
                cent.getPosition().set(x, y);
                cent.setKind(EntityKind.NUKEBOOM);
                Sprite sprite_nukeBoom = (Sprite) obtainComponent(Sprite.class);
                sprite_nukeBoom.setImageId(8000);
                sprite_nukeBoom.setVisible(true);
                Animation animation_nukeBoom = (Animation) obtainComponent(Animation.class);
                animation_nukeBoom.setSprite(sprite_nukeBoom);
                animation_nukeBoom.setStartFrame(27);
                animation_nukeBoom.setEndFrame(3);
                animation_nukeBoom.setSpeed(2.0F);
                ProjectileBehavior projectileBehavior_nukeBoom = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
                if (GameRenderer.smallScreen) {
                    projectileBehavior_nukeBoom.setDelay(0.8F);
                } else {
                    projectileBehavior_nukeBoom.setDelay(1.7F);
                }
                cent.addComponent(sprite_nukeBoom);
                cent.addComponent(animation_nukeBoom);
                cent.addComponent(projectileBehavior_nukeBoom);
                cent.finish();
                break;
            case MASTERCALLDISPEAR:
                cent = (Entity2) entityPool.obtain();
                cent.getPosition().set(x, y);
                Sprite sprite_mastercall = (Sprite) obtainComponent(Sprite.class);
                sprite_mastercall.setImageId(6000);
                Animation animation_mastercall = (Animation) obtainComponent(Animation.class);
                animation_mastercall.setSprite(sprite_mastercall);
                animation_mastercall.setStartFrame(29);
                animation_mastercall.setEndFrame(11);
                ProjectileBehavior projectileBehavior_mastercall = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
                projectileBehavior_mastercall.setDelay(0.5F);
                cent.phase = 1;
                cent.addComponent(sprite_mastercall);
                cent.addComponent(animation_mastercall);
                cent.addComponent(projectileBehavior_mastercall);
                cent.finish();
                break;
            // CHESTBEAM waits 0.25 on small screens and 0.5 otherwise. After it, the switch falls
            // into the empty default, which ends the switch.
            case CHESTBEAM:
                cent = (Entity2) entityPool.obtain();
                Vector pos = cent.getPosition();
                pos.set(x, y);
                Sprite beam = (Sprite) obtainComponent(Sprite.class);
                beam.setImageId(6000);
                beam.setVisible(true);
                Animation animation = (Animation) obtainComponent(Animation.class);
                animation.setSprite(beam);
                animation.setStartFrame(49);
                animation.setEndFrame(10);
                ProjectileBehavior projectileBehavior = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
                float time;
                if (GameRenderer.smallScreen) {
                    time = 0.25F;
                } else {
                    time = 0.5F;
                }
                projectileBehavior.setDelay(time);
                cent.phase = 1;
                cent.addComponent(beam);
                cent.addComponent(animation);
                cent.addComponent(projectileBehavior);
            default:
        }
        return cent;
    }

    /**
     * Overwrites the count without changing towers.
     */
    public final void setTowerCount(int count) {
        this.towerCount = count;
    }

    /**
     * Reads the layout saveEntities writes. First comes an int tower count, then per tower a float
     * x, a float y and ints for kind, level and group. Then comes an int mine count and a float x
     * and y per mine. On an IOException the trace is printed and reading stops; entities already
     * made stay queued and listed.
     */
    public final void loadEntities(DataInputStream stream) {
        try {
            int count = stream.readInt();
            for (int i = 0; i < count; ++i) {
                float x = stream.readFloat();
                float y = stream.readFloat();
                int tower = stream.readInt();
                int level = stream.readInt();
                int order = stream.readInt();
                Entity2 entity = null;
                // Kind 1 is built by createTower and every other kind by createTowerVariant. Both
                // receive true for their flag, so the main animation starts on end frame 18.
                if (tower == 1) {
                    entity = createTower(x, y, tower, true);
                } else {
                    entity = createTowerVariant(x, y, tower, true);
                }
                // Levels 1 to 6 replace the creation defaults. Any other level keeps the defaults
                // but still sets level, group and an energy meter end frame equal to the level.
                // Kinds other than 0, 1 and 2 skip setLevel and setGroup entirely.
                if (tower == 1) {
                    entity.setLevel(level);
                    entity.setGroup(order);
                    UnitSpawner spawner = (UnitSpawner) entity.getComponent(UnitSpawner.class);
                    Animation angleG = spawner.getAngleGauge();
                    Animation timerB = spawner.getTimerBar();
                    Animation energyA = spawner.getEnergyMeter();
                    // The tip's end frame tracks the level; for example, level 4 shows frame 4.
                    energyA.setEndFrame(0 + level);
                    // Across levels, power rises from 180 to 750, cooldown falls from 9 to 6 and
                    // radius grows from 40 to 60. The angle gauge frame equals the level. From
                    // level 3 the timer bar switches to start frame 25 (19 at level 6) with end
                    // frame 18.
                    switch (level) {
                        case 1:
                            entity.setPower(180);
                            entity.setDamage(170);
                            entity.setCooldown(9);
                            entity.setRadius(40);
                            angleG.setEndFrame(1);
                            break;
                        case 2:
                            entity.setPower(270);
                            entity.setDamage(180);
                            entity.setCooldown(9);
                            entity.setRadius(40);
                            angleG.setEndFrame(2);
                            break;
                        case 3:
                            entity.setPower(380);
                            entity.setDamage(190);
                            entity.setCooldown(7);
                            entity.setRadius(50);
                            angleG.setEndFrame(3);
                            timerB.setStartFrame(25);
                            timerB.setEndFrame(18);
                            break;
                        case 4:
                            entity.setPower(490);
                            entity.setDamage(200);
                            entity.setCooldown(7);
                            entity.setRadius(50);
                            angleG.setEndFrame(4);
                            timerB.setStartFrame(25);
                            timerB.setEndFrame(18);
                            break;
                        case 5:
                            entity.setPower(600);
                            entity.setDamage(210);
                            entity.setCooldown(7);
                            entity.setRadius(50);
                            angleG.setEndFrame(5);
                            timerB.setStartFrame(25);
                            timerB.setEndFrame(18);
                            break;
                        case 6:
                            entity.setPower(750);
                            entity.setDamage(220);
                            entity.setCooldown(6);
                            entity.setRadius(60);
                            angleG.setEndFrame(6);
                            timerB.setStartFrame(19);
                            timerB.setEndFrame(18);
                            break;
                    }
                } else if (tower == 0) {
                    entity.setLevel(level);
                    entity.setGroup(order);
                    UnitSpawner spawner = (UnitSpawner) entity.getComponent(UnitSpawner.class);
                    Animation angleG = spawner.getAngleGauge();
                    Animation timerB = spawner.getTimerBar();
                    Animation energyA = spawner.getEnergyMeter();
                    energyA.setEndFrame(0 + level);
                    // Example at level 3: power 480, damage 115, cooldown 11, min range 6, and
                    // timer bar 24/18. Min range steps through 4, 4, 6, 6, 6 and 8 over levels 1
                    // to 6.
                    switch (level) {
                        case 1:
                            entity.setPower(240);
                            entity.setDamage(105);
                            entity.setCooldown(13);
                            entity.setMinRange(4);
                            break;
                        case 2:
                            entity.setPower(340);
                            entity.setDamage(110);
                            entity.setCooldown(12);
                            entity.setMinRange(4);
                            break;
                        case 3:
                            entity.setPower(480);
                            entity.setDamage(115);
                            entity.setCooldown(11);
                            entity.setMinRange(6);
                            timerB.setStartFrame(24);
                            timerB.setEndFrame(18);
                            break;
                        case 4:
                            entity.setPower(620);
                            entity.setDamage(120);
                            entity.setCooldown(10);
                            entity.setMinRange(6);
                            timerB.setStartFrame(24);
                            timerB.setEndFrame(18);
                            break;
                        case 5:
                            entity.setPower(760);
                            entity.setDamage(125);
                            entity.setCooldown(9);
                            entity.setMinRange(6);
                            timerB.setStartFrame(24);
                            timerB.setEndFrame(18);
                            break;
                        case 6:
                            entity.setPower(900);
                            entity.setDamage(150);
                            entity.setCooldown(8);
                            entity.setMinRange(8);
                            timerB.setStartFrame(18);
                            timerB.setEndFrame(18);
                            break;
                    }
                    // The angle gauge speed is the fire delay divided by 180, so a delay of 90
                    // gives 0.5. It is recomputed here, after the level stats are applied. Kind 1
                    // towers never get this speed set on load.
                    angleG.setSpeed(entity.getFireDelay() / 180.0F);
                } else if (tower == 2) {
                    entity.setLevel(level);
                    entity.setGroup(order);
                    UnitSpawner spawner = (UnitSpawner) entity.getComponent(UnitSpawner.class);
                    Animation angleG = spawner.getAngleGauge();
                    Animation timerB = spawner.getTimerBar();
                    Animation energyA = spawner.getEnergyMeter();
                    energyA.setEndFrame(0 + level);
                    // Example at level 3: power 720, damage 160, cooldown 9, speed 0.7, and timer
                    // bar 26/18. Level 6 sets power 900 and cooldown 12, against 1080 and 7 at
                    // level 5, with speed 0.75.
                    switch (level) {
                        case 1:
                            entity.setPower(380);
                            entity.setDamage(140);
                            entity.setCooldown(11);
                            entity.setSpeed(0.4F);
                            break;
                        case 2:
                            entity.setPower(540);
                            entity.setDamage(150);
                            entity.setCooldown(10);
                            entity.setSpeed(0.4F);
                            break;
                        case 3:
                            entity.setPower(720);
                            entity.setDamage(160);
                            entity.setCooldown(9);
                            entity.setSpeed(0.7F);
                            timerB.setStartFrame(26);
                            timerB.setEndFrame(18);
                            break;
                        case 4:
                            entity.setPower(900);
                            entity.setDamage(170);
                            entity.setCooldown(8);
                            entity.setSpeed(0.7F);
                            timerB.setStartFrame(26);
                            timerB.setEndFrame(18);
                            break;
                        case 5:
                            entity.setPower(1080);
                            entity.setDamage(180);
                            entity.setCooldown(7);
                            entity.setSpeed(0.7F);
                            timerB.setStartFrame(26);
                            timerB.setEndFrame(18);
                            break;
                        case 6:
                            entity.setPower(900);
                            entity.setDamage(180);
                            entity.setCooldown(12);
                            entity.setSpeed(0.75F);
                            timerB.setStartFrame(20);
                            timerB.setEndFrame(18);
                            break;
                    }
                    // Recomputes the angle gauge speed as for kind 0, after this kind's level
                    // stats are applied.
                    angleG.setSpeed(entity.getFireDelay() / 180.0F);
                }
                // The entity is queued whatever its kind or level, even when no level stats were
                // applied.
                game.actions.add(entity);
            }
            count = stream.readInt();
            for (int i = 0; i < count; ++i) {
                float x = stream.readFloat();
                float y = stream.readFloat();
                // Mines are rebuilt from their position only. createMine gives them kind MINE,
                // which is the kind saveEntities filters on.
                Entity2 entity = createMine(x, y);
                game.actions.add(entity);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the two sections that loadEntities reads back. loadEntities expects five values per
     * tower (x, y, kind, level, group), so writeTo must produce that layout for a saved game to
     * load.
     */
    public final void saveEntities(DataOutputStream stream) {
        try {
            int count = towers.size();
            stream.writeInt(count);
            for (int i = 0; i < count; ++i) {
                ((Entity2) towers.get(i)).writeTo(stream);
            }
            // Mines are picked by kind MINE from all entities on game.actions and buffered, so
            // their count can be written before their positions.
            List<Entity2> list = new ArrayList<>(16);
            EntityList entities = game.actions.getList();
            count = 0;
            for (int i = 0; i < entities.size(); ++i) {
                Entity2 trap = (Entity2) entities.get(i);
                if (trap.getKind() == EntityKind.MINE) {
                    list.add(trap);
                    ++count;
                }
            }
            stream.writeInt(count);
            for (int i = 0; i < count; ++i) {
                // Only x and y are written per mine; everything else is rebuilt by createMine on
                // load.
                stream.writeFloat(((Entity2) list.get(i)).getPosition().x);
                stream.writeFloat(((Entity2) list.get(i)).getPosition().y);
            }
        } catch (IOException ex) {
            // The trace is printed, and whatever was already written stays in the stream, so a
            // failed save can leave a partial section.
            ex.printStackTrace();
        }
    }

    /**
     * overlay is cleared first, so it holds only decorations from the current map. The
     * DataInputStream wraps stream without closing it, so closing the source is left to the
     * caller.
     */
    public final void loadMap(InputStream stream) {
        overlay.clear();
        ActionQueue queue = game.actions;
        DataInputStream inputStream = new DataInputStream(stream);
        try {
            // readShort is signed, so a stored count with its top bit set reads as negative and
            // the loop loads nothing.
            int count = inputStream.readShort();
            for (int i = 0; i < count; ++i) {
                // Bytes and shorts are masked to unsigned values, giving image and frame in 0 to
                // 255 and x and y in 0 to 65535.
                int image = inputStream.readByte() & 255;
                int frame = inputStream.readByte() & 255;
                float x = inputStream.readShort() & 0xFFFF;
                float y = inputStream.readShort() & 0xFFFF;
                int bitmap = inputStream.readInt();
                // Bit 0 of the flag word is flipX and bit 1 is flipY. Bit 2
                // marks a record that is dropped whenever GameRenderer.isOnScreen() is true.
                // Higher bits are ignored.
                boolean flipX = (bitmap & 1) == 1;
                boolean flipY = (bitmap & 2) == 2;
                int lerp = (bitmap & 4) == 4 ? 1 : 0;
                // y is flipped against the level height; with a height of 640, a stored y of 100
                // becomes 540. All reads happen before the skip test, so a skipped record still
                // consumes its 10 bytes and the next record stays aligned.
                y = game.level.getHeight() - y;
                if (GameRenderer.isOnScreen() && lerp != 0) {
                    continue;
                }
                // Record (44, 22) becomes a DARKFIRE magnet. Its main and region animations and a
                // hidden, non-looping glow are all handed to the magnet. It goes into effects and
                // the queue, but not into overlay.
                if (image == 44 && frame == 22) {
                    Entity2 shoot = (Entity2) entityPool.obtain();
                    shoot.getPosition().set(x, y);
                    shoot.width = 64.0F;
                    shoot.height = 64.0F;
                    shoot.setKind(EntityKind.DARKFIRE);
                    Sprite beam = (Sprite) obtainComponent(Sprite.class);
                    beam.setImageId(6000);
                    beam.setVisible(true);
                    Animation animation = (Animation) obtainComponent(Animation.class);
                    animation.setSprite(beam);
                    animation.setStartFrame(44);
                    animation.setEndFrame(22);
                    Sprite region = (Sprite) obtainComponent(Sprite.class);
                    region.setImageId(6000);
                    region.setVisible(true);
                    region.setSize(48.0F);
                    Animation regionAni = (Animation) obtainComponent(Animation.class);
                    regionAni.setSprite(region);
                    regionAni.setStartFrame(44);
                    regionAni.setEndFrame(23);
                    MagnetBehavior magnet = (MagnetBehavior) obtainComponent(MagnetBehavior.class);
                    magnet.setMainAnimation(animation);
                    magnet.setHitAnimation(regionAni);
                    Sprite glow = (Sprite) obtainComponent(Sprite.class);
                    glow.setImageId(6000);
                    glow.setVisible(false);
                    Animation glowAni = (Animation) obtainComponent(Animation.class);
                    glowAni.setSprite(glow);
                    glowAni.setStartFrame(47);
                    glowAni.setEndFrame(0);
                    glowAni.setLoop(false);
                    magnet.setGlowAnimation(glowAni);
                    shoot.addComponent(beam);
                    shoot.addComponent(animation);
                    shoot.addComponent(region);
                    shoot.addComponent(regionAni);
                    shoot.addComponent(glowAni);
                    shoot.addComponent(glow);
                    shoot.addComponent(magnet);
                    effects.add(shoot);
                    ++effectCount;
                    queue.add(shoot);
                } else if (image == 45 && frame == 0) {
                    // Record (45, 0) becomes a DARKFIRE ground effect. reset() runs after setKind
                    // and before the components are added. Its top layer loops at Balance.tileSize
                    // / 32, so a tile size of 64 gives a speed of 2.
                    Entity2 ground = (Entity2) entityPool.obtain();
                    ground.getPosition().set(x, y);
                    ground.setKind(EntityKind.DARKFIRE);
                    ground.reset();
                    ground.width = 64.0F;
                    ground.height = 64.0F;
                    Sprite base = (Sprite) obtainComponent(Sprite.class);
                    base.setImageId(6000);
                    base.setVisible(true);
                    Animation animation = (Animation) obtainComponent(Animation.class);
                    animation.setSprite(base);
                    animation.setStartFrame(45);
                    animation.setEndFrame(0);
                    Sprite top = (Sprite) obtainComponent(Sprite.class);
                    top.setImageId(6000);
                    top.setVisible(true);
                    Animation topAni = (Animation) obtainComponent(Animation.class);
                    topAni.setSprite(top);
                    topAni.setStartFrame(47);
                    topAni.setEndFrame(0);
                    topAni.setSpeed(Balance.tileSize / 32.0F);
                    topAni.setLoop(true);
                    ground.addComponent(base);
                    ground.addComponent(animation);
                    ground.addComponent(topAni);
                    ground.addComponent(top);
                    effects.add(ground);
                    ++effectCount;
                    queue.add(ground);
                } else {
                    // Any other record becomes a decoration. The record's image and frame become
                    // the animation's start and end frames, and the switch only chooses the image
                    // id, plus looping for some frames. Image 44 with any frame other than 22
                    // lands here under case 44.
                    float xx = x;
                    float yy = y;
                    Entity2 remote = (Entity2) entityPool.obtain();
                    remote.getPosition().set(xx, yy);
                    Sprite sprite = (Sprite) obtainComponent(Sprite.class);
                    switch (image) {
                        case 17:
                            if (frame == 2) {
                                // Frame 2 of image 17 also goes into overlay and uses image id
                                // 3950; every other frame of image 17 uses 6000.
                                overlay.add(remote);
                                sprite.setImageId(3950);
                            } else {
                                sprite.setImageId(6000);
                            }
                            break;
                        case 41:
                            switch (frame) {
                                case 6:
                                case 7:
                                case 10:
                                case 11:
                                case 16:
                                    sprite.setImageId(4000);
                                    sprite.setLooping();
                                    break;
                                default:
                                    sprite.setImageId(6000);
                                    break;
                            }
                            break;
                        case 42:
                        case 44:
                            switch (frame) {
                                case 8:
                                case 9:
                                case 12:
                                case 13:
                                case 18:
                                case 19:
                                    sprite.setImageId(4000);
                                    sprite.setLooping();
                                    break;
                                default:
                                    sprite.setImageId(6000);
                                    break;
                            }
                            break;
                        case 43:
                            switch (frame) {
                                case 6:
                                case 7:
                                case 10:
                                case 11:
                                    sprite.setImageId(4000);
                                    sprite.setLooping();
                                    break;
                                default:
                                    sprite.setImageId(6000);
                                    break;
                            }
                            break;
                        // Besides the default, image 51 has three frame groups: looping 4000 for
                        // frames 4 to 7 and 16, plain 6010 for frames 8 to 13, and looping 101 for
                        // frames 21 to 29.
                        case 51:
                            switch (frame) {
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 16:
                                    sprite.setImageId(4000);
                                    sprite.setLooping();
                                    break;
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                    sprite.setImageId(6010);
                                    break;
                                case 21:
                                case 22:
                                case 23:
                                case 24:
                                case 25:
                                case 26:
                                case 27:
                                case 28:
                                case 29:
                                    sprite.setImageId(101);
                                    sprite.setLooping();
                                    break;
                                default:
                                    sprite.setImageId(6000);
                                    break;
                            }
                            break;
                        case 52:
                            sprite.setImageId(100);
                            sprite.setLooping();
                            break;
                        default:
                            sprite.setImageId(6000);
                            break;
                    }
                    // Flips from the flag bits apply only to decorations; the two effect records
                    // above ignore them.
                    Animation animation = (Animation) obtainComponent(Animation.class);
                    animation.setSprite(sprite);
                    animation.setFlip(flipX, flipY);
                    animation.setStartFrame(image);
                    animation.setEndFrame(frame);
                    remote.addComponent(sprite);
                    remote.addComponent(animation);
                    remote.finish();
                    queue.add(remote);
                }
            }
        } catch (IOException ex) {
            // A read error prints the trace and ends the map; records already read stay queued.
            ex.printStackTrace();
        }
    }

    /**
     * Each component whose pooled flag is false is reset and recycled into the TypeEntry of its
     * runtime class, and a component flagged as pooled is left alone. The components are cleared
     * only after the loop, because the loop reads them by index.
     */
    public final void releaseEntity(Entity2 entity) {
        entity.finish();
        // The count is read once after the first finish(), so the loop covers exactly the
        // components present at that point.
        int count = entity.getComponentCount();
        for (int i = 0; i < count; ++i) {
            Behavior behavior = (Behavior) entity.getComponent(i);
            if (!behavior.pooled) {
                TypeEntry typeEntry = findEntry(behavior.getClass());
                assert (typeEntry != null);
                if (typeEntry != null) {
                    behavior.reset();
                    behavior.pooled = false;
                    typeEntry.recycle(behavior);
                }
            }
        }
        entity.clearComponents();
        // finish() runs again on the now empty entity before it goes back to entityPool.
        entity.finish();
        entityPool.release(entity);
    }

    /**
     * A short effect with start frame 30 and a 0.3 delay; no kind is set.
     */
    public final Entity2 createSpike(float x, float y) {
        Entity2 cent = (Entity2) entityPool.obtain();
        Vector pos = cent.getPosition();
        pos.set(x, y);
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(6000);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        animation.setStartFrame(30);
        animation.setEndFrame(0);
        ProjectileBehavior projectileBehavior = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
        projectileBehavior.setDelay(0.3F);
        cent.addComponent(sprite);
        cent.addComponent(animation);
        cent.addComponent(projectileBehavior);
        cent.finish();
        return cent;
    }

    /**
     * A CHEST whose top icon depends on kind: kinds 0, 1, 2 and 3 choose end frames 2, 6, 4 and 8.
     * Any other kind leaves the top animation's frames unset.
     */
    public final Entity2 createChest(float x, float y, int kind) {
        Entity2 cent = (Entity2) entityPool.obtain();
        Vector pos = cent.getPosition();
        pos.set(x, y);
        cent.setKind(EntityKind.CHEST);
        cent.width = 64.0F;
        cent.height = 64.0F;
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(6000);
        sprite.setVisible(true);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        animation.setStartFrame(49);
        animation.setEndFrame(0);
        Sprite top = (Sprite) obtainComponent(Sprite.class);
        top.setImageId(6000);
        top.setVisible(false);
        // The top sprite is half the entity height, which is 32, and stays hidden when created.
        top.setSize(cent.height / 2);
        Animation topAni = (Animation) obtainComponent(Animation.class);
        topAni.setSprite(top);
        switch (kind) {
            case 0:
                topAni.setStartFrame(49);
                topAni.setEndFrame(2);
                break;
            case 1:
                topAni.setStartFrame(49);
                topAni.setEndFrame(6);
                break;
            case 2:
                topAni.setStartFrame(49);
                topAni.setEndFrame(4);
                break;
            case 3:
                topAni.setStartFrame(49);
                topAni.setEndFrame(8);
                break;
        }
        topAni.setLoop(false);
        // BonusBehavior gets the main animation as its primary timer, the top animation as its
        // secondary timer, and kind.
        BonusBehavior bonusBehavior = (BonusBehavior) obtainComponent(BonusBehavior.class);
        bonusBehavior.setPrimaryTimer(animation);
        bonusBehavior.setSecondaryTimer(topAni);
        bonusBehavior.setKind(kind);
        ProjectileBehavior projectileBehavior = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
        // CHESTBEAM is one of the createExplosion cases. The bomb sound loads when game.events
        // exists.
        projectileBehavior.setAttackType(ObjectType.CHESTBEAM);
        EventQueue eventQueue = game.events;
        if (eventQueue != null) {
            projectileBehavior.setTrigger(eventQueue.loadSound(R.raw.sfx_bomb));
        }
        cent.addComponent(animation);
        cent.addComponent(sprite);
        cent.addComponent(topAni);
        cent.addComponent(top);
        cent.addComponent(bonusBehavior);
        cent.addComponent(projectileBehavior);
        return cent;
    }

    /**
     * Only kinds 0 and 2 receive base stats and a main animation frame; any other kind receives
     * neither. Kind 0 gets power 140, damage 100, cooldown 14 and min range 4. Kind 2 gets power
     * 220, damage 130, cooldown 12 and speed 0.4.
     */
    public final Entity2 createTowerVariant(float x, float y, int tower, boolean combat) {
        Entity2 cent = (Entity2) entityPool.obtain();
        // As in createTower, the entity is listed and counted before anything else is set.
        towers.add(cent);
        ++towerCount;
        cent.setType(tower);
        Vector pos = cent.getPosition();
        pos.set(x, y);
        cent.setKind(EntityKind.TOWER);
        cent.width = 64.0F;
        cent.height = 64.0F;
        switch (tower) {
            case 0:
                cent.setPower(140);
                cent.setDamage(100);
                cent.setCooldown(14);
                cent.setMinRange(4);
                break;
            case 2:
                cent.setPower(220);
                cent.setDamage(130);
                cent.setCooldown(12);
                cent.setSpeed(0.4F);
                break;
        }
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(6000);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        // combat chooses end frame 18 over 24, as flip does in createTower. Kind 0 starts at frame
        // 9 and kind 2 at frame 14.
        switch (tower) {
            case 0:
                if (!combat) {
                    animation.setStartFrame(9);
                    animation.setEndFrame(24);
                } else {
                    animation.setStartFrame(9);
                    animation.setEndFrame(18);
                }
                break;
            case 2:
                if (!combat) {
                    animation.setStartFrame(14);
                    animation.setEndFrame(24);
                } else {
                    animation.setStartFrame(14);
                    animation.setEndFrame(18);
                }
                break;
        }
        Sprite base = (Sprite) obtainComponent(Sprite.class);
        base.setImageId(5999);
        Animation baseAni = (Animation) obtainComponent(Animation.class);
        baseAni.setSprite(base);
        baseAni.setLayer(1);
        baseAni.setStartFrame(37);
        baseAni.setEndFrame(0);
        // The base speed is computed from the fire delay at creation. loadEntities recomputes it
        // after it applies level stats.
        baseAni.setSpeed(cent.getFireDelay() / 180.0F);
        Sprite top = (Sprite) obtainComponent(Sprite.class);
        top.setImageId(6100);
        Animation topAni = (Animation) obtainComponent(Animation.class);
        topAni.setSprite(top);
        topAni.setLayer(1);
        topAni.setStartFrame(12);
        topAni.setEndFrame(0);
        TowerExtra extra = (TowerExtra) obtainComponent(TowerExtra.class);
        Sprite gun = (Sprite) obtainComponent(Sprite.class);
        gun.setImageId(6100);
        Animation gunAni = (Animation) obtainComponent(Animation.class);
        gunAni.setSprite(gun);
        gunAni.setLayer(3);
        gunAni.setStartFrame(11);
        gunAni.setEndFrame(0);
        Sprite tip = (Sprite) obtainComponent(Sprite.class);
        tip.setImageId(6100);
        Animation tipAni = (Animation) obtainComponent(Animation.class);
        tipAni.setSprite(tip);
        tipAni.setLayer(4);
        tipAni.setStartFrame(16);
        UnitSpawner spawner = (UnitSpawner) obtainComponent(UnitSpawner.class);
        spawner.setEnergyMeter(tipAni);
        spawner.setTimerBar(animation);
        spawner.setAngleGauge(baseAni);
        ProjectileBehavior projectileBehavior = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
        projectileBehavior.setRole(Role.TOWER);
        TowerSounds towerSounds = (TowerSounds) obtainComponent(TowerSounds.class);
        AimBehavior aimBehavior = (AimBehavior) obtainComponent(AimBehavior.class);
        aimBehavior.setAnimation(animation);
        towerSounds.setAnimation(animation);
        Sprite sprite2 = (Sprite) obtainComponent(Sprite.class);
        sprite2.setImageId(6000);
        // The boost sprite is 64 here, against 84 in createTower.
        sprite2.setSize(64.0F);
        // The boost indicator shows only while a chest's boost runs (ChestRewardBehavior).
        sprite2.setVisible(false);
        Animation animation2 = (Animation) obtainComponent(Animation.class);
        animation2.setSprite(sprite2);
        animation2.setStartFrame(49);
        animation2.setLoop(false);
        ChestRewardBehavior reward = (ChestRewardBehavior) obtainComponent(ChestRewardBehavior.class);
        reward.setLevelHandler(spawner);
        reward.setAttackHandler(animation2);
        TrailRenderer trail = (TrailRenderer) obtainComponent(TrailRenderer.class);
        trail.setSource(sprite);
        EventQueue eventQueue = game.events;
        // These towers load two ice sounds where createTower loads gun and shotgun sounds; the
        // three hero sounds are the same.
        if (eventQueue != null) {
            towerSounds.setIceSound(eventQueue.loadSound(R.raw.sfx_ice));
            towerSounds.setIceSound2(eventQueue.loadSound(R.raw.sfx_ice2));
            towerSounds.setSoldierSound(eventQueue.loadSound(R.raw.sfx_soldier_hero));
            towerSounds.setHunterSound(eventQueue.loadSound(R.raw.sfx_hunter_hero));
            towerSounds.setMagicalSound(eventQueue.loadSound(R.raw.sfx_magical_hero));
        }
        cent.addComponent(spawner);
        cent.addComponent(sprite);
        cent.addComponent(animation);
        cent.addComponent(base);
        cent.addComponent(baseAni);
        cent.addComponent(top);
        cent.addComponent(topAni);
        cent.addComponent(extra);
        cent.addComponent(gun);
        cent.addComponent(gunAni);
        cent.addComponent(tip);
        cent.addComponent(tipAni);
        cent.addComponent(towerSounds);
        cent.addComponent(aimBehavior);
        cent.addComponent(projectileBehavior);
        cent.addComponent(animation2);
        cent.addComponent(sprite2);
        cent.addComponent(reward);
        cent.addComponent(trail);
        cent.finish();
        return cent;
    }

    /**
     * Only the source position is taken. The clone gets its own fixed sprite (image 6001, start
     * frame 17) and a ProjectileBehavior, and no kind, phase or components are copied.
     */
    public final Entity2 cloneEntity(Entity2 source) {
        Entity2 cent = (Entity2) entityPool.obtain();
        Vector pos = cent.getPosition();
        pos.set(source.getPosition());
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(6001);
        sprite.setVisible(true);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        animation.setStartFrame(17);
        animation.setEndFrame(0);
        ProjectileBehavior projectileBehavior = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
        cent.addComponent(animation);
        cent.addComponent(sprite);
        cent.addComponent(projectileBehavior);
        cent.finish();
        return cent;
    }

    /**
     * Empties only towers and effects; towerCount, effectCount, overlay and the pools keep their
     * contents.
     */
    @Override
    public final void reset() {
        towers.clear();
        effects.clear();
    }

    public final EntityList getTowers() {
        return towers;
    }

    /**
     * The coin waits 0.5 on small screens and 0.7 otherwise. CoinMineBehavior drives the same
     * animation that the entity shows.
     */
    public final Entity2 createCoinMine(float x, float y) {
        Entity2 cent = (Entity2) entityPool.obtain();
        Vector pos = cent.getPosition();
        pos.set(x, y);
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(6000);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        animation.setStartFrame(31);
        animation.setEndFrame(0);
        CoinMineBehavior coinMineBehavior = (CoinMineBehavior) obtainComponent(CoinMineBehavior.class);
        coinMineBehavior.setAnimation(animation);
        ProjectileBehavior projectileBehavior = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
        if (GameRenderer.smallScreen) {
            projectileBehavior.setDelay(0.5F);
        } else {
            projectileBehavior.setDelay(0.7F);
        }
        cent.addComponent(sprite);
        cent.addComponent(animation);
        cent.addComponent(projectileBehavior);
        cent.addComponent(coinMineBehavior);
        cent.finish();
        return cent;
    }

    public final EntityList getEffects() {
        return effects;
    }

    /**
     * Creates a WARSTOM. Unlike most factories here, the bomb sound loads without a null check, so
     * game.events must exist.
     */
    public final Entity2 createWarStomp(float x, float y) {
        Entity2 cent = (Entity2) entityPool.obtain();
        cent.getPosition().set(x, y);
        cent.setKind(EntityKind.WARSTOM);
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(6000);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        animation.setStartFrame(28);
        animation.setEndFrame(0);
        ProjectileBehavior projectileBehavior = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
        projectileBehavior.setDelay(1.5F);
        TriggerWatcher trigger = (TriggerWatcher) obtainComponent(TriggerWatcher.class);
        trigger.setTrigger(game.events.loadSound(R.raw.sfx_bomb));
        cent.phase = 1;
        cent.addComponent(sprite);
        cent.addComponent(animation);
        cent.addComponent(projectileBehavior);
        cent.addComponent(trigger);
        cent.finish();
        return cent;
    }

    /**
     * Placed at the camera's horizontal centre and view bottom at the time of the call, hidden,
     * with its speed taken from pixelScale.
     */
    public final Entity2 createFortress() {
        Entity2 cent = (Entity2) entityPool.obtain();
        cent.getPosition().set(CameraView.centerX, CameraView.viewBottom);
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(8001);
        sprite.setVisible(false);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        animation.setStartFrame(38);
        animation.setEndFrame(0);
        animation.setSpeed(CameraView.pixelScale);
        cent.addComponent(animation);
        cent.addComponent(sprite);
        cent.finish();
        return cent;
    }

    /**
     * Creates a TIMEPHASE with a double-speed animation, a 2.0 delay, a thunder trigger that
     * requires game.events, and a TimePhaseBehavior.
     */
    public final Entity2 createTimePhase(float x, float y) {
        Entity2 cent = (Entity2) entityPool.obtain();
        cent.getPosition().set(x, y);
        cent.setKind(EntityKind.TIMEPHASE);
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(8000);
        sprite.setVisible(true);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        animation.setStartFrame(29);
        animation.setEndFrame(8);
        animation.setSpeed(2.0F);
        ProjectileBehavior projectileBehavior = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
        projectileBehavior.setDelay(2.0F);
        TriggerWatcher trigger = (TriggerWatcher) obtainComponent(TriggerWatcher.class);
        trigger.setTrigger(game.events.loadSound(R.raw.sfx_thunder));
        TimePhaseBehavior behavior = (TimePhaseBehavior) obtainComponent(TimePhaseBehavior.class);
        cent.phase = 1;
        cent.addComponent(sprite);
        cent.addComponent(animation);
        cent.addComponent(projectileBehavior);
        cent.addComponent(trigger);
        cent.addComponent(behavior);
        cent.finish();
        return cent;
    }

    /**
     * Creates a NUKE whose ProjectileBehavior carries NUKEBOOM, which createExplosion builds, plus
     * a bomb2 sound when game.events exists. A TimerReset is attached first.
     */
    public final Entity2 createNuke(float x, float y) {
        Entity2 cent = (Entity2) entityPool.obtain();
        cent.getPosition().set(x, y);
        cent.setKind(EntityKind.NUKE);
        TimerReset timerReset = (TimerReset) obtainComponent(TimerReset.class);
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(8000);
        sprite.setVisible(true);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        animation.setStartFrame(27);
        animation.setEndFrame(4);
        ProjectileBehavior projectileBehavior = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
        projectileBehavior.setAttackType(ObjectType.NUKEBOOM);
        EventQueue eventQueue = game.events;
        if (eventQueue != null) {
            projectileBehavior.setTrigger(eventQueue.loadSound(R.raw.sfx_bomb2));
        }
        cent.phase = 1;
        cent.addComponent(timerReset);
        cent.addComponent(sprite);
        cent.addComponent(animation);
        cent.addComponent(projectileBehavior);
        cent.finish();
        return cent;
    }

    /**
     * Kind MINE is what saveEntities looks for, and MINEBOOM matches the first case of
     * createExplosion.
     */
    public final Entity2 createMine(float x, float y) {
        Entity2 cent = (Entity2) entityPool.obtain();
        cent.getPosition().set(x, y);
        cent.setKind(EntityKind.MINE);
        PreAttackBehavior aiBehavior = (PreAttackBehavior) obtainComponent(PreAttackBehavior.class);
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(3949);
        sprite.setVisible(true);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        animation.setStartFrame(27);
        animation.setEndFrame(0);
        ProjectileBehavior projectileBehavior = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
        projectileBehavior.setAttackType(ObjectType.MINEBOOM);
        EventQueue eventQueue = game.events;
        if (eventQueue != null) {
            projectileBehavior.setTrigger(eventQueue.loadSound(R.raw.sfx_bomb));
        }
        cent.phase = 1;
        cent.addComponent(aiBehavior);
        cent.addComponent(sprite);
        cent.addComponent(animation);
        cent.addComponent(projectileBehavior);
        cent.finish();
        return cent;
    }

    /**
     * A beam with a fixed length of 15, owned by its own entity, with both sprites hidden. As in
     * createBeam, animation2 is attached to the entity but not given to the beam.
     */
    public final Entity2 createDoubleShot(float x, float y) {
        Entity2 cent = (Entity2) entityPool.obtain();
        cent.getPosition().set(x, y);
        BeamBehavior beamBehavior = (BeamBehavior) obtainComponent(BeamBehavior.class);
        beamBehavior.length = 15;
        beamBehavior.setOwner(cent);
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(8000);
        sprite.setVisible(false);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        animation.setStartFrame(15);
        animation.setEndFrame(2);
        Sprite sprite2 = (Sprite) obtainComponent(Sprite.class);
        sprite2.setImageId(8000);
        sprite2.setVisible(false);
        Animation animation2 = (Animation) obtainComponent(Animation.class);
        animation2.setSprite(sprite2);
        animation2.setStartFrame(15);
        animation2.setEndFrame(1);
        beamBehavior.setAnimation(animation);
        beamBehavior.setSprite(sprite);
        beamBehavior.setTargetSprite(sprite2);
        cent.addComponent(beamBehavior);
        cent.addComponent(animation);
        cent.addComponent(sprite);
        cent.addComponent(sprite2);
        cent.addComponent(animation2);
        cent.finish();
        return cent;
    }

    /**
     * Shares its shape with createIceTrap: a visible sprite and a 0.3 delay, differing only in
     * start frame 34 against 35.
     */
    public final Entity2 createSlowTrap(float x, float y) {
        Entity2 cent = (Entity2) entityPool.obtain();
        cent.getPosition().set(x, y);
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(3950);
        sprite.setVisible(true);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        animation.setStartFrame(34);
        animation.setEndFrame(0);
        ProjectileBehavior projectileBehavior = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
        projectileBehavior.setDelay(0.3F);
        cent.addComponent(animation);
        cent.addComponent(sprite);
        cent.addComponent(projectileBehavior);
        cent.finish();
        return cent;
    }

    /**
     * Same build as createSlowTrap except for start frame 35.
     */
    public final Entity2 createIceTrap(float x, float y) {
        Entity2 cent = (Entity2) entityPool.obtain();
        cent.getPosition().set(x, y);
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(3950);
        sprite.setVisible(true);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        animation.setStartFrame(35);
        animation.setEndFrame(0);
        ProjectileBehavior projectileBehavior = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
        projectileBehavior.setDelay(0.3F);
        cent.addComponent(animation);
        cent.addComponent(sprite);
        cent.addComponent(projectileBehavior);
        cent.finish();
        return cent;
    }

    /**
     * A CHEST with a timed ProjectileBehavior (0.32 on small screens, 0.65 otherwise) and, unlike
     * createChest, no BonusBehavior and no attack type.
     */
    public final Entity2 createGoldChest(float x, float y) {
        Entity2 cent = (Entity2) entityPool.obtain();
        cent.getPosition().set(x, y);
        cent.setKind(EntityKind.CHEST);
        cent.width = 64.0F;
        cent.height = 64.0F;
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(6000);
        sprite.setVisible(true);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        animation.setStartFrame(48);
        animation.setEndFrame(1);
        ProjectileBehavior projectileBehavior = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
        if (GameRenderer.smallScreen) {
            projectileBehavior.setDelay(0.32F);
        } else {
            projectileBehavior.setDelay(0.65F);
        }
        cent.addComponent(sprite);
        cent.addComponent(animation);
        cent.addComponent(projectileBehavior);
        return cent;
    }
    /**
     * The world objects in play (towers, mines, chests, coins, effects, decorations): the live
     * list of game.actions.
     */
    public final EntityList getEntities() {
        return game.actions.getList();
    }

    /** A coin worth value, which it pays when it is collected or when it ends. */
    public final Entity2 createCoinMine(float x, float y, int value) {
        // getComponent must find the CoinMineBehavior that createCoinMine attached. The value is
        // set after that entity has been finished.
        Entity2 cent = createCoinMine(x, y);
        ((CoinMineBehavior) cent.getComponent(CoinMineBehavior.class)).setValue(value);
        return cent;
    }

    /** A puff of mist where an enemy that left a drop died; it ends after half a second. */
    public final Entity2 createMist(float x, float y) {
        // No kind is set, and phase 1 matches the other short effects.
        Entity2 cent = (Entity2) entityPool.obtain();
        cent.getPosition().set(x, y);
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(6000);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        animation.setStartFrame(27);
        animation.setEndFrame(5);
        ProjectileBehavior projectileBehavior = (ProjectileBehavior) obtainComponent(ProjectileBehavior.class);
        projectileBehavior.setDelay(0.5F);
        cent.phase = 1;
        cent.addComponent(sprite);
        cent.addComponent(animation);
        cent.addComponent(projectileBehavior);
        cent.finish();
        return cent;
    }

    /**
     * The tutorial's pointer: a finger (sheet 73) that glides to the screen point (tx, ty) and
     * points at it, from above, or from below when flip is set. With tap it keeps tapping there
     * once it has arrived. Pointers made together (one tutorial step) play one after the other,
     * each starting where the one before stopped; a pointer made on its own starts at the view
     * centre. The point is turned into world units now, as the camera stands still while a
     * tutorial step shows.
     */
    public final Entity2 moveTo(float tx, float ty, boolean tap, boolean flip) {
        Entity2 cent = (Entity2) entityPool.obtain();
        Sprite sprite = (Sprite) obtainComponent(Sprite.class);
        sprite.setImageId(8013);
        Animation animation = (Animation) obtainComponent(Animation.class);
        animation.setSprite(sprite);
        animation.setStartFrame(73);
        animation.setEndFrame(0);
        animation.setFlip(false, flip);
        // The sprite is drawn centred, so the finger tip is half a frame above (or below) the
        // middle of the frame.
        float half = game.sprites.get(73).frames[0].height / 2.0F;
        PointerMove move = new PointerMove();
        move.animation = animation;
        move.tap = tap;
        move.toX = Geometry.toWorldX(tx);
        // For example, a frame height of 40 gives half = 20, so the finger aims 20 world units
        // below the point, or 20 above when flip is set.
        move.toY = Geometry.toWorldY(ty) + (flip ? half : -half);
        // A pointer is chained only while the last one has not yet run its first update. Once it
        // has, started is true, and the new pointer starts at the view centre instead.
        if (lastPointer != null && !lastPointer.started) {
            move.previous = lastPointer;
            move.fromX = lastPointer.toX;
            move.fromY = lastPointer.toY;
            sprite.setVisible(false);
        } else {
            move.fromX = Geometry.toWorldX(CameraView.centerX);
            move.fromY = Geometry.toWorldY(CameraView.centerY);
        }
        // lastPointer is replaced even when chaining, so a third pointer made in the same step
        // chains to the second.
        lastPointer = move;
        // The entity starts at the glide's origin, so its first frame is drawn there.
        cent.getPosition().set(move.fromX, move.fromY);
        cent.addComponent(move);
        cent.addComponent(animation);
        cent.addComponent(sprite);
        cent.finish();
        return cent;
    }

    /** Moves a tutorial pointer (see moveTo) once the pointer before it has arrived. */
    private static final class PointerMove extends Behavior {
        /**
         * The glide time in seconds.
         */
        private static final float TIME = 0.6F;
        PointerMove previous;
        Animation animation;
        boolean tap;
        /**
         * Set by the first update call; moveTo reads it to decide whether to chain.
         */
        boolean started;
        /**
         * Set once the glide ends, and the next pointer in the chain waits on it.
         */
        boolean arrived;
        float fromX;
        float fromY;
        float toX;
        float toY;
        private float time;

        PointerMove() {
            // Runs in the THINK phase, given as PigState's ordinal.
            this.phase = PigState.THINK.ordinal();
        }

        @Override
        public final void update(float dt, Entity parent) {
            // Marked as started even while waiting, so a pointer made after this call will not
            // chain to it.
            started = true;
            if (previous != null) {
                if (!previous.arrived) {
                    return;
                }
                // On handover the previous pointer is hidden and the link is dropped, so this
                // branch runs only once.
                previous.animation.setVisible(false);
                previous = null;
                animation.setVisible(true);
            }
            time += dt;
            // A linear glide clamped at 1. After 0.3 s, t is 0.5 and the finger is halfway; from
            // 0.6 s on, it stays on the target.
            float t = Math.min(1.0F, time / TIME);
            ((Entity2) parent).getPosition().set(fromX + (toX - fromX) * t, fromY + (toY - fromY) * t);
            // arrived makes the tap switch happen only once, and end frame 1 is set only for
            // tapping pointers.
            if (t >= 1.0F && !arrived) {
                arrived = true;
                if (tap) {
                    animation.setEndFrame(1);
                }
            }
        }
    }
}
