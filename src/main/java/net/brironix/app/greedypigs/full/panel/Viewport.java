package net.brironix.app.greedypigs.full.panel;

/**
 * Tutorial's name for CameraView (forwarding class, kept instead of editing its 52 lines): every
 * Viewport.x is CameraView's static x. CameraView's scrollX/scrollY were called offsetX/offsetY
 * there; those few lines are edited to the CameraView names.
 */
final class Viewport extends CameraView {

    private Viewport() {
    }
}
