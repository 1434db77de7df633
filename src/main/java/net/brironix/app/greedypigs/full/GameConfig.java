/*
 * Fixed tables for the enemies and for unlocking levels. The enemy tables run in parallel: entry i
 * of each describes enemy type i. For example, type 7 has 2500 base hit points, steals 30 gold at
 * the gold tile, drops a coin worth 15 and pays 100 when killed. The shield table is per world;
 * type 2, for instance, carries a shield only in world 1. Level 0 of every stage needs no stars,
 * and stage 1's level 3 opens at 7 stars.
 */
package net.brironix.app.greedypigs.full;

/**
 * Fixed tables of the game. The per-enemy tables are indexed by enemy type 0..7 (data.EnemyType
 * ordinal); the level tables by stage 0..4 and level 0..5.
 */
public final class GameConfig {

    /** Animation group (sheet id) of each enemy type's main animation. */
    public static final int[] enemySheets = { 56, 57, 58, 59, 60, 61, 62, 63 };

    /** Base hit points; each enemy level adds half of it again. */
    public static final int[] hp = { 150, 100, 300, 250, 200, 450, 300, 2500 };

    /** Walking speed in world units per update. */
    public static final float[] speed = { 2.0f, 3.0f, 1.5f, 1.8f, 2.0f, 1.2f, 1.8f, 1.0f };

    /** Gold (player health) an enemy steals at the gold tile; its dropped coin is worth half. */
    public static final int[] price = { 5, 5, 8, 8, 8, 10, 10, 30 };

    /** Money paid for killing an enemy of the type. */
    public static final int[] reward = { 10, 12, 20, 18, 16, 30, 25, 100 };

    /** Whether the type carries a shield, per world (0, 1). EnemyBehavior reads world 0. */
    public static final boolean[][] shielded = {
            { false, false }, { false, false }, { false, true }, { true, true },
            { false, false }, { true, true }, { false, true }, { true, true } };

    /** Stars collected in a stage that unlock each of its levels. */
    public static final int[][] starThresholds = {
            { 0, 2, 4, 6, 9, 12 },
            { 0, 2, 4, 7, 10, 13 },
            { 0, 3, 5, 8, 11, 14 },
            { 0, 3, 6, 9, 12, 15 },
            { 0, 3, 6, 9, 12, 15 } };

    /**
     * The constructor is private, so the tables are only ever read statically and no instance is
     * made.
     */
    private GameConfig() {
    }
}
