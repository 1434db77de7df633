/*
 * Records draw calls as pooled Command objects and replays them onto a Canvas in one pass. Every
 * public method ends in record, either directly for fills or through image or text, and record
 * stamps each command with the current static layer and clip. drawTexture alone also sets a
 * sub-layer and a texture sub-rectangle. flush sorts the commands, paints each inside its own save
 * and restore, returns them to the spare pool, and resets the layer, the clip and the Sprite pool.
 * The layer, the clip and both Paints are static with no locking, so draw calls and flush must
 * never run at the same time.
 */
package net.brironix.app.greedypigs.full.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.panel.CameraView;
import net.brironix.app.greedypigs.full.style.Colors;
import net.brironix.app.greedypigs.full.texture.Texture;

/**
 * Collects what a frame draws and replays it onto a Canvas. During a frame the game calls the
 * draw methods below in any order; each call records one command with the current layer and
 * clip. Once per frame GameRenderer calls flush(canvas), which paints the commands in layer
 * order (higher layers in front; within a layer, by sub-layer and then in call order) and
 * empties the list.
 *
 * Coordinates are screen pixels, y growing downward. Sheet frames are given in base units and
 * drawn times the scale passed (callers pass CameraView.pixelScale).
 *
 * Anchors say which point of the drawn box lies at (x, y), as a sum of bits:
 * 1 horizontal centre, 4 left edge, 8 right edge; 2 vertical centre, 32 top edge, 16 bottom
 * edge (a missing direction means centre). So 3 is the centre, 6 the middle of the left edge,
 * 10 the middle of the right edge, 17 the middle of the bottom edge, 20 the bottom-left corner,
 * 24 the bottom-right corner, 33 the middle of the top edge, 36 the top-left corner and 40 the
 * top-right corner.
 *
 * Text is drawn literally with the default typeface, white with a dark outline (style 15, the
 * amounts taken away, in red); the style number is the text height in base units.
 */
public final class Draw {
    private static final int IMAGE = 0;
    private static final int FILL = 1;
    private static final int TEXT = 2;

    /**
     * One recorded call, and kind decides which fields flush reads. IMAGE reads bitmap, src, dst,
     * the flips, color and alpha; FILL reads dst and color; TEXT reads text, dst, size, advance
     * and color. Fields a kind does not set keep whatever an earlier use of the pooled object left
     * in them.
     */
    private static final class Command {
        int kind;
        int layer;
        int sub;
        /**
         * Index in commands at record time; it is the last tie-break, so commands with equal layer
         * and sub keep their call order.
         */
        int order;
        RectF clip = new RectF();
        boolean clipped;
        Bitmap bitmap;
        Rect src = new Rect();
        RectF dst = new RectF();
        boolean flipX;
        boolean flipY;
        int color;
        int alpha;
        String text;
        float size;
        float advance;
    }

    /**
     * Commands of the current frame in call order; flush sorts this list and then empties it.
     */
    private static final ArrayList<Command> commands = new ArrayList<Command>();
    /**
     * Commands from earlier frames waiting to be reused, so once the pool has reached a frame's
     * size, steady frames allocate no new Commands.
     */
    private static final ArrayList<Command> spare = new ArrayList<Command>();
    private static final Comparator<Command> BY_LAYER = new Comparator<Command>() {
        @Override
        public int compare(Command a, Command b) {
            // Layers are compared without subtracting, so any two int layers order correctly. The
            // sort is ascending, so higher layers are painted later and end up in front.
            if (a.layer != b.layer) {
                return a.layer < b.layer ? -1 : 1;
            }
            return a.sub != b.sub ? a.sub - b.sub : a.order - b.order;
        }
    };
    /**
     * Shared by image and fill commands. paintImage and the FILL case each set the colour filter
     * they need, because the filter from the previous command is still on the paint.
     */
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private static final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    static {
        textPaint.setTypeface(Typeface.DEFAULT);
    }

    /**
     * State stamped onto every recorded command; flush puts it back to layer 0 with no clip.
     */
    private static int layer;
    private static final RectF clip = new RectF();
    private static boolean clipping;

    private Draw() {
    }

    /** Layer of the commands that follow. */
    public static void setLayer(int l) {
        layer = l;
    }

    /** Clips the commands that follow to the rectangle. */
    public static void setClip(float left, float top, float right, float bottom) {
        clip.set(left, top, right, bottom);
        // The clip stays on for every later command of this frame; only another setClip changes
        // it, and only flush turns it off.
        clipping = true;
    }

