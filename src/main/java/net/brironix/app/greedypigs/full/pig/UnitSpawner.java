/*
 * Runs the upgrade flow for pig towers. update is called each tick and raises a tower's
 * upgrade-ready flag once its energy reaches the threshold for its type and level. The three
 * tryBuild methods perform the upgrade itself: each reads the tower's level, its energy and the
 * global score into locals, picks the stat block for the current level, and charges energy and
 * score unless the build is a freebie. Only then does it write everything back, raise the level by
 * one and clear the ready flag. Building level 6 claims a slot of the shared special limit and
 * removes the ready flag from other level-5 towers.
 */
package net.brironix.app.greedypigs.full.pig;

import net.brironix.app.greedypigs.full.gameplay.Balance;
import net.brironix.app.greedypigs.full.entity.ActionQueue;
import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.entity.EntityList;
import net.brironix.app.greedypigs.full.entity.EntityManager;

public class UnitSpawner extends Behavior
{
	/**
	 * Set to the new level number (1 through 6) on every successful build. reset() nulls it, so
	 * the setter must be called again before the next build.
	 */
	private Animation energyMeter;
	/**
	 * Touched only by builds to level 3 and level 6, which set both its first frame and its
	 * current frame. The other levels leave it as it is.
	 */
	private Animation timerBar;
	/**
	 * Basic and heavy builds set its speed from the fire delay. Special builds set its frame to
	 * the new level number instead.
	 */
	private Animation angleGauge;
	
	public UnitSpawner()
	{
		super();
		reset();
		// reset() does not touch phase, so the starting phase is set here, after the animations
		// are cleared.
		phase = PigState.THINK.ordinal();
	}
	
	@Override
	public final void reset()
	{
		// reset() clears only the three animation references. The pig's stats and level are left
		// unchanged.
		energyMeter = null;
		timerBar = null;
		angleGauge = null;
	}

	public final void setEnergyMeter(Animation anEnergyMeter) { energyMeter = anEnergyMeter; }
	public final Animation getEnergyMeter() { return energyMeter; }
	
	public final void setTimerBar(Animation aTimerBar) { timerBar = aTimerBar; }
	public final Animation getTimerBar() { return timerBar; }
	
	public final void setAngleGauge(Animation anAngleGauge) { angleGauge = anAngleGauge; }
	public final Animation getAngleGauge() { return angleGauge; }
	
