/*
 * Ends an entity in the think phase, while the game is not paused, when a countdown set through
 * setDelay runs out or when its life is at or below 0, and then calls onArrive. onArrive removes
 * the entity by role. An ENEMY with 0 hp may drop a chest on a random free tile and leaves mist
 * behind. A TOWER leaves the tower list and count, and any other role leaves the actions queue.
 * Afterwards onArrive can spawn an attackType explosion and post the trigger sound. For MINEBOOM,
 * NUKEBOOM and TIMEPHASE kinds it also damages enemies and scores the ones killed.
 */
package net.brironix.app.greedypigs.full.pig;

import java.util.Random;
import net.brironix.app.greedypigs.full.entity.ActionQueue;
import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.entity.EntityKind;
import net.brironix.app.greedypigs.full.entity.EntityList;
import net.brironix.app.greedypigs.full.entity.EntityManager;
import net.brironix.app.greedypigs.full.entity.ObjectType;
import net.brironix.app.greedypigs.full.gameplay.Balance;
import net.brironix.app.greedypigs.full.gameplay.DamageType;
import net.brironix.app.greedypigs.full.gameplay.StatusEffect;
import net.brironix.app.greedypigs.full.panel.EventQueue;
import net.brironix.app.greedypigs.full.panel.SoundEffect;
import net.brironix.app.greedypigs.full.level.Level;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.util.Geometry;

public class ProjectileBehavior extends Behavior {
	
	/**
	 * Countdown in the units of elapsed. The value -1 from reset, or any value at or below 0,
	 * means no countdown runs.
	 */
	private float delay;
	private Random random;
	private SoundEffect trigger;
	private ObjectType attackType;
	/**
	 * Selects the removal path in onArrive. Only ENEMY and TOWER differ from the default path.
	 */
	private Role role;
	
	public ProjectileBehavior() {
		super();
		random = new Random();
		this.reset();
		this.phase = PigState.THINK.ordinal();
	}

	@Override
	public final void update(float elapsed, Entity currentEntity) {
		// Nothing counts down or arrives while the renderer is paused.
		if (!GameRenderer.isPaused()) {
			Entity2 body = (Entity2)currentEntity;
			if(this.delay > 0) {
				this.delay = this.delay - elapsed;
				// The return keeps the life check below from calling onArrive a second time in the
				// same update. Example: a delay of 0.05 with elapsed 0.1 gives -0.05, so onArrive
				// runs once and update returns.
				if(this.delay <= 0) {
					this.onArrive(body);
					return;
				}
			}
			// This check also runs with no countdown set (delay -1), so an entity whose life
			// reaches 0 elsewhere still arrives.
			if(body.life <= 0) {
				this.onArrive(body);
			}
		}
	}
	
	public final void setDelay(float delay) {
		this.delay = delay;
	}

	public final void setRole(Role role) {
		this.role = role;
	}
	
	public final void setTrigger(SoundEffect trigger) {
		this.trigger = trigger;
	}
	
	public final void setAttackType(ObjectType attackType) {
		this.attackType = attackType;
	}

	@Override
	public final void reset() {
		this.delay = -1;
		this.trigger = null;
		this.attackType = ObjectType.INVALID;
		this.role = Role.INVALID;
	}
		
