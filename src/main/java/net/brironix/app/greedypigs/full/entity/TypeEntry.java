/*
 * Wraps an ObjectPool whose new objects are made by reflection from the entry's current type.
 */
package net.brironix.app.greedypigs.full.entity;

/**
 * The pool of one component class. create hands out a kept instance or makes a new one with the
 * class's no-argument constructor; recycle takes an instance back. type may be overwritten on a
 * probe entry that is only used for lookups.
 */
public final class TypeEntry {
    /**
     * Mutable because a single probe entry can be pointed at any class and then searched for with
     * ComponentFactory's order.
     */
    public Class<?> type;
    private final ObjectPool pool;

    public TypeEntry(Class<?> type, int capacity) {
        this.type = type;
        this.pool = new ObjectPool(capacity) {
            @Override
            protected Object newObject() {
                try {
                    // type is read on every call, so the pool builds whatever class type holds at
                    // that moment. A class without an accessible no-argument constructor ends in
                    // IllegalStateException.
                    return TypeEntry.this.type.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("cannot create " + TypeEntry.this.type, ex);
                }
            }
        };
    }

    public Object create() {
        return pool.obtain();
    }

    public void recycle(Object object) {
        // The pool keeps at most capacity instances, and any beyond that are dropped.
        pool.free(object);
    }
}
