/*
 * Keeps entities in phase order and runs each of them once per update. Calls to add and remove
 * only collect requests in two pending lists. finish applies those requests at the start of each
 * update, so changes made while the list is being walked show up on the next frame. Entity2 builds
 * its component list on this class, and the entity pools take back what finish removes.
 */
package net.brironix.app.greedypigs.full.entity;

import java.util.Comparator;

/**
 * A list of entities that is updated once per frame in order of their phase. add and remove are
 * held back and take effect at the start of the next update (or at finish), so the list never
 * changes while it is being walked. An Entity2 removed from a queue is handed back to the entity
 * pools.
 */
public class ActionQueue extends Entity {
    /**
     * Orders entities by phase alone, ascending. finish uses only its strict "greater than"
     * result, so entities with equal phases never swap places.
     */
    private static final Comparator<Object> BY_PHASE = new Comparator<Object>() {
        @Override
        public int compare(Object a, Object b) {
            return Integer.compare(((Entity) a).phase, ((Entity) b).phase);
        }
    };

    /**
     * The list that update walks. Only finish changes it, apart from clearQueue.
     */
    private final EntityList entities;
    private final EntityList pendingAdds;
    private final EntityList pendingRemovals;

    public ActionQueue() {
        entities = new EntityList(64);
        pendingAdds = new EntityList(32);
        pendingRemovals = new EntityList(32);
    }

    /**
     * Null is ignored. Duplicates are not checked, so an entity added twice before finish is
     * inserted twice.
     */
    public final void add(Entity entity) {
        if (entity != null) {
            pendingAdds.add(entity);
        }
    }

    public final void remove(Entity entity) {
        if (entity != null) {
            pendingRemovals.add(entity);
        }
    }

    /**
     * Applies the held-back removals and additions. Each new entity goes after the last one of the
     * same or a lower phase, so equal phases keep the order they were added in.
     */
    public final void finish() {
        int removals = pendingRemovals.size();
        if (removals > 0) {
            Object[] gone = pendingRemovals.toArray();
            for (int i = 0; i < removals; i++) {
                Entity entity = (Entity) gone[i];
                // true makes the match by identity. Removing an entity that is in neither list
                // does nothing, and nothing is released.
                boolean removed = entities.remove(entity, true);
                // A pending add of the same entity is dropped as well.
                removed |= pendingAdds.remove(entity, true);
                // Only an Entity2 that was actually found goes back to the pool, and only once the
                // game registry and its entityManager exist.
                if (removed && entity instanceof Entity2 && game != null && game.entityManager != null) {
                    game.entityManager.releaseEntity((Entity2) entity);
                }
            }
            pendingRemovals.clear();
        }
        int adds = pendingAdds.size();
        if (adds > 0) {
            Object[] added = pendingAdds.toArray();
            for (int i = 0; i < adds; i++) {
                Entity entity = (Entity) added[i];
                // Insertion step. The entity is appended, then shifted left past every entry with
                // a higher phase. Example: phases [0,2,5] plus a new 2. The new entry starts at
                // index 3, moves past the 5 and stops after the old 2, giving [0,2,2,5].
                entities.add(entity);
                // The array is fetched after add, because add may have replaced it with a larger
                // one.
                Object[] items = entities.toArray();
                int at = entities.size() - 1;
                while (at > 0 && BY_PHASE.compare(items[at - 1], entity) > 0) {
                    items[at] = items[at - 1];
                    at--;
                }
                items[at] = entity;
            }
            pendingAdds.clear();
        }
    }

    /** Runs every entity once, in phase order, with this queue as the parent. */
    @Override
    public void update(float dt, Entity parent) {
        // Pending changes land before the walk. An add or remove made during this walk only
        // collects a request and takes effect next update.
        finish();
        Object[] items = entities.toArray();
        // count is read once, so the walk covers exactly the entries present after finish.
        int count = entities.size();
        for (int i = 0; i < count; i++) {
            ((Entity) items[i]).update(dt, this);
        }
    }

    /** The live list of current entities (not the pending ones). */
    public final EntityList getList() {
        return entities;
    }

    /** Drops every entity, current and pending, without handing any back to the pools. */
    public final void clearQueue() {
        entities.clear();
        pendingAdds.clear();
        pendingRemovals.clear();
    }
}