    /** Frame of a sheet with its anchor point at (x, y), both sides times scale. */
    public static void drawFrame(int sheet, int frame, float x, float y, int anchor, float scale) {
        // The texture is looked up fresh on every call, so sheet and frame must name an existing
        // sheet and frame.
        Texture t = Entity.game.sprites.get(sheet).frames[frame];
        float w = t.width * scale;
        float h = t.height * scale;
        // Example: a 16x8 frame at scale 3 gives w 48 and h 24; anchor 20 at (100, 200) puts the
        // box's left at 100 and its top at 176.
        float left = anchorLeft(x, w, anchor);
        float top = anchorTop(y, h, anchor);
        // White with alpha 255 means the image is painted with no colour filter and fully opaque.
        image(t, left, top, left + w, top + h, false, false, 0xFFFFFFFF, 255);
    }

    /** drawFrame under the name most files outside GameScreen use. */
    public static void drawSprite(int sheet, int frame, float x, float y, int anchor, float scale) {
        drawFrame(sheet, frame, x, y, anchor, scale);
    }

    /** Frame of a sheet stretched over the rectangle. */
    public static void drawFrameIn(int sheet, int frame, RectF r) {
        Texture t = Entity.game.sprites.get(sheet).frames[frame];
        // There is no anchor or scale here; the frame is stretched to r, so its proportions follow
        // r.
        image(t, r.left, r.top, r.right, r.bottom, false, false, 0xFFFFFFFF, 255);
    }

    /** Frame of a sheet drawn width by height pixels with its anchor at (x, y). */
    public static void drawSpriteScaled(int sheet, int frame, float x, float y, int anchor, float width,
            float height, boolean flipX) {
        Texture t = Entity.game.sprites.get(sheet).frames[frame];
        float left = anchorLeft(x, width, anchor);
        float top = anchorTop(y, height, anchor);
        // flipX mirrors the image inside the same rectangle at paint time, so the anchor maths
        // works on the unflipped box.
        image(t, left, top, left + width, top + height, flipX, false, 0xFFFFFFFF, 255);
    }

    /** Frame 0 of a sheet stretched over the rectangle; note the order left, right, top, bottom. */
    public static void fillRect(int sheet, float left, float right, float top, float bottom) {
        Texture t = Entity.game.sprites.get(sheet).frames[0];
        image(t, left, top, right, bottom, false, false, 0xFFFFFFFF, 255);
    }

    /** The rectangle filled with an ARGB colour (see style.Colors). */
    public static void fillAlphaArea(float left, float top, float right, float bottom, int color) {
        Command c = record(FILL);
        c.dst.set(left, top, right, bottom);
        c.color = color;
    }

    /** Sets the layer and veils the whole screen with Colors.OVERLAY. */
    public static void fillScreen(int l) {
        // The layer stays set for the calls that follow, not only for this veil.
        setLayer(l);
        Command c = record(FILL);
        // An empty dst is how flush tells a whole-screen veil from a rectangle fill.
        c.dst.setEmpty();
        c.color = Colors.OVERLAY;
    }

    /** The rectangle covered with the opaque transition colour. */
    public static void drawRect(float left, float top, float right, float bottom) {
        fillAlphaArea(left, top, right, bottom, Colors.CURTAIN);
    }

    /** Frame 0 of a sheet stretched along the four edges inside the rectangle. */
    public static void drawBorder(float left, float top, float right, float bottom, int sheet) {
        Texture t = Entity.game.sprites.get(sheet).frames[0];
        // Every strip is d thick, where d is the frame's height in screen pixels.
        float d = t.height * CameraView.pixelScale;
        image(t, left, top, right, top + d, false, false, 0xFFFFFFFF, 255);
        // The bottom strip mirrors the top one vertically and the right strip mirrors the left one
        // horizontally. The side strips run the full height, so they overlap the top and bottom
        // strips at the corners.
        image(t, left, bottom - d, right, bottom, false, true, 0xFFFFFFFF, 255);
        image(t, left, top, left + d, bottom, false, false, 0xFFFFFFFF, 255);
        image(t, right - d, top, right, bottom, true, false, 0xFFFFFFFF, 255);
    }

    /** Text of the given style with its anchor point at (x, y). */
    public static void drawText(int style, String s, float x, float y, int anchor) {
        // Example: style 15 with pixelScale 3 gives red text 45 pixels tall. An advance of 0 means
        // proportional layout rather than cells.
        text(style, s, x, y, anchor, 0, style * CameraView.pixelScale);
    }

    /**
     * Text laid out in fixed cells: every character gets cellWidth, and the text is cellHeight
     * tall (both times CameraView.pixelScale when scaled).
     */
    public static void drawText(int style, String s, float x, float y, int anchor, int cellWidth, int cellHeight,
            boolean scaled) {
        // Unscaled cell sizes are used as screen pixels just as they are given.
        float k = scaled ? CameraView.pixelScale : 1;
        text(style, s, x, y, anchor, cellWidth * k, cellHeight * k);
    }

