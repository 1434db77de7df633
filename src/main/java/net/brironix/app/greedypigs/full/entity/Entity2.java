/*
 * Represents one pooled game object built on ActionQueue, whose entity list holds its components.
 * It adds position, size, kind, life and a set of tower stats, some with a second setter name.
 * Life and death are read from two places: the life field, or the hit points of an EnemyBehavior
 * component found by scanning the components. Boost flags change what getRange and getFireDelay
 * report without touching the stored values. EntityPool hands objects out through clear and setId,
 * and writeTo saves a tower in the layout loadEntities reads.
 */
package net.brironix.app.greedypigs.full.entity;

import java.io.DataOutputStream;
import java.io.IOException;

import net.brironix.app.greedypigs.full.component.Sprite;
import net.brironix.app.greedypigs.full.pig.Animation;
import net.brironix.app.greedypigs.full.pig.EnemyBehavior;

/**
 * A game object: a position (world units, y grows downwards like the screen), a size, a kind, a
 * life and its components. Components are Behaviors kept in phase order: addComponent takes effect
 * at the next finish (or update), and update runs them in that order with this object as their
 * parent.
 *
 * life is 1 while the object is in play; 0 makes its ProjectileBehavior end it.
 *
 * The tower stats keep UnitSpawner's names: power is the reach (TargetTracker compares it with
 * the distance to an enemy), range is the hit (what HomingBehavior deals), fireDelay the number of
 * updates between shots, splashRadius, slowFactor and effectDuration the extras of the three
 * tower types. level is the upgrade level, type the tower type and group its place in the order
 * of building.
 */
public class Entity2 extends ActionQueue {
    /**
     * The field is final and setPosition copies coordinates into it. getPosition returns this live
     * instance, so a caller that changes it moves the object.
     */
    private final Vector position = new Vector();
    public float width;
    public float height;
    public int life;
    /**
     * Set by EntityPool.obtain. It is 0 for an object that was built directly and never went
     * through the pool.
     */
    private int id;
    private EntityKind kind;
    private EntityAction action;

    private int power;
    private int range;
    private int fireDelay;
    private float splashRadius;
    private float slowFactor;
    private int effectDuration;
    private int level;
    private int type;
    private int group;
    private int energy;
    private boolean upgradeReady;
    private boolean attackBoost;
    private boolean speedBoost;

    private boolean frozen;
    private boolean invulnerable;

    public Entity2() {
        // clear starts the object at life 1, action IDLE, kind INVALID, origin, zero size and
        // phase 0.
        clear();
    }

    /**
     * Puts the object's state back to the start: life, action, stats, energy and boosts. Its
     * position, size, kind and components stay.
     */
    @Override
    public void reset() {
        life = 1;
        action = EntityAction.IDLE;
        power = 0;
        range = 0;
        fireDelay = 0;
        splashRadius = 0.0f;
        slowFactor = 0.0f;
        effectDuration = 0;
        level = 0;
        type = 0;
        group = 0;
        energy = 0;
        upgradeReady = false;
        attackBoost = false;
        speedBoost = false;
        frozen = false;
        invulnerable = false;
    }

    /** A fresh object for the pool: reset, and also at 0, 0 with no size, kind or phase. */
    final void clear() {
        // The component list is left as it is. Only clearComponents empties it.
        reset();
        position.reset();
        width = 0.0f;
        height = 0.0f;
        kind = EntityKind.INVALID;
        phase = 0;
    }

    /**
     * Runs the components in phase order. A frozen object stands still: its animations hold their
     * frame and whatever its other components move is put back; they still run, so the one that
     * froze it can thaw it.
     */
    @Override
    public void update(float dt, Entity parent) {
        if (!frozen) {
            // The non-frozen path is ActionQueue.update: finish, then every component in phase
            // order.
            super.update(dt, parent);
            return;
        }
        // The position is saved before any component runs, so it can be restored afterwards.
        float x = position.x;
        float y = position.y;
        // Pending components are applied here too, so adding or removing one while the object is
        // frozen still takes effect.
        finish();
        EntityList components = getList();
        Object[] items = components.toArray();
        for (int i = 0, count = components.size(); i < count; i++) {
            // Animation components are skipped, so their frames do not advance.
            if (!(items[i] instanceof Animation)) {
                ((Entity) items[i]).update(dt, this);
            }
        }
        // This undoes any move made this frame. Example: at (100,50) a mover sets (103,50), and
        // this line puts the object back at (100,50).
        position.set(x, y);
    }

