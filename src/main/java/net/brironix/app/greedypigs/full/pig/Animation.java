/*
 * Drives a Sprite's image on each update from a table of frame sequences keyed by sheet group and
 * sequence number, read once and shared by all instances. update moves time on (scaled by speed,
 * held while GameRenderer reports a pause), looks up the row, turns the elapsed time into a frame
 * index, wraps or clamps it, and hands the sheet's texture and the display settings to the sprite.
 * The many setter aliases restart playback by clearing time through setStartFrame or setAnimation.
 * setSprite must come before update does anything, and before setVisible, which uses the sprite
 * directly.
 */
package net.brironix.app.greedypigs.full.pig;

import java.io.IOException;
import java.util.HashMap;

import net.brironix.app.greedypigs.full.component.Sprite;
import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.graphics.Frame;
import net.brironix.app.greedypigs.full.level.Level;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.greedypigs.full.texture.Texture;
import net.brironix.app.greedypigs.full.visual.ColorFilters;
import net.brironix.app.greedypigs.lite.R;

/**
 * Plays one sequence of an animation group on its Sprite. The group (setStartFrame) is a sprite
 * sheet id; the sequence (setEndFrame) picks a run of that sheet's frames, their time and whether
 * they loop from the animation table res/raw/anims.txt. Time runs at speed while the game is not
 * paused; a sequence that does not loop stops on its last frame and is then finished. Flip, tint,
 * scale and layer (added to the sprite's image id) are handed to the sprite with the frame.
 */
public class Animation extends Behavior {

    /** One row of the animation table. */
    private static final class Sequence {
        int[] frames;
        float frameTime;
        boolean loop;
    }

    /**
     * Null until the first find, which fills it from the resource.
     */
    private static HashMap<Integer, Sequence> table;

    private Sprite sprite;
    private int group;
    private int sequence;
    /**
     * Seconds into the current sequence, already scaled by speed.
     */
    private float time;
    /** -1 follows the table (or the sprite's setLooping), 0 never loops, 1 always loops. */
    private int loop;
    private float speed;
    private boolean flipX;
    private boolean flipY;
    private int tint;
    private int layer;
    private float scale;

    public Animation() {
        super();
        reset();
        // The ANIMATION phase puts this after the THINK components, so frames follow the decisions
        // made in the same update.
        this.phase = PigState.ANIMATION.ordinal();
    }

    @Override
    public final void reset() {
        sprite = null;
        group = -1;
        sequence = 0;
        time = 0.0f;
        loop = -1;
        speed = 1.0f;
        flipX = false;
        flipY = false;
        tint = ColorFilters.NORMAL;
        layer = 0;
        scale = 1.0f;
    }

    @Override
    public final void update(float dt, Entity parent) {
        // Without a sprite there is nowhere to show a frame, so time does not move either.
        if (sprite == null) {
            return;
        }
        if (!GameRenderer.isPaused()) {
            time += dt * speed;
        }
        // A missing row or an empty frame list leaves texture null, and the sprite is shown with
        // no texture.
        Sequence seq = find(group, sequence);
        Texture texture = null;
        if (seq != null && seq.frames.length > 0) {
            // Example: time 0.35 with frameTime 0.1 gives index 3; a looping three-frame row wraps
            // it to 0, a non-looping one clamps it to 2.
            int index = (int) (time / seq.frameTime);
            if (isLooping(seq)) {
                index %= seq.frames.length;
            } else if (index >= seq.frames.length) {
                index = seq.frames.length - 1;
            }
            Frame sheet = game.sprites.get(group);
            int frame = seq.frames[index];
            // A sheet that is not loaded, or a frame index beyond it, also gives a null texture
            // instead of an exception.
            if (sheet != null && frame < sheet.frames.length) {
                texture = sheet.frames[frame];
            }
        }
        sprite.show(texture, flipX, flipY, tint, scale, layer);
    }

    public final void setSprite(Sprite sprite) {
        this.sprite = sprite;
    }

    /** The animation group, a sprite sheet id. Starts the current sequence over. */
    public final void setStartFrame(int group) {
        this.group = group;
        this.time = 0.0f;
    }

    /** setStartFrame under UnitSpawner's name. */
    public final void setFirstFrame(int group) {
        setStartFrame(group);
    }

    /** Plays the sequence from its start. */
    public final void setEndFrame(int sequence) {
        setAnimation(sequence, true);
    }