    /**
     * Integer.toString puts a '-' before a negative number, and that sign takes a cell like any
     * digit.
     */
    public static void drawNumber(int style, int n, float x, float y, int anchor, int cellWidth, int cellHeight,
            boolean scaled) {
        drawText(style, Integer.toString(n), x, y, anchor, cellWidth, cellHeight, scaled);
    }

    /**
     * The part (srcLeft, srcTop, srcRight, srcBottom; texture pixels) of a texture drawn into the
     * rectangle at the given layer and, within it, sub-layer; its colours multiplied by tint
     * (ARGB) and then by colors (red, green, blue, alpha 0..1; null for none).
     */
    public static void drawTexture(Texture t, float srcLeft, float srcTop, float srcRight, float srcBottom,
            float left, float top, float right, float bottom, boolean flipX, boolean flipY, int tint, float[] colors,
            int l, int sub) {
        // Alpha is kept apart because LightingColorFilter ignores the alpha of its multiplier; it
        // goes to the paint's alpha instead.
        int r = (tint >> 16) & 0xFF;
        int g = (tint >> 8) & 0xFF;
        int b = tint & 0xFF;
        int a = (tint >>> 24) & 0xFF;
        // Example: tint 0x80FF8000 with colors {1, 0.5, 1, 0.5} gives r 255, g 64, b 0 and a 64,
        // each truncated by the int cast.
        if (colors != null) {
            r = (int) (r * colors[0]);
            g = (int) (g * colors[1]);
            b = (int) (b * colors[2]);
            a = (int) (a * colors[3]);
        }
        // The layer is swapped in only for this one record and then put back, so the calls that
        // follow keep the caller's layer.
        int saved = layer;
        layer = l;
        Command c = image(t, left, top, right, bottom, flipX, flipY, 0xFF000000 | (r << 16) | (g << 8) | b, a);
        layer = saved;
        // sub and src are set after image returns, replacing record's sub of 0 and image's
        // full-frame src.
        c.sub = sub;
        // Source edges are offsets inside the texture; they are moved by its origin in the bitmap
        // and then truncated. For example, t.x 64 with srcLeft 2.7 gives 66.
        c.src.set((int) (t.x + srcLeft), (int) (t.y + srcTop), (int) (t.x + srcRight), (int) (t.y + srcBottom));
    }

    /** Paints everything recorded in this frame onto the canvas and starts the next frame. */
    public static void flush(Canvas canvas) {
        Collections.sort(commands, BY_LAYER);
        for (int i = 0; i < commands.size(); i++) {
            Command c = commands.get(i);
            // Each command gets its own save and restore, so its clip and any flip scale never
            // carry over to the next command.
            canvas.save();
            if (c.clipped) {
                canvas.clipRect(c.clip);
            }
            switch (c.kind) {
                case IMAGE:
                    paintImage(canvas, c);
                    break;
                case FILL:
                    // This clears any filter an earlier image left on the paint; setColor also
                    // sets the paint's alpha from the ARGB colour.
                    paint.setColorFilter(null);
                    paint.setColor(c.color);
                    paint.setStyle(Paint.Style.FILL);
                    // An empty dst marks a fillScreen veil, and drawPaint covers the whole canvas
                    // within the clip.
                    if (c.dst.isEmpty()) {
                        canvas.drawPaint(paint);
                    } else {
                        canvas.drawRect(c.dst, paint);
                    }
                    break;
                default:
                    paintText(canvas, c);
                    break;
            }
            canvas.restore();
            // Dropping bitmap and text means spare commands hold no bitmaps or strings between
            // frames, so a sheet's bitmap that Frame.unload let go is not kept reachable by the
            // pool.
            c.bitmap = null;
            c.text = null;
            spare.add(c);
        }
        commands.clear();
        // Each new frame starts at layer 0 with no clip, whatever the last frame set.
        layer = 0;
        clipping = false;
        // Sprites taken during this frame will be handed out again from the next obtain, so
        // nothing may keep using one after this point.
        Sprite.recycleAll();
    }

