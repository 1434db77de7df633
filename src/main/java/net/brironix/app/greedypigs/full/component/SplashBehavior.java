/*
 * A homing shot that explodes when it arrives. Each update it keeps its speed, the length of its
 * velocity, and turns the velocity toward the target's current place, or toward the last place it
 * saw the target alive. A shot whose target was never seen alive ends without hitting anything.
 * When it arrives it snaps to the aim point, damages the enemies around it and sets its life to 0.
 */
package net.brironix.app.greedypigs.full.component;

import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.entity.EntityList;
import net.brironix.app.greedypigs.full.gameplay.DamageType;
import net.brironix.app.greedypigs.full.gameplay.StatusEffect;
import net.brironix.app.greedypigs.full.pig.Behavior;
import net.brironix.app.greedypigs.full.pig.EnemyBehavior;
import net.brironix.app.greedypigs.full.pig.PigState;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.util.Geometry;

/**
 * A splash shot. It moves by its velocity (world units per second), turned each update toward
 * its target while the target lives and keeping its speed. When it arrives at the target, or at
 * the target's last place, it hits every living enemy within radius for damage and ends (life 0,
 * which its ProjectileBehavior turns into removal).
 */
public class SplashBehavior extends Behavior {

    public Entity2 owner;
    public Entity2 target;
    public float radius;
    /**
     * Only the length of this vector matters from outside: the speed. The direction is recomputed
     * toward the aim point on every update.
     */
    public float velocityX;
    public float velocityY;
    public int damage;
    /**
     * The target's last known place. It stays fixed once the target dies, so the shot still lands
     * where the target fell.
     */
    private float aimX;
    private float aimY;
    private boolean aimed;

    public SplashBehavior() {
        super();
        this.reset();
        this.phase = PigState.THINK.ordinal();
    }

    @Override
    public final void update(float elapsed, Entity currentEntity) {
        if (GameRenderer.isPaused()) {
            return;
        }
        Entity2 shot = (Entity2) currentEntity;
        // A dead target leaves the aim point unchanged.
        if (this.target != null && !this.target.isDead()) {
            this.aimX = this.target.getPosition().x;
            this.aimY = this.target.getPosition().y;
            this.aimed = true;
        }
        // aimed becomes true only after the target has been seen alive at least once.
        if (!this.aimed) {
            shot.life = 0;
            return;
        }
        float x = shot.getPosition().x;
        float y = shot.getPosition().y;
        float speed = (float) Math.sqrt(this.velocityX * this.velocityX + this.velocityY * this.velocityY);
        float left = Geometry.distance(x, y, this.aimX, this.aimY);
        // Distance covered this update. Its sign follows elapsed, since the speed is never
        // negative.
        float step = speed * elapsed;
        // The shot has arrived once the distance left is within radius plus one step. With a
        // radius of 40, a speed of 300 and an elapsed time of 0.02, the step is 6, so the shot
        // explodes from 46 units away.
        if (left <= this.radius + step) {
            // The shot snaps to the aim point first, so the explosion is centred on the target's
            // place.
            shot.getPosition().set(this.aimX, this.aimY);
            this.explode(shot);
            shot.life = 0;
            return;
        }
        // Here the distance left exceeds radius + step, so with a non-negative radius it is never
        // 0. The unit direction is scaled back up to the same speed.
        this.velocityX = (this.aimX - x) / left * speed;
        this.velocityY = (this.aimY - y) / left * speed;
        shot.getPosition().set(x + this.velocityX * elapsed, y + this.velocityY * elapsed);
    }

    /** Hits the living enemies within radius; a kill pays the enemy's value. */
    private void explode(Entity2 shot) {
        // Enemies are tested from a snapshot taken at the start. The radius is inclusive, unlike a
        // tower's strict reach.
        EntityList list = game.enemies.getList();
        Object[] array = list.toArray();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Entity2 enemy = (Entity2) array[i];
            if (!enemy.isDead() && Geometry.distance(shot.getPosition().x, shot.getPosition().y,
                    enemy.getPosition().x, enemy.getPosition().y) <= this.radius) {
                EnemyBehavior behavior = (EnemyBehavior) enemy.getComponent(EnemyBehavior.class);
                // Enemies already at 0 hit points are skipped, so a kill is paid only once. The
                // shot pays its value only when takeDamage reports true.
                if (behavior != null && behavior.hp > 0 && behavior.takeDamage(this.damage, 0, StatusEffect.INVALID, DamageType.STONE)) {
                    game.stats.addScore(behavior.value);
                }
            }
        }
    }

    @Override
    public final void reset() {
        this.owner = null;
        this.target = null;
        this.radius = 0.0f;
        this.velocityX = 0.0f;
        this.velocityY = 0.0f;
        this.damage = 0;
        this.aimX = 0.0f;
        this.aimY = 0.0f;
        this.aimed = false;
    }
}
