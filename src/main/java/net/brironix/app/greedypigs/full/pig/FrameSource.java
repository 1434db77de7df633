/*
 * Lets components of a later phase read what a drawer produced without knowing its class.
 */
package net.brironix.app.greedypigs.full.pig;

import net.brironix.app.greedypigs.full.graphics.Sprite;

/**
 * Something that draws a frame each update: getFrame is the drawable it drew this update (null
 * when it drew nothing), getDepth the layer it draws on.
 */
public interface FrameSource {
    Sprite getFrame();

    int getDepth();
}
