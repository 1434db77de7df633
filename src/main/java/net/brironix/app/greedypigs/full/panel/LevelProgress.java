/*
 * Stores which levels are unlocked and how many stars each has earned, for 2 worlds x 5 stages x 6
 * levels. load() reads both grids from the "level" SharedPreferences file, and setProgress and
 * setStars each update one cell and commit that one key at once. Progress 0 means locked and any
 * positive value means unlocked. Level 0_0_0 defaults to 2, and every other level defaults to 0
 * progress and 0 stars. updateUnlocks reads the world, mode and slot from GameRenderer and unlocks
 * levels of world 0 through setProgress.
 */
package net.brironix.app.greedypigs.full.panel;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.vending.billing.Myandroidmarketbilling;

import net.brironix.app.greedypigs.full.GP;
import net.brironix.app.greedypigs.full.GameConfig;
import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;

public final class LevelProgress extends Entity {

	public int[][][] levelProgress;
	private int[][][] levelStars;

	public LevelProgress() {
		load();
	}

	public final int getStars(int world, int stage, int level) {
		return levelStars[world][stage][level];
	}

	public final void updateUnlocks() {
		int level;
		// With limit 0, the test mode < limit fails for any non-negative mode, so clearing slot 5
		// unlocks nothing. With limit 4, modes 0 to 3 can open the next stage.
		int limit = Myandroidmarketbilling.d ? 4
				: 0;

		if (GameRenderer.currentWorld == 0) {
			// Level 5 is the last of a stage. Clearing it unlocks level 0 of the next stage, and
			// the mode < limit check keeps that stage index within 4.
			if (GameRenderer.slot == 5) {
				if (GameRenderer.mode < limit && GameRenderer.isLevelCleared()
						&& levelProgress[GameRenderer.currentWorld][GameRenderer.mode + 1][0] == 0) {
					setProgress(GameRenderer.currentWorld, GameRenderer.mode + 1, 0, 1);
				}
			} else {
				// Stars from all levels of the current
				// stage in world 0 are summed, and every level whose threshold that total meets is
				// unlocked.
				int count = 0;
				for (level = 0; level < 6; level++) {
					count += getStars(0, GameRenderer.mode, level);
				}
				for (level = 0; level < 6; level++) {
					// Example: stars 3, 2, 2, 0, 0, 0 sum to 7. Each level whose threshold for
					// this mode is 7 or less and whose progress is still 0 is set to 1, and levels
					// already at 1 or 2 are left as they are.
					if (count >= GameConfig.starThresholds[GameRenderer.mode][level]
							&& levelProgress[GameRenderer.currentWorld][GameRenderer.mode][level] == 0) {
						setProgress(GameRenderer.currentWorld, GameRenderer.mode, level, 1);
					}
				}
			}
		}
	}

	public final void setProgress(int world, int stage, int level, int state) {
		levelProgress[world][stage][level] = state;
		SharedPreferences.Editor level2 = GP.context.getSharedPreferences(
				"level", Context.MODE_PRIVATE).edit();
		// Keys look like "level0_1_0", the same pattern load() reads. commit() writes
		// synchronously before returning.
		level2.putInt("level" + world + "_" + stage + "_" + level, state);
		level2.commit();
	}

	@Override
	public final void load() {
		levelProgress = new int[2][5][6];
		levelStars = new int[2][5][6];
		SharedPreferences level = GP.context.getSharedPreferences(
				"level", Context.MODE_PRIVATE);
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 5; j++) {
				for (int k = 0; k < 6; k++) {
					if (i == 0 && j == 0 && k == 0) {
						levelProgress[i][j][k] = level.getInt("level" + i
								+ "_" + j + "_" + k, 2);
					} else {
						levelProgress[i][j][k] = level.getInt("level" + i
								+ "_" + j + "_" + k, 0);
					}
					levelStars[i][j][k] = level.getInt("levelstar" + i
							+ "_" + j + "_" + k, 0);
				}
			}
		}

		// Only world 0, stage 1, level 0 is checked here: if it has stars but progress 1, it is
		// raised to 2 and saved.
		if (levelStars[0][1][0] > 0 && levelProgress[0][1][0] == 1) {
			setProgress(0, 1, 0, 2);
		}
	}

	public final void setStars(int world, int stage, int level, int stars) {
		levelStars[world][stage][level] = stars;
		SharedPreferences.Editor level2 = GP.context.getSharedPreferences(
				"level", Context.MODE_PRIVATE).edit();
		level2.putInt("levelstar" + world + "_" + stage + "_" + level, stars);
		level2.commit();
	}

	public final boolean isUnlocked(int world, int stage, int level) {
		return levelProgress[world][stage][level] > 0;
	}

}
