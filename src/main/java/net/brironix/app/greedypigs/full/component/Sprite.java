/*
 * Draws one picture for its entity. The entity's Animation calls show on every update to pick the
 * texture, flips, tint, scale and layer offset. This component then runs in the PRE_DRAW phase: it
 * converts the entity's position to screen space and draws the whole texture centred there. The
 * drawing frame it fetches from the atlas stays available through getFrame until the next update.
 */
package net.brironix.app.greedypigs.full.component;

import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.graphics.Draw;
import net.brironix.app.greedypigs.full.panel.CameraView;
import net.brironix.app.greedypigs.full.pig.Behavior;
import net.brironix.app.greedypigs.full.pig.FrameSource;
import net.brironix.app.greedypigs.full.pig.PigState;
import net.brironix.app.greedypigs.full.texture.Texture;
import net.brironix.app.greedypigs.full.visual.ColorFilters;
import net.brironix.app.util.Geometry;

/**
 * Draws the frame its Animation chose, centred on the owner's position. The image id is the draw
 * layer (higher ids in front; within a layer lower objects in front). size is the drawn width in
 * world units (0: the frame's own width); the height keeps the frame's proportions. A sprite is
 * visible until setVisible(false).
 */
public class Sprite extends Behavior implements FrameSource {
    /**
     * Base draw layer. getDepth adds layerOffset to it.
     */
    private int imageId;
    private boolean visible;
    private boolean looping;
    private float size;

    /**
     * Stays null until show supplies a texture. Until then, nothing is drawn.
     */
    private Texture texture;
    private boolean flipX;
    private boolean flipY;
    private int tint;
    /**
     * Scale from the animation, divided by the camera zoom when the frame is drawn.
     */
    private float scale;
    private int layerOffset;
    /**
     * The atlas frame fetched by the last update. It is null when that update drew nothing.
     */
    private net.brironix.app.greedypigs.full.graphics.Sprite frame;

    public Sprite() {
        super();
        reset();
        // reset leaves a fresh sprite visible at scale 1 with the NORMAL tint.
        this.phase = PigState.PRE_DRAW.ordinal();
    }

    @Override
    public final void reset() {
        imageId = 0;
        visible = true;
        looping = false;
        size = 0.0f;
        texture = null;
        flipX = false;
        flipY = false;
        tint = ColorFilters.NORMAL;
        scale = 1.0f;
        layerOffset = 0;
        frame = null;
    }

    @Override
    public final void update(float dt, Entity parent) {
        // The frame is cleared first, so a hidden sprite, or one without a texture, reports no
        // frame for this update.
        frame = null;
        if (!visible || texture == null) {
            return;
        }
        Entity2 owner = (Entity2) parent;
        float x = Geometry.toScreenX(owner.getPosition().x);
        float y = Geometry.toScreenY(owner.getPosition().y);
        frame = game.sprites.next();
        frame.setTexture(texture);
        frame.setWidth(size);
        // At a zoom of 2, a scale of 1 is set as 0.5.
        frame.setScale(scale / CameraView.zoom);
        frame.setFlip(flipX, flipY);
        frame.setLayer(getDepth());
        frame.setTint(tint);
        // The sprite is centred on its position: a drawn width of 64 at screen x 100 covers 68 to
        // 132.
        float w = frame.drawnWidth();
        float h = frame.drawnHeight();
        // The whole texture is the source. The depth picks the layer, and the integer screen y
        // orders sprites within the same layer.
        Draw.drawTexture(texture, 0, 0, texture.width, texture.height, x - w / 2, y - h / 2, x + w / 2, y + h / 2,
                flipX, flipY, tint, null, getDepth(), (int) y);
    }

    public final void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible;
    }

    /** Makes the animation that draws into this sprite loop, whatever the animation table says. */
    public final void setLooping() {
        this.looping = true;
    }

    public final boolean isLooping() {
        return looping;
    }

    public final void setSize(float size) {
        this.size = size;
    }

    /**
     * Called by the Animation each update: the frame to draw (null for none) and how to draw it.
     * layerOffset is added to the image id to order the parts of one object.
     */
    public final void show(Texture texture, boolean flipX, boolean flipY, int tint, float scale, int layerOffset) {
        this.texture = texture;
        this.flipX = flipX;
        this.flipY = flipY;
        this.tint = tint;
        this.scale = scale;
        this.layerOffset = layerOffset;
    }

    @Override
    public final net.brironix.app.greedypigs.full.graphics.Sprite getFrame() {
        return frame;
    }

    @Override
    public final int getDepth() {
        return imageId + layerOffset;
    }
}