	@Override
	public final void update(float elapsedTime, Entity context)
	{
		// The cast requires every context passed in to be an Entity2; any other Entity throws
		// ClassCastException.
		Entity2 pig = (Entity2)context;
		
		// Mark the pig as ready to upgrade once it has gathered enough energy for its next level
		switch (pig.getType())
		{
		// The type 0 thresholds are the same energy costs tryBuildBasic charges (200, 300, 450,
		// 650, 850, 1000). The flag therefore rises when the energy part of that build would pass,
		// while the score part is not checked here.
		case 0:
			if (pig.getLevel() == 0)
			{
				if (pig.getEnergy() >= 200)
				{
					pig.setUpgradeReady(true);
					// The comparison is strict. With a cost of 120 and a score of exactly 120 the
					// tutorial step does not start, although the flag is already set.
					if (Entity.game.stats.getScore() > Balance.getUpgradeCost(pig.getType(), pig.getLevel()))
					{
						Entity.game.tutorial.startPigStep(pig);
					}
				}
			}
			else if (pig.getLevel() == 1)
			{
				if (pig.getEnergy() >= 300)
				{
					pig.setUpgradeReady(true);
				}
			}
			else if (pig.getLevel() == 2)
			{
				if (pig.getEnergy() >= 450)
				{
					pig.setUpgradeReady(true);
				}
			}
			else if (pig.getLevel() == 3)
			{
				if (pig.getEnergy() >= 650)
				{
					pig.setUpgradeReady(true);
				}
			}
			else if (pig.getLevel() == 4)
			{
				if (pig.getEnergy() >= 850)
				{
					pig.setUpgradeReady(true);
				}
			}
			else if (pig.getLevel() == 5)
			{
				// A level-5 tower becomes ready only while a special slot remains. This is also
				// how a tower cleared by clearOtherSpecial gets its flag back, if the limit still
				// allows another special.
				if (Entity.game.stats.specialCount < Entity.game.stats.specialLimit && pig.getEnergy() >= 1000)
				{
					pig.setUpgradeReady(true);
				}
			}
			break;
		
		// Type 2 uses the energy costs of tryBuildHeavy, from 180 up to 950.
		case 2:
			if (pig.getLevel() == 0)
			{
				if (pig.getEnergy() >= 180)
				{
					pig.setUpgradeReady(true);
				}
			}
			else if (pig.getLevel() == 1)
			{
				if (pig.getEnergy() >= 280)
				{
					pig.setUpgradeReady(true);
				}
			}
			else if (pig.getLevel() == 2)
			{
				if (pig.getEnergy() >= 420)
				{
					pig.setUpgradeReady(true);
				}
			}
			else if (pig.getLevel() == 3)
			{
				if (pig.getEnergy() >= 620)
				{
					pig.setUpgradeReady(true);
				}
			}
			else if (pig.getLevel() == 4)
			{
				if (pig.getEnergy() >= 820)
				{
					pig.setUpgradeReady(true);
				}
			}
			else if (pig.getLevel() == 5)
			{
				if (Entity.game.stats.specialCount < Entity.game.stats.specialLimit && pig.getEnergy() >= 950)
				{
					pig.setUpgradeReady(true);
				}
			}
			break;
			
		// Type 1 uses the energy costs of tryBuildSpecial, from 300 up to 1200.
		case 1:
			if (pig.getLevel() == 0)
			{
				if (pig.getEnergy() >= 300)
				{
					pig.setUpgradeReady(true);
				}
			}
			else if (pig.getLevel() == 1)
			{
				if (pig.getEnergy() >= 400)
				{
					pig.setUpgradeReady(true);
				}
			}
			else if (pig.getLevel() == 2)
			{
				if (pig.getEnergy() >= 550)
				{
					pig.setUpgradeReady(true);
				}
			}
			else if (pig.getLevel() == 3)
			{
				if (pig.getEnergy() >= 750)
				{
					pig.setUpgradeReady(true);
				}
			}
			else if (pig.getLevel() == 4)
			{
				if (pig.getEnergy() >= 950)
				{
					pig.setUpgradeReady(true);
				}
			}
			else if (pig.getLevel() == 5)
			{
				if (Entity.game.stats.specialCount < Entity.game.stats.specialLimit && pig.getEnergy() >= 1200)
				{
					pig.setUpgradeReady(true);
				}
			}
			break;
		
		// Other types and levels above 5 never get the flag. Nothing in update clears the flag
		// either, so once set it stays until a build resets it.
		default:
			break;
		}
	}
	
	/**
	 * Called right after specialCount is incremented, so every other tower still at level 5 loses
	 * its ready flag. The next update raises the flag again only if specialCount is still below
	 * specialLimit. The upgrading pig is skipped by reference, and towers at other levels are left
	 * alone.
	 */
	private static void clearOtherSpecial(Entity2 pig)
	{
		EntityList entity = game.entityManager.getTowers();
		Object[] array = entity.toArray();
		int size = entity.size();
		Entity2 tower;
		// Only the first size() slots of the item array are read, and each one is cast to
		// Entity2.
		for (int i = 0; i < size; i++)
		{
			tower = (Entity2)array[i];
			if (tower != pig && tower.getLevel() == 5)
			{
				tower.setUpgradeReady(false);
			}
		}
	}
	
