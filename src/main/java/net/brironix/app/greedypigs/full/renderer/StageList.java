/*
 * One static count, overwritten by setCount and read directly; the private constructor rules out
 * instances.
 */
package net.brironix.app.greedypigs.full.renderer;

/**
 * Number of entries of the stage list that the selection screen offers; set when that screen is
 * laid out.
 */
public final class StageList {
    public static int count;

    private StageList() {
    }

    public static void setCount(int n) {
        count = n;
    }
}
