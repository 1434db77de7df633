/*
 * A tag carried with a hit. The constants hold no data, so any per-kind behavior lives in the code
 * that reads them.
 */
package net.brironix.app.greedypigs.full.gameplay;

/**
 * What kind of shot dealt a hit: STONE is a pig's stone, HEROSTONE a hero's stone (each plays its
 * own hit sound), INVALID any other source.
 */
public enum DamageType {
    INVALID,
    STONE,
    HEROSTONE
}
