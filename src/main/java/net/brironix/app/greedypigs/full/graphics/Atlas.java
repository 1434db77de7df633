/*
 * Builds the sheet table lazily from a raw text resource and serves sheets by id. It also loads
 * sheets singly or by group and passes out pooled drawables. Each row fills one frame of one
 * sheet, and both arrays grow as larger ids and indexes appear.
 */
package net.brironix.app.greedypigs.full.graphics;

import java.io.IOException;

import net.brironix.app.greedypigs.full.level.Level;
import net.brironix.app.greedypigs.full.panel.HintBox;
import net.brironix.app.greedypigs.full.texture.Texture;
import net.brironix.app.greedypigs.lite.R;

/**
 * All sprite sheets (registry field sprites), indexed by sheet id, and the pool of drawables.
 * The frame table res/raw/frames.txt is read on first use; each line is
 * "sheet frame x y width height". Bitmaps are decoded per sheet when loaded or first drawn.
 */
public final class Atlas {
    /**
     * Null until the first getFrames call reads the table. After that the same array is returned.
     */
    private Frame[] sheets;

    /** The sheet with the given id. */
    public Frame get(int id) {
        // id is used as an array index. Ids past the largest in the table throw, and ids the table
        // skips give null.
        return getFrames()[id];
    }

    /** All sheets; the index is the sheet id. */
    public Frame[] getFrames() {
        if (sheets == null) {
            sheets = readTable();
        }
        return sheets;
    }

    /** A cleared drawable from the pool, valid until the end of this frame. */
    public Sprite next() {
        return Sprite.obtain();
    }

    /** Loads one sheet and adds it to group, so that unloading the group frees it. */
    public void loadSheet(int id, AssetGroup group) {
        // The id is added to the group before the load, so unloading the group later frees this
        // sheet as well.
        group.add(id);
        get(id).load();
    }

    public void loadGroup(AssetGroup group) {
        for (int id : group.ids) {
            get(id).load();
        }
    }

    /** Loads the sheet of a hint picture and shows it in the hint box. */
    public void loadInto(int id, HintBox box) {
        get(id).load();
        // The sheet is fetched again after the load, so the box gets the same Frame object that
        // was just loaded.
        box.show(get(id));
    }

    private static Frame[] readTable() {
        Frame[] table = new Frame[0];
        try {
            // Columns per row: 0 sheet id, 1 frame index, 2 x, 3 y, 4 width, 5 height. A
            // non-number throws NumberFormatException.
            for (String[] v : Level.readRows(R.raw.frames)) {
                int id = Integer.parseInt(v[0]);
                int index = Integer.parseInt(v[1]);
                // The table grows to exactly id + 1 slots, and ids never listed stay null.
                // Example: the row "3 2 0 64 32 32" makes at least 4 sheet slots, 3 frame slots in
                // sheet 3, and puts frame 2 at (0,64) with size 32 by 32.
                if (id >= table.length) {
                    Frame[] more = new Frame[id + 1];
                    System.arraycopy(table, 0, more, 0, table.length);
                    table = more;
                }
                if (table[id] == null) {
                    table[id] = new Frame(id);
                }
                Frame sheet = table[id];
                // Frame slots grow the same way, and indexes a sheet never lists stay null.
                if (index >= sheet.frames.length) {
                    Texture[] more = new Texture[index + 1];
                    System.arraycopy(sheet.frames, 0, more, 0, sheet.frames.length);
                    sheet.frames = more;
                }
                sheet.frames[index] = new Texture(sheet, Integer.parseInt(v[2]), Integer.parseInt(v[3]),
                        Integer.parseInt(v[4]), Integer.parseInt(v[5]));
            }
        } catch (IOException e) {
            // A failed read is turned into an unchecked exception, so the caller of get sees it at
            // first use.
            throw new IllegalStateException("frame table res/raw/frames.txt", e);
        }
        return table;
    }
}
