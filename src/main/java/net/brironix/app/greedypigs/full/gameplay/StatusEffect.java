/*
 * A tag carried with a hit. The constants hold no data, so the freezing, holding and slowing are
 * done by the code that reads them.
 */
package net.brironix.app.greedypigs.full.gameplay;

/**
 * Extra effect a hit puts on an enemy: ICE freezes it, HARDSTRAIGHT and STUN hold it in place,
 * MINESPEED slows it; INVALID adds nothing.
 */
public enum StatusEffect {
    INVALID,
    ICE,
    HARDSTRAIGHT,
    STUN,
    MINESPEED
}
