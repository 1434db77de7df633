/*
 * Aliases CameraView for Tutorial; the private constructor allows no instances.
 */
package net.brironix.app.greedypigs.full.panel;

/**
 * Tutorial's name for CameraView: every Viewport.x is CameraView's static x.
 */
final class Viewport extends CameraView {

    private Viewport() {
    }
}
