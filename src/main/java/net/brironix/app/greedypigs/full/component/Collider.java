package net.brironix.app.greedypigs.full.component;

import net.brironix.app.greedypigs.full.pig.Behavior;

/**
 * A pooled component kind that EntityManager registers; nothing attaches or reads it, so it
 * holds no state of its own.
 */
public class Collider extends Behavior {
}