    /**
     * Plays the sequence. With restart false a sequence that is already playing goes on where it
     * is, so calling this every update does not hold it on its first frame.
     */
    public final void setAnimation(int sequence, boolean restart) {
        if (restart || sequence != this.sequence) {
            this.time = 0.0f;
        }
        this.sequence = sequence;
    }

    /** setEndFrame under UnitSpawner's name. */
    public final void setFrame(int sequence) {
        setEndFrame(sequence);
    }

    /** setEndFrame under EnemyBehavior's name. */
    public final void play(int sequence) {
        setEndFrame(sequence);
    }

    /** setEndFrame under the chest and magnet behaviors' name. */
    public final void setSequence(int sequence) {
        setEndFrame(sequence);
    }

    public final int getSequence() {
        return sequence;
    }

    /** Whether a sequence that does not loop has shown its last frame for its full time. */
    public final boolean isFinished() {
        Sequence seq = find(group, sequence);
        if (seq == null) {
            return true;
        }
        // Example: four frames of 0.1 s are finished once time reaches 0.4. A missing row counts
        // as finished, so code waiting on it moves on.
        return !isLooping(seq) && time >= seq.frames.length * seq.frameTime;
    }

    public final void setLoop(boolean loop) {
        this.loop = loop ? 1 : 0;
    }

    public final void setSpeed(float speed) {
        this.speed = speed;
    }

    public final void setFlip(boolean flipX, boolean flipY) {
        this.flipX = flipX;
        this.flipY = flipY;
    }

    /** An ARGB colour from visual.ColorFilters that multiplies the frame. */
    public final void setTint(int tint) {
        this.tint = tint;
    }

    /** Added to the sprite's image id, to order the parts of one object. */
    public final void setLayer(int layer) {
        this.layer = layer;
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }

    /** Shows or hides the sprite; a sequence that is shown again starts from its beginning. */
    public final void setVisible(boolean visible) {
        // Time resets only when a hidden sprite is shown; showing a visible one keeps its current
        // frame.
        if (visible && !sprite.isVisible()) {
            time = 0.0f;
        }
        sprite.setVisible(visible);
    }

    public final boolean isVisible() {
        return sprite != null && sprite.isVisible();
    }

    /** Plays numbered sound n (EventQueue.play). */
    public final void playSound(int n) {
        if (game.events != null) {
            game.events.play(n);
        }
    }

    private boolean isLooping(Sequence seq) {
        // An explicit setLoop overrides both the table and the sprite.
        if (loop >= 0) {
            return loop == 1;
        }
        // Either the table row or the sprite asking to loop is enough.
        return seq.loop || sprite.isLooping();
    }

    private static Sequence find(int group, int sequence) {
        if (table == null) {
            table = readTable();
        }
        // Example: group 7, sequence 2 is key 7002; keys stay distinct only while sequence numbers
        // are below 1000.
        return table.get(group * 1000 + sequence);
    }

    /**
     * Reads res/raw/anims.txt. Each line is "group sequence seconds loop frame...": the sheet id,
     * the sequence number, the time of one frame, 1 when the sequence loops (else 0), and the
     * frame indices in the sheet in the order they play. Lines starting with # are comments.
     */
    private static HashMap<Integer, Sequence> readTable() {
        HashMap<Integer, Sequence> rows = new HashMap<Integer, Sequence>();
        try {
            // Fields 0 and 1 of each row form the key, and the rest fill the sequence.
            for (String[] v : Level.readRows(R.raw.anims)) {
                Sequence seq = new Sequence();
                seq.frameTime = Float.parseFloat(v[2]);
                seq.loop = v[3].equals("1");
                // A row with only four fields gets an empty frame list, which update treats as
                // showing nothing.
                seq.frames = new int[v.length - 4];
                for (int i = 0; i < seq.frames.length; i++) {
                    seq.frames[i] = Integer.parseInt(v[4 + i]);
                }
                // A later row with the same group and sequence replaces an earlier one.
                rows.put(Integer.parseInt(v[0]) * 1000 + Integer.parseInt(v[1]), seq);
            }
        } catch (IOException ex) {
            // On a read error the rows parsed so far are kept, and since table is then non-null,
            // the read is never tried again.
            ex.printStackTrace();
        }
        return rows;
    }
}
