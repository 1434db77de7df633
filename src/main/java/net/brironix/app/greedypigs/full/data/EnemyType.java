/*
 * Lists the enemy types in a fixed order. The ordinal is the index into the type tables, so
 * reordering or inserting constants shifts every index.
 */
package net.brironix.app.greedypigs.full.data;

/**
 * The eight enemy types; the ordinal is the type index (0..7) that the GameConfig tables and
 * EnemyBehavior use. RUNNER speeds up when hurt, REVIVER comes back once, RAGER turns
 * invulnerable for a moment when hurt, BOSS spawns copies.
 */
public enum EnemyType {
    SMALL,
    RUNNER,
    STRONG,
    SHIELDED,
    REVIVER,
    HEAVY,
    RAGER,
    BOSS
}
