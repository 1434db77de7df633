/*
 * Applies chest rewards to a pig that walks onto them and runs the timed boosts they grant. Each
 * unpaused update looks for the first living chest whose rectangle holds the pig's position. It
 * grants the reward named by that chest's BonusBehavior and empties the chest. Attack and speed
 * boosts then run on update counters that switch and hide one shared indicator animation. The last
 * collected reward decides which boost gets switched off.
 */
package net.brironix.app.greedypigs.full.pig;

import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.entity.EntityKind;
import net.brironix.app.greedypigs.full.entity.EntityList;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.util.Geometry;

public class ChestRewardBehavior extends Behavior {
	private UnitSpawner levelHandler;
	private Animation attackHandler;
	
	/**
	 * Both limits count update calls, not seconds. A counter starts at 1 on pickup and is bumped
	 * again in the same update, so a boost lasts about 1200 updates.
	 */
	private float attackLimit;
	private float speedLimit;
	/**
	 * Zero means no boost is running; a positive value counts updates since pickup.
	 */
	private int attackTimer;
	private int speedTimer;
	
	private boolean active;
	private boolean paused;
		
	private ChestRewardType rewardType;
	
	public ChestRewardBehavior() {
		super();
		attackLimit = 1200.0f;
		speedLimit = 1200.0f;
		reset();
	}
	
	public final void setAttackHandler(Animation _handler) { this.attackHandler = _handler; }
	public final void setLevelHandler(UnitSpawner _handler) { this.levelHandler = _handler; }
	
	@Override
	public final void update(float deltaT, Entity entity) {
		if (GameRenderer.isPaused()) return;
		
		Entity2 pig = (Entity2)entity;
		float x1 = pig.getPosition().x;
		float y1 = pig.getPosition().y;
		
		EntityList entl = Entity.game.entityManager.getEntities();
		Object[] ents = entl.toArray();
		int total = entl.size();
		
		for ( int i = 0; i < total; ++i ) {
			Entity2 chest = (Entity2)ents[i];
			if(chest.getKind() == EntityKind.CHEST && chest.life != 0) {
				float w = chest.width;
				float h = chest.height;
				
				// Only the pig's position point has to lie inside the chest rectangle, not the
				// pig's whole body.
				if(Geometry.contains(x1, y1, chest.getPosition().x, chest.getPosition().y, w, h)) {
					
					if(chest != null) {
						BonusBehavior behavior = (BonusBehavior)chest.getComponent(BonusBehavior.class);
						if(behavior != null) {
							BonusType bonus = behavior.getKind();
							
							if(bonus == BonusType.GOLD) {
								Entity.game.stats.addScore(15.0f);
								Entity.game.actions.add(Entity.game.entityManager.createCoinMine(chest.getPosition().x, chest.getPosition().y));
								Entity.game.controller.spawnValue(
									chest.getPosition().x,
									chest.getPosition().y,
									30
								);
								rewardType = ChestRewardType.GOLD;
								Entity.game.events.play(28);
							}
							else if(bonus == BonusType.ATTACK) {
								if(attackHandler != null) {
									attackHandler.setSequence(11);
									attackHandler.setVisible(true);
								}
								Entity.game.events.play(25);
								pig.setAttackBoost(true);
								// Picking up another attack chest while one is running restarts
								// the countdown from 1.
								attackTimer = 1;
								rewardType = ChestRewardType.ATTACK;
							}
							else if(bonus == BonusType.LEVEL) {
								// Without a spawner, nothing is built and neither the reward type
								// nor the sound changes. A pig at level 0 builds basic, 1 special
								// and 2 heavy; any other level builds nothing.
								if(levelHandler != null) {
									int level = pig.getLevel();
									if(level == 0) levelHandler.tryBuildBasic(pig, true);
									else if(level == 1) levelHandler.tryBuildSpecial(pig, true);
									else if(level == 2) levelHandler.tryBuildHeavy(pig, true);
									rewardType = ChestRewardType.LEVEL;
									Entity.game.events.play(27);
								}
							}
							else if(bonus == BonusType.SPEED) {
								if(attackHandler != null) {
									attackHandler.setSequence(12);
									attackHandler.setVisible(true);
								}
								Entity.game.events.play(26);
								pig.setSpeedBoost(true);
								speedTimer = 1;
								rewardType = ChestRewardType.SPEED;
							}
						}
					}
					
					// The chest is emptied even if it has no BonusBehavior. The break limits
					// collection to one chest per update.
					chest.life = 0;
					break;
				}
			}
		}
		
		if(attackTimer > 0) attackTimer++;
		if(speedTimer > 0) speedTimer++;
		
		// switch the indicator to its ending sequence shortly before the boost expires
		if((attackLimit - 100) < attackTimer && attackTimer < attackLimit) {
			if(attackHandler != null && attackHandler.isVisible()) {
				if(attackHandler.getSequence() == 11) attackHandler.setSequence(13);
			}
		}
		if((speedLimit - 100) < speedTimer && speedTimer < speedLimit) {
			if(attackHandler != null && attackHandler.isVisible()) {
				if(attackHandler.getSequence() == 12) attackHandler.setSequence(14);
			}		
		}
		
		// The boost is turned off once the limit is reached, but the counter only returns to 0
		// while the indicator is set and visible. Otherwise the counter keeps growing and the
		// boost is switched off every update.
		if(attackTimer >= attackLimit) {
			pig.setAttackBoost(false);
			if(attackHandler != null && attackHandler.isVisible()) {
				if(attackHandler.getSequence() == 11 || attackHandler.getSequence() == 13) {
					attackHandler.setVisible(false);
				}
				attackTimer = 0;
			}
		}
		if(speedTimer >= speedLimit) {
			pig.setSpeedBoost(false);
			if(attackHandler != null && attackHandler.isVisible()) {
				if(attackHandler.getSequence() == 12 || attackHandler.getSequence() == 14) {
					attackHandler.setVisible(false);
				}
				speedTimer = 0;
			}
		}
		
		// only the most recently collected boost stays active
		switch(rewardType) {
			case ATTACK:
				pig.setSpeedBoost(false);
				if(attackHandler != null && attackHandler.isVisible()) {
					if(attackHandler.getSequence() == 12 || attackHandler.getSequence() == 14) {
						attackHandler.setVisible(false);
					}
				}
				break;
			case SPEED:
				pig.setAttackBoost(false);
				if(attackHandler != null && attackHandler.isVisible()) {
					if(attackHandler.getSequence() == 11 || attackHandler.getSequence() == 13) {
						attackHandler.setVisible(false);
					}
				}
				break;
			
			default:
				break;
		}
	}
	
	/**
	 * Detaches both handlers, so they must be set again after a reset; the limits from the
	 * constructor are kept.
	 */
	@Override
	public final void reset() {
		attackTimer = 0;
		speedTimer = 0;
		
		levelHandler = null;
		attackHandler = null;
		
		rewardType = ChestRewardType.INVALD;
		
		active = false;
		paused = false;
	}
}
