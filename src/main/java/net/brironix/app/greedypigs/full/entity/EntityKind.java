/*
 * Kinds are plain labels on Entity2. clear sets INVALID, and isHero and isDummy both test for
 * TOWER.
 */
package net.brironix.app.greedypigs.full.entity;

/**
 * What a game object is, for the code that looks objects up by kind. INVALID is the kind of an
 * object whose kind was never set (decorations, shots, plain effects).
 */
public enum EntityKind {
    INVALID,
    TOWER,
    ENEMY,
    MINE,
    CHEST,
    SNOW,
    NUKE,
    NUKEBOOM,
    MINEBOOM,
    TIMEPHASE,
    MASTERCALL,
    WARSTOM,
    DARKFIRE
}
