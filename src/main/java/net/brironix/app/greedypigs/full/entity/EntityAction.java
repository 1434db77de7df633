/*
 * The order matters because Entity2.setAnimState takes an ordinal: 0 is IDLE, 1 ATTACK, 2 RESET.
 */
package net.brironix.app.greedypigs.full.entity;

/**
 * What a tower is doing: IDLE until a shot of it lands, which sets ATTACK; RESET when a player's
 * ability puts it back to its default look.
 */
public enum EntityAction {
    IDLE,
    ATTACK,
    RESET
}
