package net.brironix.app.greedypigs.full;

/**
 * Stars needed to unlock each level, by [stage][level]: the star panel shows the stars earned in a
 * stage against its entry. It is GameConfig.starThresholds, which LevelProgress.updateUnlocks
 * compares with the stage's stars.
 */
public final class StarTable {
    public static final int[][] totals = GameConfig.starThresholds;

    private StarTable() {
    }
}