	/**
	 * Upgrades a tower one level along the basic stat table. With freebie true the stats are
	 * applied with no energy or score check and no charge. Otherwise both the energy and the score
	 * cost for the level must be met, and both are subtracted. Returns false and changes nothing
	 * when the level is outside 0 to 5, when the costs are not met, or when a level-5 tower meets
	 * a full special limit.
	 */
	public final boolean tryBuildBasic(Entity2 pig, boolean freebie)
	{
		boolean buildStatus = false;
		int level = pig.getLevel();
		// balance and energy are working copies. Nothing is stored on the pig or in stats until
		// buildStatus is true.
		float balance = Entity.game.stats.getScore();
		int energy = pig.getEnergy();
		
		// Checked first, so a level-5 tower cannot take another special slot once specialCount
		// reaches specialLimit, even as a freebie.
		if (level == 5 && Entity.game.stats.specialCount >= Entity.game.stats.specialLimit)
		{
			// NOOP
		}
		else if (level == 0)
		{
			if (freebie)
			{
				pig.setPower(240);
				pig.setRange(105);
				pig.setFireDelay(13);
				pig.setSplashRadius(4.0f);
				energyMeter.setFrame(1);
				// Playback speed scales with the fire delay. Here 13 / 180 gives about 0.072,
				// falling to 8 / 180, about 0.044, at the top level.
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				buildStatus = true;
			}
			else if (energy >= 200 && balance >= 120)
			{
				pig.setPower(240);
				pig.setRange(105);
				pig.setFireDelay(13);
				pig.setSplashRadius(4.0f);
				energy -= 200;
				energyMeter.setFrame(1);
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				balance -= 120;
				buildStatus = true;
			}
		}
		else if (level == 1)
		{
			if (freebie)
			{
				pig.setPower(340);
				pig.setRange(110);
				pig.setFireDelay(12);
				pig.setSplashRadius(4.0f);
				energyMeter.setFrame(2);
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				buildStatus = true;
			}
			else if (energy >= 300 && balance >= 200)
			{
				pig.setPower(340);
				pig.setRange(110);
				pig.setFireDelay(12);
				pig.setSplashRadius(4.0f);
				energy -= 300;
				energyMeter.setFrame(2);
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				balance -= 200;
				buildStatus = true;
			}
		}
		else if (level == 2)
		{
			if (freebie)
			{
				pig.setPower(480);
				pig.setRange(115);
				pig.setFireDelay(11);
				pig.setSplashRadius(6.0f);
				energyMeter.setFrame(3);
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				// The timer bar's first frame becomes 24 at this level, and the current frame is
				// set to match it.
				timerBar.setFirstFrame(24); timerBar.setFrame(24);
				buildStatus = true;
			}
			else if (energy >= 450 && balance >= 300)
			{
				pig.setPower(480);
				pig.setRange(115);
				pig.setFireDelay(11);
				pig.setSplashRadius(6.0f);
				energy -= 450;
				energyMeter.setFrame(3);
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				timerBar.setFirstFrame(24); timerBar.setFrame(24);
				balance -= 300;
				buildStatus = true;
			}
		}
		else if (level == 3)
		{
			if (freebie)
			{
				pig.setPower(620);
				pig.setRange(120);
				pig.setFireDelay(10);
				pig.setSplashRadius(6.0f);
				energyMeter.setFrame(4);
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				buildStatus = true;
			}
			else if (energy >= 650 && balance >= 420)
			{
				pig.setPower(620);
				pig.setRange(120);
				pig.setFireDelay(10);
				pig.setSplashRadius(6.0f);
				energy -= 650;
				energyMeter.setFrame(4);
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				balance -= 420;
				buildStatus = true;
			}
		}
		else if (level == 4 && (freebie || energy >= 850 && balance >= 540))
		{
			if (freebie)
			{
				pig.setPower(760);
				pig.setRange(125);
				pig.setFireDelay(9);
				pig.setSplashRadius(6.0f);
				energyMeter.setFrame(5);
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				buildStatus = true;
			}
			else if (energy >= 850 && balance >= 540)
			{
				pig.setPower(760);
				pig.setRange(125);
				pig.setFireDelay(9);
				pig.setSplashRadius(6.0f);
				energy -= 850;
				energyMeter.setFrame(5);
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				balance -= 540;
				buildStatus = true;
			}
		}
		else if (level == 5)
		{
			if (freebie)
			{
				pig.setPower(900);
				pig.setRange(150);
				pig.setFireDelay(8);
				pig.setSplashRadius(8.0f);
				energyMeter.setFrame(6);
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				timerBar.setFirstFrame(18); timerBar.setFrame(24);
				// Claims a special slot before the commit below. The count is shared by all three
				// build methods.
				Entity.game.stats.specialCount++;
				clearOtherSpecial(pig);
				buildStatus = true;
			}
			else if (energy >= 1000 && balance >= 600)
			{
				pig.setPower(900);
				pig.setRange(150);
				pig.setFireDelay(8);
				pig.setSplashRadius(8.0f);
				energy -= 1000;
				energyMeter.setFrame(6);
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				timerBar.setFirstFrame(18); timerBar.setFrame(24);
				Entity.game.stats.specialCount++;
				clearOtherSpecial(pig);
				balance -= 600;
				buildStatus = true;
			}
		}
				
		// Commit step: energy and score are written back and the level rises by one, for example
		// from 2 to 3. The ready flag is cleared, so update must raise it again at the new level's
		// threshold. refresh() runs last, after every field has been set.
		if (buildStatus)
		{
			// Update views
			EntityManager dictionary = game.entityManager;
			ActionQueue aq = game.actions;
			// The cannon view is queued only when both game.entityManager and game.actions exist. The
			// stat changes still commit without them.
			if (dictionary != null && aq != null) aq.add(dictionary.createCannon(pig.getPosition().x, pig.getPosition().y));
			pig.setEnergy(energy);
			Entity.game.stats.setScore(balance);
			pig.setLevel(++level);
			pig.setUpgradeReady(false);
			pig.refresh();
		}
		
		return buildStatus;
	}
	
