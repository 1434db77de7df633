/*
 * Supplies the shared statics and the empty update, reset and load hooks that ActionQueue, Entity2
 * and components override. phase defaults to 0, so entities that never set it keep the order they
 * were added in.
 */
package net.brironix.app.greedypigs.full.entity;

import net.brironix.app.greedypigs.full.GP;
import net.brironix.app.greedypigs.full.panel.CameraView;

/**
 * Base of everything that updates once per frame. The statics are shared by all entities: game is
 * the running GP registry, viewport the camera whose values the screens read, target the pig that
 * is selected (null when none is).
 */
public class Entity {
    public static GP game;
    public static CameraView viewport;
    public static Entity2 target;

    /** Update order inside an ActionQueue or an Entity2: lower phases run first. */
    public int phase;

    public void update(float dt, Entity parent) {
    }

    public void reset() {
    }

    public void load() {
    }
}
