/*
 * Implements a growable array list with an optional comparator. Lookups match by comparator
 * equality or by identity. A sorted flag, set by setSorted and cleared by every add, chooses
 * between binary and linear search. toArray exposes the backing array itself so callers can walk
 * it without copying; ActionQueue even writes into it to keep phase order.
 */
package net.brironix.app.greedypigs.full.entity;

import java.util.Arrays;
import java.util.Comparator;

/**
 * An array list of objects that starts with a given capacity (and doubles it when full). With a
 * comparator it can be sorted once with setSorted(true); find then searches it by binary search
 * until the next add.
 */
public class EntityList {
    /**
     * Only indexes below count are in use. Slots at or past count are null after remove and clear.
     */
    private Object[] items;
    private int count;
    private Comparator<Object> comparator;
    private boolean sorted;

    public EntityList(int capacity) {
        this(capacity, null);
    }

    @SuppressWarnings("unchecked")
    public EntityList(int capacity, Comparator<?> comparator) {
        // The array holds at least one slot, because a capacity of 0 would make count * 2 stay 0
        // and the next store would throw.
        this.items = new Object[Math.max(capacity, 1)];
        this.comparator = (Comparator<Object>) comparator;
        this.count = 0;
        this.sorted = false;
    }

    public final void add(Object object) {
        if (count == items.length) {
            // The capacity doubles when full, e.g. 64 to 128, and copyOf keeps the existing
            // entries.
            items = Arrays.copyOf(items, count * 2);
        }
        items[count++] = object;
        // Any add may break the order, so binary search is off until setSorted(true) runs again.
        sorted = false;
    }

    public final Object get(int index) {
        return index >= 0 && index < count ? items[index] : null;
    }

    /** Removes the entry at index; later entries move up one slot, so the order is kept. */
    public final void remove(int index) {
        if (index < 0 || index >= count) {
            return;
        }
        // Example: removing index 1 of 4 copies entries 2 and 3 down to 1 and 2.
        System.arraycopy(items, index + 1, items, index, count - index - 1);
        // The freed last slot is nulled so the array does not keep the removed object.
        items[--count] = null;
    }

    /** Removes the first entry that find reports for object. Returns whether one was removed. */
    public final boolean remove(Object object, boolean ignoreComparator) {
        int index = find(object, ignoreComparator);
        if (index == -1) {
            return false;
        }
        remove(index);
        return true;
    }

    /**
     * Index of object, or -1. With a comparator (unless ignoreComparator) an entry matches when the
     * comparator calls it equal, and a sorted list is searched by halves; otherwise the entry must
     * be the same object.
     */
    public final int find(Object object, boolean ignoreComparator) {
        if (comparator != null && !ignoreComparator) {
            if (sorted) {
                int low = 0;
                int high = count - 1;
                while (low <= high) {
                    // The unsigned shift halves the sum without going negative when low plus high
                    // overflows int.
                    int mid = (low + high) >>> 1;
                    // This requires that the comparator used by setSorted can also compare a
                    // stored entry with the probe object.
                    int order = comparator.compare(items[mid], object);
                    if (order < 0) {
                        low = mid + 1;
                    } else if (order > 0) {
                        high = mid - 1;
                    } else {
                        return mid;
                    }
                }
                return -1;
            }
            // An unsorted list with a comparator is scanned in order, and the first entry the
            // comparator calls equal is returned.
            for (int i = 0; i < count; i++) {
                if (comparator.compare(items[i], object) == 0) {
                    return i;
                }
            }
            return -1;
        }
        // Without a comparator, or when ignoreComparator is true, the match is by reference, not
        // equals.
        for (int i = 0; i < count; i++) {
            if (items[i] == object) {
                return i;
            }
        }
        return -1;
    }

    /** true sorts the entries with the comparator now and lets find search by halves. */
    public final void setSorted(boolean sorted) {
        if (sorted && comparator != null) {
            // Only the first count slots are sorted, so the null tail is never passed to the
            // comparator.
            Arrays.sort(items, 0, count, comparator);
            this.sorted = true;
        } else {
            // Asking for sorted without a comparator leaves the list unsorted, and find stays
            // linear.
            this.sorted = false;
        }
    }

    public final void clear() {
        // The used slots are nulled so cleared objects are not held, and the capacity stays as it
        // was.
        Arrays.fill(items, 0, count, null);
        count = 0;
    }

    public final int size() {
        return count;
    }

    /** The backing array itself; only the first size() slots are in use. */
    public final Object[] toArray() {
        // Callers must stop at size(). An add that grows the list replaces the array, so an array
        // fetched before that add is stale.
        return items;
    }
}
