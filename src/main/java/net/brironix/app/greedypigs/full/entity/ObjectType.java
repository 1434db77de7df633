/*
 * Lists effect kinds by name. OBJECT_COUNT has ordinal 6, one past CHESTBEAM, so any new constant
 * must go before it.
 */
package net.brironix.app.greedypigs.full.entity;

/**
 * Effect objects that EntityManager.createExplosion builds when a body ends. INVALID means no
 * effect. OBJECT_COUNT stays last: its ordinal is the number of real types.
 */
public enum ObjectType {
    INVALID,
    BULLETBOOM,
    MINEBOOM,
    NUKEBOOM,
    MASTERCALLDISPEAR,
    CHESTBEAM,
    OBJECT_COUNT
}