	private void onArrive(Entity2 p) {
		// Enemies are removed from game.enemies and everything else from game.actions.
		// game.actions also receives the spawned chests, mist and explosions.
		EntityManager manager = game.entityManager;
		ActionQueue spawner = game.actions;
		ActionQueue despawner = game.enemies;
		if(this.role == Role.ENEMY) {
			EnemyBehavior h = (EnemyBehavior)p.getComponent(EnemyBehavior.class);
			// A drop is tried only when the enemy's EnemyBehavior reports exactly 0 hp. The enemy
			// is removed either way.
			if(h != null && h.hp == 0) {
				Level level = game.level;
				// from a random tile on, try each tile once until one is free and not covered by a
				// tower; with none, nothing is left
				int cells = level.rows * level.columns;
				int start = this.random.nextInt(cells);
				for(int n = 0; n < cells; n++) {
					// Index start+n walks row by row and wraps around. With 4 rows and 5 columns
					// (20 cells) and start 18, n=3 gives index 21, so gridX = 21 % 5 = 1 and gridY
					// = 21 / 5 % 4 = 0.
					int gridY = (start + n) / level.columns % level.rows;
					int gridX = (start + n) % level.columns;
					if (level.isFree(gridX, gridY)) {
						float x = Geometry.cellToX(gridX);
						float y = Geometry.cellToY(gridY);
						EntityList list = game.entityManager.getTowers();
						boolean collide = false;
						// Only the first getTowerCount() entries of the tower list are checked,
						// and null entries are skipped.
						for(int i = 0, num = game.entityManager.getTowerCount(); i < num; i++) {
							Entity2 check = (Entity2)list.get(i);
							if(check != null) {
								// Geometry.overlaps compares the cell position with each tower's
								// position, width and height. The first hit rejects the tile.
								if(Geometry.overlaps(x, y, check.getPosition().x, check.getPosition().y, check.width, check.height)) {
									collide = true;
									break;
								}
							}
						}
						if(!collide) {
							float xs = Geometry.cellToX(gridX);
							float ys = Geometry.cellToY(gridY);
							// The drop type is picked uniformly from Balance.dropTypes. If
							// createChest returns null, no chest is queued, but the mist and the
							// tutorial step still happen.
							Entity2 chest = manager.createChest(xs, ys, Balance.dropTypes[this.random.nextInt(Balance.dropTypes.length)]);
							if(chest != null) {
								spawner.add(chest);
							}
							// The mist appears at the enemy's own position, not on the chest tile.
							Entity2 mist = manager.createMist(p.getPosition().x, p.getPosition().y);
							spawner.add(mist);
							Entity.game.tutorial.startStep(24);
							// Ends the tile search at the first usable tile, so one enemy drops at
							// most one chest here.
							break;
						}
					}
				}
			}
			if(despawner != null) {
				despawner.remove(p);
			}
		}
		else if(this.role == Role.TOWER) {
			// Tiers above 5 are counted in stats.specialCount, so removing one must lower that count.
			if(p.getLevel() > 5) {
				Entity.game.stats.specialCount--;
			}
			EntityList list = game.entityManager.getTowers();
			// The count and the list are lowered together, which keeps the count in step with the
			// entries that the chest search reads.
			game.entityManager.setTowerCount(game.entityManager.getTowerCount() - 1);
			list.remove(p, false);
			if(spawner != null) {
				spawner.remove(p);
			}
		}
		else {
			if(spawner != null) {
				// Removing a SNOW entity also stops game.snow.
				if(p.getKind() == EntityKind.SNOW) {
					Entity.game.snow.stop();
				}
				spawner.remove(p);
			}
		}
		// Whenever an attackType was set, an explosion spawns at the entity's last position,
		// whatever its role.
		if(this.attackType != ObjectType.INVALID && manager != null && spawner != null) {
			Entity2 effects = manager.createExplosion(this.attackType, p.getPosition().x, p.getPosition().y);
			spawner.add(effects);
		}
		if(this.trigger != null) {
			EventQueue events = game.events;
			if(events != null) {
				events.post(this.trigger);
			}
		}
		// MINEBOOM hits living enemies within 80 units at scale 0.45, and NUKEBOOM hits those
		// within 1200 at scale 0.15. TIMEPHASE has no range or isDead check: it hits every listed
		// enemy at scale 0.2 with a STUN value of 120.
		if(p.getKind() == EntityKind.MINEBOOM) {
			EntityList enemies = Entity.game.enemies.getList();
			Object[] array = enemies.toArray();
			int size = enemies.size();
			for(int i = 0; i < size; i++) {
				Entity2 enemy = (Entity2)array[i];
				if(!enemy.isDead() && Geometry.distance(p.getPosition().x, p.getPosition().y, enemy.getPosition().x, enemy.getPosition().y) < 80) {
					EnemyBehavior enemyHealth = (EnemyBehavior)enemy.getComponent(EnemyBehavior.class);
					if(enemyHealth != null) {
						// A true result counts as a kill: the enemy's value is added to the score
						// and kill() is called.
						if(enemyHealth.takeScaledDamage(0.45F, 0, StatusEffect.INVALID, DamageType.INVALID)) {
							Entity.game.stats.addScore(enemyHealth.value);
							enemy.kill();
						}
					}
				}
			}
		} else if(p.getKind() == EntityKind.NUKEBOOM) {
			EntityList enemies = Entity.game.enemies.getList();
			Object[] array = enemies.toArray();
			int size = enemies.size();
			for(int i = 0; i < size; i++) {
				Entity2 enemy = (Entity2)array[i];
				if(!enemy.isDead() && Geometry.distance(p.getPosition().x, p.getPosition().y, enemy.getPosition().x, enemy.getPosition().y) < 1200) {
					EnemyBehavior enemyHealth = (EnemyBehavior)enemy.getComponent(EnemyBehavior.class);
					if(enemyHealth != null) {
						if(enemyHealth.takeScaledDamage(0.15F, 0, StatusEffect.INVALID, DamageType.INVALID)) {
							Entity.game.stats.addScore(enemyHealth.value);
							enemy.kill();
						}
					}
				}
			}
		} else if(p.getKind() == EntityKind.TIMEPHASE) {
			EntityList enemies = Entity.game.enemies.getList();
			Object[] array = enemies.toArray();
			int size = enemies.size();
			for(int i = 0; i < size; i++) {
				Entity2 enemy = (Entity2)array[i];
				EnemyBehavior enemyHealth = (EnemyBehavior)enemy.getComponent(EnemyBehavior.class);
				if(enemyHealth != null) {
					if(enemyHealth.takeScaledDamage(0.2F, 120, StatusEffect.STUN, DamageType.INVALID)) {
						Entity.game.stats.addScore(enemyHealth.value);
						enemy.kill();
					}
				}
			}
		}
	}
}
