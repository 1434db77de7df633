/*
 * Keeps up to capacity spare objects in an EntityList and reuses them last-in, first-out. A new
 * object comes from the subclass's newObject only when none is kept.
 */
package net.brironix.app.greedypigs.full.entity;

/**
 * A pool of reusable objects. obtain hands out a kept object, or a new one from newObject when none
 * is kept; free takes one back, keeping at most capacity of them. Subclasses say how an object is
 * made, for instance {@code new ObjectPool(16) { protected Object newObject() { return new
 * Vector(); } }}.
 */
public abstract class ObjectPool {
    private final EntityList kept;
    private final int capacity;

    public ObjectPool(int capacity) {
        this.capacity = capacity;
        this.kept = new EntityList(capacity);
    }

    protected abstract Object newObject();

    public Object obtain() {
        int count = kept.size();
        if (count == 0) {
            return newObject();
        }
        // The most recently freed object is taken first, and removing the last index moves
        // nothing.
        Object object = kept.get(count - 1);
        kept.remove(count - 1);
        return object;
    }

    public void free(Object object) {
        // Null and anything past capacity are not kept. There is no duplicate check, so freeing
        // the same object twice keeps it twice.
        if (object != null && kept.size() < capacity) {
            kept.add(object);
        }
    }
}
