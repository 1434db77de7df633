/*
 * Records a set of sheet ids without duplicates. Atlas loads every sheet in it, and unload frees
 * them all through the same Atlas.
 */
package net.brironix.app.greedypigs.full.graphics;

/**
 * A set of sheet ids loaded and unloaded together (GP's menuAssets and gameAssets). Atlas
 * adds to it through loadSheet and loads all of it through loadGroup.
 */
public final class AssetGroup {
    /** Every sheet the menus and play draw from, apart from the menu's own sheet 71. */
    public static final int[] GAME = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 24, 25, 26, 27, 28,
            29, 30, 31, 33, 34, 35, 36, 37, 38, 40, 41, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55,
            56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 72, 73 };

    final Atlas atlas;
    /**
     * Read by Atlas.loadGroup. The array is replaced, not grown, each time an id is added.
     */
    int[] ids = new int[0];

    /** A group of the given sheets of atlas; loadSheet adds more. */
    public AssetGroup(Atlas atlas, int... ids) {
        this.atlas = atlas;
        for (int id : ids) {
            add(id);
        }
    }

    void add(int id) {
        // A linear check drops ids already present, so a sheet appears once however often it is
        // added.
        for (int have : ids) {
            if (have == id) {
                return;
            }
        }
        // Each new id copies the array into one a slot longer.
        int[] more = new int[ids.length + 1];
        System.arraycopy(ids, 0, more, 0, ids.length);
        more[ids.length] = id;
        ids = more;
    }

    /** Frees the bitmaps of all the group's sheets; a sheet drawn again is decoded again. */
    public void unload() {
        for (int id : ids) {
            // Every id must exist in the atlas table. A missing sheet gives a null from get.
            atlas.get(id).unload();
        }
    }
}
