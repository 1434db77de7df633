/*
 * Loads the level's map from text resources into a tile grid and two direction-flag grids, which
 * the rest of play then queries. load reads map1 through readRows and read, which set columns,
 * rows and width and fill the grids, and only then passes the decoration stream on. placeStart
 * reuses readRows on another table to create the opening pigs and mines. findNeighbor, findTile
 * and isFree all rely on cells numbered with width as the stride, so read must have run before any
 * of them.
 */
package net.brironix.app.greedypigs.full.level;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.brironix.app.greedypigs.full.GP;
import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.entity.EntityManager;
import net.brironix.app.greedypigs.full.gameplay.Balance;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.greedypigs.lite.R;

/**
 * The tile map of the level being played. Cells are numbered row by row (cell = row * width +
 * column, row 0 at the top of the map); tiles and the two path grids are indexed [column][row].
 * The path grids hold, per cell, the directions an enemy may go on from it as flags: 1 left,
 * 2 down (next row), 4 right, 8 up (previous row). pathToGold leads from the exits to the gold
 * tile, pathToExit from the gold back to the nearest exit.
 */
public final class Level extends Entity {

    /**
     * The tile value isFree treats as empty; read stores map numbers unchanged, so a 0 in the
     * tiles section is grass.
     */
    public static final int GRASS = 0;

    public int[][] tiles;
    public int[][] pathToGold;
    public int[][] pathToExit;
    public int columns;
    public int rows;

    /** The number of columns, the stride of the cell numbering (the same as columns). */
    public int width;

    /**
     * Reads the map of the current level (every level shares map1: a text file of tiles and path
     * grids) and hands its decoration stream map1_decor to EntityManager.loadMap, which needs the
     * map size. That stream is big-endian: a short record count, then per record an unsigned byte
     * sheet (animation group), an unsigned byte sequence, an unsigned short x, an unsigned short y
     * measured up from the map's bottom edge, and an int of flags.
     */
    @Override
    public final void load() {
        try {
            // An IOException here, from the map or the decoration stream, skips everything after
            // it in this block.
            read(readRows(R.raw.map1));
            InputStream decor = GP.context.getResources().openRawResource(R.raw.map1_decor);
            game.entityManager.loadMap(decor);
            decor.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Places the pigs and mines that the current stage and level begin with (res/raw/start): a
     * row "stage level x y kind" is a pig, built as loadEntities builds it (createTower for kind
     * 1, createTowerVariant for the others), a row "stage level x y" a mine.
     */
    public final void placeStart() {
        try {
            List<String[]> table = readRows(R.raw.start);
            for (int i = 0; i < table.size(); i++) {
                String[] parts = table.get(i);
                // Rows for another stage or level are skipped: parts[0] is matched against
                // GameRenderer.mode and parts[1] against GameRenderer.slot.
                if (Integer.parseInt(parts[0]) != GameRenderer.mode
                        || Integer.parseInt(parts[1]) != GameRenderer.slot) {
                    continue;
                }
                float x = Float.parseFloat(parts[2]);
                float y = Float.parseFloat(parts[3]);
                EntityManager manager = game.entityManager;
                // A four-column row gets kind -1 and so becomes a mine, and a negative fifth
                // column does too. Example: "0 2 160 96 3" on stage 0, level 2 calls
                // createTowerVariant at (160, 96) with kind 3.
                int kind = parts.length < 5 ? -1 : Integer.parseInt(parts[4]);
                Entity2 entity;
                if (kind < 0) {
                    entity = manager.createMine(x, y);
                } else if (kind == 1) {
                    entity = manager.createTower(x, y, 1, false);
                } else {
                    entity = manager.createTowerVariant(x, y, kind, false);
                }
                game.actions.add(entity);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The rows of a plain text table in res/raw, each split at its spaces. Blank lines and lines
     * starting with # are comments and left out.
     */
    public static List<String[]> readRows(int resId) throws IOException {
        List<String[]> table = new ArrayList<String[]>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                GP.context.getResources().openRawResource(resId), "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            // Trimming first lets a "#" after leading spaces still mark a comment. The split on
            // \s+ treats runs of spaces or tabs as one separator, so "3   4" gives two fields.
            line = line.trim();
            if (line.length() > 0 && !line.startsWith("#")) {
                table.add(line.split("\\s+"));
            }
        }
        reader.close();
        return table;
    }

    /**
     * Reads "size columns rows", then the rows after "tiles", "gold" and "exit" (one map row per
     * line, numbers separated by spaces).
     */
    private void read(List<String[]> lines) {
        int[][] grid = null;
        int row = 0;
        for (int i = 0; i < lines.size(); i++) {
            String[] parts = lines.get(i);
            // The "size" line must come before any data row because it allocates all three grids;
            // a later "size" line replaces them with empty ones.
            if (parts[0].equals("size")) {
                columns = Integer.parseInt(parts[1]);
                rows = Integer.parseInt(parts[2]);
                width = columns;
                tiles = new int[columns][rows];
                pathToGold = new int[columns][rows];
                pathToExit = new int[columns][rows];
            } else if (parts[0].equals("tiles")) {
                grid = tiles;
                // Each header resets the row counter, so the lines under it fill its grid from row
                // 0 downward.
                row = 0;
            } else if (parts[0].equals("gold")) {
                grid = pathToGold;
                row = 0;
            } else if (parts[0].equals("exit")) {
                grid = pathToExit;
                row = 0;
            } else {
                // A data row supplies the first columns numbers; extra numbers on the line are
                // ignored, and fewer raise an exception.
                for (int x = 0; x < columns; x++) {
                    grid[x][row] = Integer.parseInt(parts[x]);
                }
                row++;
            }
        }
    }

    /**
     * The cell next to cell in direction dir (1, 2, 4 or 8) when the path grid lets an enemy go
     * that way from cell, otherwise -1.
     */
    public final int findNeighbor(int[][] paths, int cell, byte dir) {
        // Example: width 10 and cell 23 give x 3, y 2; with dir 4 flagged, x becomes 4 and the
        // result is 24.
        int x = cell % width;
        int y = cell / width;
        // A direction the grid does not flag for this cell returns -1 before any move, so callers
        // can probe 1, 2, 4 and 8 in turn.
        if ((paths[x][y] & dir) == 0) {
            return -1;
        }
        switch (dir) {
            case 1:
                x--;
                break;
            case 2:
                y++;
                break;
            case 4:
                x++;
                break;
            case 8:
                y--;
                break;
        }
        return y * width + x;
    }

    /** True for a grass tile, where nothing stands and no enemy walks. */
    public final boolean isFree(int x, int y) {
        return tiles[x][y] == GRASS;
    }

    /** Map width in world units. */
    public final float getWidth() {
        return columns * Balance.tileSize;
    }

    /** Map height in world units. */
    public final float getHeight() {
        return rows * Balance.tileSize;
    }

    /** The index (0..5) of the level being played. */
    public final int current() {
        return GameRenderer.slot;
    }

    /** The first cell with the given tile, -1 when the map has none. */
    public final int findTile(int tile) {
        // The scan runs row by row from the top and left to right, and the first match wins; a
        // tile in column 4 of row 2 on a map 10 wide gives 24.
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                if (tiles[x][y] == tile) {
                    return y * width + x;
                }
            }
        }
        return -1;
    }
}