    private static void paintImage(Canvas canvas, Command c) {
        // Pure white skips the filter and its allocation. Any other colour uses
        // LightingColorFilter, which multiplies each RGB channel by the tint's channel over 255
        // and adds nothing.
        paint.setColorFilter(c.color == 0xFFFFFFFF ? null : new LightingColorFilter(c.color, 0));
        paint.setAlpha(c.alpha);
        if (c.flipX || c.flipY) {
            // Mirroring about the centre of dst keeps the flipped image in the same rectangle; the
            // restore in flush undoes the scale.
            canvas.scale(c.flipX ? -1 : 1, c.flipY ? -1 : 1, c.dst.centerX(), c.dst.centerY());
        }
        canvas.drawBitmap(c.bitmap, c.src, c.dst, paint);
        // Alpha goes back to 255 so the shared paint is left opaque for whatever uses it next.
        paint.setAlpha(255);
    }

    private static void paintText(Canvas canvas, Command c) {
        textPaint.setTextSize(c.size);
        Paint.FontMetrics m = textPaint.getFontMetrics();
        // ascent is negative, so the baseline sits -ascent below dst.top and the top of the line
        // meets the top of the recorded box.
        float baseline = c.dst.top - m.ascent;
        // Pass 0 strokes the outline and pass 1 fills on top of it, so the outline shows only
        // around the letters.
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 0) {
                textPaint.setStyle(Paint.Style.STROKE);
                // Example: 48-pixel text gets a 6-pixel stroke; any text under 16 pixels keeps the
                // minimum of 2.
                textPaint.setStrokeWidth(Math.max(2, c.size / 8));
                textPaint.setColor(Colors.TEXT_OUTLINE);
            } else {
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setColor(c.color);
            }
            if (c.advance > 0) {
                for (int i = 0; i < c.text.length(); i++) {
                    String ch = c.text.substring(i, i + 1);
                    // Each character is centred in its cell. Example: with advance 20, a glyph 12
                    // wide at i 2 is drawn at left + 40 + 4.
                    float cx = c.dst.left + c.advance * i + (c.advance - textPaint.measureText(ch)) / 2;
                    canvas.drawText(ch, cx, baseline, textPaint);
                }
            } else {
                canvas.drawText(c.text, c.dst.left, baseline, textPaint);
            }
        }
    }

    private static void text(int style, String s, float x, float y, int anchor, float advance, float size) {
        // The size is set here only for measuring; paintText sets it again when it paints.
        textPaint.setTextSize(size);
        Paint.FontMetrics m = textPaint.getFontMetrics();
        // With fixed cells the width is cells times characters, whatever the glyphs measure.
        float w = advance > 0 ? advance * s.length() : textPaint.measureText(s);
        // The box height runs from descent to ascent, so it spans the font's full line height
        // rather than just these glyphs.
        float h = m.descent - m.ascent;
        Command c = record(TEXT);
        c.text = s;
        c.size = size;
        c.advance = advance;
        // Style 15 is the only red style; every other style uses Colors.TEXT.
        c.color = style == 15 ? Colors.TEXT_MINUS : Colors.TEXT;
        float left = anchorLeft(x, w, anchor);
        float top = anchorTop(y, h, anchor);
        c.dst.set(left, top, left + w, top + h);
    }

    private static Command image(Texture t, float left, float top, float right, float bottom, boolean flipX,
            boolean flipY, int color, int alpha) {
        Command c = record(IMAGE);
        c.bitmap = t.getBitmap();
        // By default src is the frame's whole rectangle in the sheet bitmap; drawTexture narrows
        // it afterwards.
        c.src.set(t.x, t.y, t.x + t.width, t.y + t.height);
        c.dst.set(left, top, right, bottom);
        c.flipX = flipX;
        c.flipY = flipY;
        c.color = color;
        c.alpha = alpha;
        return c;
    }

    private static Command record(int kind) {
        // Takes the last spare so the list never has to shift, and makes a new Command only when
        // no spare is left.
        Command c = spare.isEmpty() ? new Command() : spare.remove(spare.size() - 1);
        c.kind = kind;
        c.layer = layer;
        // sub is cleared because a pooled command still holds its earlier value; only drawTexture
        // sets another one.
        c.sub = 0;
        c.order = commands.size();
        c.clipped = clipping;
        if (clipping) {
            // The clip is copied rather than shared, so a later setClip does not change commands
            // already recorded.
            c.clip.set(clip);
        }
        commands.add(c);
        return c;
    }

    private static float anchorLeft(float x, float w, int anchor) {
        // Bit 4 wins over 8 here, as 32 wins over 16 below, and with neither bit the point is the
        // centre. Example: x 100 and w 40 give 100 for anchor 4, 60 for anchor 8, and 80
        // otherwise.
        return (anchor & 4) != 0 ? x : (anchor & 8) != 0 ? x - w : x - w / 2;
    }

    private static float anchorTop(float y, float h, int anchor) {
        return (anchor & 32) != 0 ? y : (anchor & 16) != 0 ? y - h : y - h / 2;
    }
}