    public final Vector getPosition() {
        return position;
    }

    public final void setPosition(Vector position) {
        this.position.set(position);
    }

    final void setId(int id) {
        this.id = id;
    }

    /** A number that changes every time the pool hands this object out again. */
    public final int getId() {
        return id;
    }

    public final EntityKind getKind() {
        return kind;
    }

    public final void setKind(EntityKind kind) {
        this.kind = kind;
    }

    public final void setAction(EntityAction action) {
        this.action = action;
    }

    public final EntityAction getAction() {
        return action;
    }

    /** The action by its number (EntityAction ordinal). */
    public final void setAnimState(int state) {
        // state must be 0..2, matching IDLE, ATTACK and RESET. Any other number throws
        // ArrayIndexOutOfBoundsException.
        setAction(EntityAction.values()[state]);
    }

    /** Starts every animation of the object over, so changed sequences show from their start. */
    public final void refresh() {
        EntityList components = getList();
        Object[] items = components.toArray();
        for (int i = 0, count = components.size(); i < count; i++) {
            if (items[i] instanceof Animation) {
                Animation animation = (Animation) items[i];
                animation.setAnimation(animation.getSequence(), true);
            }
        }
    }

    // Components.

    public final void addComponent(Entity component) {
        // The component stays pending until the next finish or update. getComponent and
        // getComponentCount do not see it before then.
        add(component);
    }

    public final int getComponentCount() {
        return getList().size();
    }

    public final Entity getComponent(int index) {
        // An index outside 0..count-1 gives null, because EntityList.get returns null instead of
        // throwing.
        return (Entity) getList().get(index);
    }

    /** The first component of the given class (after the last finish), or null. */
    public final Entity getComponent(Class<?> type) {
        EntityList components = getList();
        Object[] items = components.toArray();
        for (int i = 0, count = components.size(); i < count; i++) {
            // isInstance also matches subclasses. The first match in phase order wins.
            if (type.isInstance(items[i])) {
                return (Entity) items[i];
            }
        }
        return null;
    }

    public final void clearComponents() {
        clearQueue();
    }

    // Life.

    /** Dead when its life is used up or, for an enemy, when its hit points are gone. */
    public final boolean isDead() {
        // Either life at 0 or below, or an EnemyBehavior with no hit points left, counts as dead.
        if (life <= 0) {
            return true;
        }
        // A linear scan of the components runs on every call, and isActive calls this too.
        EnemyBehavior enemy = (EnemyBehavior) getComponent(EnemyBehavior.class);
        return enemy != null && enemy.hp <= 0;
    }

    public final boolean isActive() {
        return !isDead();
    }

    /**
     * Takes the object out of play after a killing hit: an enemy's hit points drop to 0, so its
     * EnemyBehavior plays the death animation and then removes it; any other object ends at once.
     */
    public final void kill() {
        EnemyBehavior enemy = (EnemyBehavior) getComponent(EnemyBehavior.class);
        if (enemy != null) {
            // Life stays 1 here, so the object remains in its queue until its EnemyBehavior takes
            // it out.
            enemy.hp = 0;
        } else {
            life = 0;
        }
    }

    /** Ends the object at once: its ProjectileBehavior takes it out of its queue. */
    public final void remove() {
        life = 0;
    }

    /** Hit points of the object's EnemyBehavior, 0 for an object without one. */
    public final int getHp() {
        EnemyBehavior enemy = (EnemyBehavior) getComponent(EnemyBehavior.class);
        return enemy != null ? enemy.hp : 0;
    }

    /** Visible while any of its sprites is shown. */
    public final boolean isVisible() {
        EntityList components = getList();
        Object[] items = components.toArray();
        for (int i = 0, count = components.size(); i < count; i++) {
            if (items[i] instanceof Sprite && ((Sprite) items[i]).isVisible()) {
                return true;
            }
        }
        return false;
    }

