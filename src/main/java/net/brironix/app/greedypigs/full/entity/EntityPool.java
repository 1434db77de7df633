/*
 * Hands out and takes back Entity2 objects. Both directions clear the object, and every hand-out
 * draws a new id from one static counter.
 */
package net.brironix.app.greedypigs.full.entity;

/**
 * The pool of game objects that EntityManager builds from. Every object handed out is cleared and
 * carries a new id, so code that kept an id can tell a reused object from the one it aimed at.
 */
public final class EntityPool extends ObjectPool {
    /**
     * The counter is static, so ids keep counting across every EntityPool and every hand-out. The
     * first id is 1.
     */
    private static int nextId = 1;

    /** manager is the factory that fills the objects this pool hands out. */
    public EntityPool(EntityManager manager) {
        // Up to 384 released objects are kept. Further releases are dropped by ObjectPool.free.
        super(384);
    }

    @Override
    protected Object newObject() {
        return new Entity2();
    }

    @Override
    public Object obtain() {
        Entity2 entity = (Entity2) super.obtain();
        // A brand-new object is cleared too, but the component list is not emptied by this.
        entity.clear();
        entity.setId(nextId++);
        return entity;
    }

    public void release(Entity2 entity) {
        // Clearing before free means a kept object holds no stats.
        entity.clear();
        free(entity);
    }
}
