/*
 * A callback with two methods and no arguments. Implementers learn only that a spawn or removal
 * happened, not which enemy.
 */
package net.brironix.app.greedypigs.full.events;

/**
 * Told by an enemy when it brings a new enemy into play and when it leaves play.
 */
public interface Listener {
    void onSpawned();

    void onRemoved();
}
