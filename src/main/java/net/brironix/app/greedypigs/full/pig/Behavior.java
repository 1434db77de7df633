/*
 * Base of the pig components: it adds only the pooled flag to Entity, while subclasses such as
 * Animation set phase and override update and reset.
 */
package net.brironix.app.greedypigs.full.pig;

import net.brironix.app.greedypigs.full.entity.Entity;

/**
 * A component of an Entity2. Its update gets the owning Entity2 as parent; phase (a PigState
 * ordinal) decides its place among the owner's components. pooled marks a component that its
 * object does not own alone; EntityManager.releaseEntity hands back only components without it.
 */
public class Behavior extends Entity {
    public boolean pooled;

    public Behavior() {
        super();
    }
}