	/**
	 * Same flow as tryBuildBasic with the heavy table. It sets a slow factor in place of a splash
	 * radius, and its costs run from 180 energy and 130 score at level 0 to 950 and 620 at level
	 * 5.
	 */
	public final boolean tryBuildHeavy(Entity2 pig, boolean freebie)
	{
		boolean buildStatus = false;
		int level = pig.getLevel();
		float balance = Entity.game.stats.getScore();
		int energy = pig.getEnergy();
		
		if (level == 5 && Entity.game.stats.specialCount >= Entity.game.stats.specialLimit)
		{
			// NOOP
		}
		else if (level == 0)
		{
			if (freebie)
			{
				pig.setPower(380);
				pig.setRange(140);
				pig.setFireDelay(11);
				pig.setSlowFactor(0.4f);
				energyMeter.setFrame(1);
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				buildStatus = true;
			}
			else if (energy >= 180 && balance >= 130)
			{
				pig.setPower(380);
				pig.setRange(140);
				pig.setFireDelay(11);
				pig.setSlowFactor(0.4f);
				energy -= 180;
				energyMeter.setFrame(1);
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				balance -= 130;
				buildStatus = true;
			}
		}
		else if (level == 1)
		{
			if (freebie)
			{
				pig.setPower(540);
				pig.setRange(150);
				pig.setFireDelay(10);
				pig.setSlowFactor(0.4f);
				energyMeter.setFrame(2);
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				buildStatus = true;
			}
			else if (energy >= 280 && balance >= 210)
			{
				pig.setPower(540);
				pig.setRange(150);
				pig.setFireDelay(10);
				pig.setSlowFactor(0.4f);
				energy -= 280;
				energyMeter.setFrame(2);
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				balance -= 210;
				buildStatus = true;
			}
		}
		else if (level == 2)
		{
			if (freebie)
			{
				pig.setPower(720);
				pig.setRange(160);
				pig.setFireDelay(9);
				pig.setSlowFactor(0.7f);
				energyMeter.setFrame(3);
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				// The first frame is 26 here, against 24 in the basic table, while the current
				// frame is still set to 24.
				timerBar.setFirstFrame(26); timerBar.setFrame(24);
				buildStatus = true;
			}
			else if (energy >= 420 && balance >= 320)
			{
				pig.setPower(720);
				pig.setRange(160);
				pig.setFireDelay(9);
				pig.setSlowFactor(0.7f);
				energy -= 420;
				energyMeter.setFrame(3);
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				timerBar.setFirstFrame(26); timerBar.setFrame(24);
				balance -= 320;
				buildStatus = true;
			}
		}
		else if (level == 3)
		{
			if (freebie)
			{
				pig.setPower(900);
				pig.setRange(170);
				pig.setFireDelay(8);
				pig.setSlowFactor(0.7f);
				energyMeter.setFrame(4);
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				buildStatus = true;
			}
			else if (energy >= 620 && balance >= 440)
			{
				pig.setPower(900);
				pig.setRange(170);
				pig.setFireDelay(8);
				pig.setSlowFactor(0.7f);
				energy -= 620;
				energyMeter.setFrame(4);
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				balance -= 440;
				buildStatus = true;
			}
		}
		else if (level == 4)
		{
			if (freebie)
			{
				pig.setPower(1080);
				pig.setRange(180);
				pig.setFireDelay(7);
				pig.setSlowFactor(0.7f);
				energyMeter.setFrame(5);
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				buildStatus = true;
			}
			else if (energy >= 820 && balance >= 560)
			{
				pig.setPower(1080);
				pig.setRange(180);
				pig.setFireDelay(7);
				pig.setSlowFactor(0.7f);
				energy -= 820;
				energyMeter.setFrame(5);
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				balance -= 560;
				buildStatus = true;
			}
		}
		else if (level == 5)
		{
			if (freebie)
			{
				pig.setPower(900);
				pig.setRange(180);
				pig.setFireDelay(12);
				pig.setSlowFactor(0.75f);
				energyMeter.setFrame(6);
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				// The first frame is 20, against 18 for basic and 19 for special; the current
				// frame is 24 in all three tables.
				timerBar.setFirstFrame(20); timerBar.setFrame(24);
				Entity.game.stats.specialCount++;
				clearOtherSpecial(pig);
				buildStatus = true;
			}
			else if (energy >= 950 && balance >= 620)
			{
				pig.setPower(900);
				pig.setRange(180);
				pig.setFireDelay(12);
				pig.setSlowFactor(0.75f);
				energy -= 950;
				energyMeter.setFrame(6);
				angleGauge.setSpeed((float)pig.getFireDelay() / 180.0f);
				timerBar.setFirstFrame(20); timerBar.setFrame(24);
				Entity.game.stats.specialCount++;
				clearOtherSpecial(pig);
				balance -= 620;
				buildStatus = true;
			}
		}
					
		// Same commit as in tryBuildBasic. On failure nothing has been written, so the tower and
		// the score are unchanged.
		if (buildStatus)
		{
			// Update views
			EntityManager dictionary = game.entityManager;
			ActionQueue aq = game.actions;
			if (dictionary != null && aq != null) aq.add(dictionary.createCannon(pig.getPosition().x, pig.getPosition().y));
			pig.setEnergy(energy);
			Entity.game.stats.setScore(balance);
			pig.setLevel(++level);
			pig.setUpgradeReady(false);
			pig.refresh();
		}

		return buildStatus;
	}
	
