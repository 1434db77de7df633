/*
 * Tracks whether the modal hint box is open: show sets the flag, hide clears it, and isOpen is
 * what the other panels check before they take input.
 */
package net.brironix.app.greedypigs.full.panel;

import net.brironix.app.greedypigs.full.graphics.Frame;

/**
 * The modal hint box (registry field dialog). Tutorial.showHint loads a hint sheet into it
 * (Atlas.loadInto), which opens it; while it is open the menus, the comic, the HUD and the result
 * panel take no input. Tutorial draws the hint itself and hides the box when the step ends.
 */
public final class HintBox {

    /**
     * Starts false, so a new box stays closed until show is called.
     */
    private boolean open;

    /** Opens the box; the hint sheet is loaded by then (Tutorial draws it). */
    public final void show(Frame sheet) {
        open = true;
    }

    public final boolean isOpen() {
        return open;
    }

    public final void hide() {
        open = false;
    }
}
