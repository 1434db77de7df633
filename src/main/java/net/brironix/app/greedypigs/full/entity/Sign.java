/*
 * Pairs a class with a pool size. Both fields are final, so a row cannot change after it is built.
 */
package net.brironix.app.greedypigs.full.entity;

/**
 * One row of EntityManager's component table: a pooled component class and how many of its
 * instances the pool keeps.
 */
public final class Sign {
    public final Class<?> type;
    public final int capacity;

    /** manager is the factory whose table this row belongs to. */
    public Sign(EntityManager manager, Class<?> type, int capacity) {
        this.type = type;
        this.capacity = capacity;
    }
}