	/**
	 * Special-table variant: it sets an effect duration, and it sets the angle gauge frame to the
	 * new level number (1 to 6) rather than a speed. Costs run from 300 energy and 110 score at
	 * level 0 to 1200 and 580 at level 5.
	 */
	public final boolean tryBuildSpecial(Entity2 pig, boolean freebie)
	{
		boolean buildStatus = false;
		int level = pig.getLevel();
		float balance = Entity.game.stats.getScore();
		int energy = pig.getEnergy();
	
		if (level == 5 && Entity.game.stats.specialCount >= Entity.game.stats.specialLimit)
		{
			// NOOP
		}
		else if (level == 0)
		{
			if (freebie)
			{
				pig.setPower(180);
				pig.setRange(170);
				pig.setEffectDuration(40);
				pig.setFireDelay(9);
				energyMeter.setFrame(1);
				angleGauge.setFrame(1);
				buildStatus = true;
			}
			else if (energy >= 300 && balance >= 110)
			{
				pig.setPower(180);
				pig.setRange(170);
				pig.setEffectDuration(40);
				pig.setFireDelay(9);
				energy -= 300;
				energyMeter.setFrame(1);
				angleGauge.setFrame(1);
				balance -= 110;
				buildStatus = true;
			}
		}
		else if (level == 1)
		{
			if (freebie)
			{
				pig.setPower(270);
				pig.setRange(180);
				pig.setEffectDuration(40);
				pig.setFireDelay(9);
				energyMeter.setFrame(2);
				angleGauge.setFrame(2);
				buildStatus = true;
			}
			else if (energy >= 400 && balance >= 190)
			{
				pig.setPower(270);
				pig.setRange(180);
				pig.setEffectDuration(40);
				pig.setFireDelay(9);
				energy -= 400;
				energyMeter.setFrame(2);
				angleGauge.setFrame(2);
				balance -= 190;
				buildStatus = true;
			}
		}
		else if (level == 2 && (freebie || energy >= 550 && balance >= 280))
		{
			if (freebie)
			{
				pig.setPower(380);
				pig.setRange(190);
				pig.setEffectDuration(50);
				pig.setFireDelay(7);
				energyMeter.setFrame(3);
				angleGauge.setFrame(3);
				// Unlike the other tables, this level's branches do not set buildStatus
				// themselves; it is set just after them.
				timerBar.setFirstFrame(25); timerBar.setFrame(24);
			}
			else if (energy >= 550 && balance >= 280)
			{
				pig.setPower(380);
				pig.setRange(190);
				pig.setEffectDuration(50);
				pig.setFireDelay(7);
				energy -= 550;
				balance -= 280;
				energyMeter.setFrame(3);
				angleGauge.setFrame(3);
				timerBar.setFirstFrame(25); timerBar.setFrame(24);
			}
			buildStatus = true;
		}
		else if (level == 3)
		{
			if (freebie)
			{
				pig.setPower(490);
				pig.setRange(200);
				pig.setEffectDuration(50);
				pig.setFireDelay(7);
				energyMeter.setFrame(4);
				angleGauge.setFrame(4);
				buildStatus = true;
			}
			else if (energy >= 750 && balance >= 400)
			{
				pig.setPower(490);
				pig.setRange(200);
				pig.setEffectDuration(50);
				pig.setFireDelay(7);
				energy -= 750;
				energyMeter.setFrame(4);
				angleGauge.setFrame(4);
				balance -= 400;
				buildStatus = true;
			}
		}
		else if (level == 4)
		{
			if (freebie)
			{
				pig.setPower(600);
				pig.setRange(210);
				pig.setEffectDuration(50);
				pig.setFireDelay(7);
				energyMeter.setFrame(5);
				angleGauge.setFrame(5);
				buildStatus = true;
			}
			else if (energy >= 950 && balance >= 520)
			{
				pig.setPower(600);
				pig.setRange(210);
				pig.setEffectDuration(50);
				pig.setFireDelay(7);
				energy -= 950;
				energyMeter.setFrame(5);
				angleGauge.setFrame(5);
				balance -= 520;
				buildStatus = true;
			}
		}
		else if (level == 5)
		{
			if (freebie)
			{
				pig.setPower(750);
				pig.setRange(220);
				pig.setEffectDuration(60);
				pig.setFireDelay(6);
				energyMeter.setFrame(6);
				angleGauge.setFrame(6);
				timerBar.setFirstFrame(19); timerBar.setFrame(24);
				// As in the other tables, reaching the sixth level takes a special slot and clears
				// the ready flag of other level-5 towers.
				Entity.game.stats.specialCount++;
				clearOtherSpecial(pig);
				buildStatus = true;
			}
			else if (energy >= 1200 && balance >= 580)
			{
				pig.setPower(750);
				pig.setRange(220);
				pig.setEffectDuration(60);
				pig.setFireDelay(6);
				energy -= 1200;
				energyMeter.setFrame(6);
				angleGauge.setFrame(6);
				timerBar.setFirstFrame(19); timerBar.setFrame(24);
				Entity.game.stats.specialCount++;
				clearOtherSpecial(pig);
				balance -= 580;
				buildStatus = true;
			}
		}
		
		// Same commit as the other build methods. The new level's ready flag must be earned again
		// through update before the next paid build.
		if (buildStatus)
		{
			// Update views
			EntityManager dictionary = game.entityManager;
			ActionQueue aq = game.actions;
			if (dictionary != null && aq != null) aq.add(dictionary.createCannon(pig.getPosition().x, pig.getPosition().y));
			pig.setEnergy(energy);
			Entity.game.stats.setScore(balance);
			pig.setLevel(++level);
			pig.setUpgradeReady(false);
			pig.refresh();
		}
		
		return buildStatus;
	}	
}