    /** Hidden objects cannot be aimed at. */
    public final boolean isHidden() {
        return !isVisible();
    }

    public final void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public final boolean isImmune() {
        return invulnerable;
    }

    public final void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    // Tower stats.

    public final void setPower(int power) {
        this.power = power;
    }

    public final int getPower() {
        return power;
    }

    public final void setRange(int range) {
        this.range = range;
    }

    /** The hit this object deals now: double while an attack boost runs. */
    public final int getRange() {
        // Example: a stored range of 10 reads as 20 while the boost runs. The stored value itself
        // is never changed.
        return attackBoost ? range * 2 : range;
    }

    public final void setFireDelay(int fireDelay) {
        this.fireDelay = fireDelay;
    }

    /** Updates between two shots: halved (at least 1) while a speed boost runs. */
    public final int getFireDelay() {
        // Integer halving with a floor of 1. Example: 5 gives 2 and 1 gives 1. A stored 0 reads as
        // 1 under the boost but as 0 without it.
        return speedBoost ? Math.max(1, fireDelay / 2) : fireDelay;
    }

    public final void setSplashRadius(float splashRadius) {
        this.splashRadius = splashRadius;
    }

    public final void setSlowFactor(float slowFactor) {
        this.slowFactor = slowFactor;
    }

    public final void setEffectDuration(int effectDuration) {
        this.effectDuration = effectDuration;
    }

    public final int getEffectDuration() {
        return effectDuration;
    }

    // EntityManager's names for the same stats.

    /** setRange (the hit) under EntityManager's name. */
    public final void setDamage(int hit) {
        setRange(hit);
    }

    /** setFireDelay under EntityManager's name. */
    public final void setCooldown(int delay) {
        setFireDelay(delay);
    }

    /** setEffectDuration under EntityManager's name. */
    public final void setRadius(int duration) {
        setEffectDuration(duration);
    }

    /** setSplashRadius under EntityManager's name. */
    public final void setMinRange(int radius) {
        // The int is widened to float.
        setSplashRadius(radius);
    }

    /** setSlowFactor under EntityManager's name. */
    public final void setSpeed(float factor) {
        setSlowFactor(factor);
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final int getLevel() {
        return level;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getType() {
        return type;
    }

    public final void setGroup(int group) {
        this.group = group;
    }

    public final void setEnergy(int energy) {
        this.energy = energy;
    }

    public final int getEnergy() {
        return energy;
    }

    /** Experience from hits and kills is the energy that upgrades are paid with. */
    public final void addExperience(int amount) {
        // The amount is added with no cap or floor, so a negative amount lowers energy.
        energy += amount;
    }

    public final void setUpgradeReady(boolean upgradeReady) {
        this.upgradeReady = upgradeReady;
    }

    public final boolean isUpgradeReady() {
        return upgradeReady;
    }

    public final void setAttackBoost(boolean attackBoost) {
        this.attackBoost = attackBoost;
    }

    public final void setSpeedBoost(boolean speedBoost) {
        this.speedBoost = speedBoost;
    }

    /** A tower under an attack boost: its shots explode (EntityManager.createProjectile). */
    public final boolean isElite() {
        return attackBoost;
    }

    /** A tower built past level 5 is a hero. */
    public final boolean isHero() {
        // This needs level 6 or more on an object whose kind is TOWER.
        return kind == EntityKind.TOWER && level > 5;
    }

    /** An owner of shots that is not a tower earns no gold or experience with them. */
    public final boolean isDummy() {
        // Every kind other than TOWER counts here, including INVALID and ENEMY.
        return kind != EntityKind.TOWER;
    }

    /**
     * Writes what EntityManager.loadEntities reads back for a tower: float x, float y, int type,
     * int level, int group.
     */
    public final void writeTo(DataOutputStream stream) throws IOException {
        // The order and types must match the reader exactly. Each tower takes 20 bytes: two floats
        // and three ints, all big-endian from DataOutputStream. Kind, energy, stats and components
        // are not written.
        stream.writeFloat(position.x);
        stream.writeFloat(position.y);
        stream.writeInt(type);
        stream.writeInt(level);
        stream.writeInt(group);
    }
}
