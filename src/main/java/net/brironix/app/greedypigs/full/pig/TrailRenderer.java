/*
 * Leaves a fading trail of images behind a visible entity that has a FrameSource. Once more than
 * interval (0.1) has built up in elapsed, it copies the source's current sprite frame and the
 * entity's position into a ring of four TrailSegments and advances head. On each pass it draws
 * every filled segment, newest first, through game.shapeRenderer, using a sprite from game.sprites
 * and a pooled vector. reset empties the ring, clears the source and restores the interval.
 */
package net.brironix.app.greedypigs.full.pig;

import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.entity.ObjectPool;
import net.brironix.app.util.Geometry;
import net.brironix.app.greedypigs.full.entity.Vector;
import net.brironix.app.greedypigs.full.graphics.Sprite;
import net.brironix.app.greedypigs.full.panel.ShapeRenderer;

public class TrailRenderer extends Behavior {
	
	private TrailSegment[] trail;
	private FrameSource source;
	private float elapsed;
	/**
	 * Ring slot that the next snapshot overwrites. The newest snapshot is at head - 1, wrapping to
	 * 3.
	 */
	private int head;
	/**
	 * Read from the source at each snapshot and used as the base draw depth.
	 */
	private int depth;
	private float interval;
	
	public TrailRenderer() {
		super();
		this.trail = new TrailSegment[4];
		for(int i = 0; i < 4; i++) {
			this.trail[i] = new TrailSegment(this);
		}
		this.reset();
		this.phase = PigState.PRE_DRAW.ordinal();
	}

	@Override
	public final void update(float elapsed, Entity currentEntity) {
		Entity2 body = (Entity2)currentEntity;
		if(this.source != null && body.isVisible()) {
			this.elapsed = this.elapsed + elapsed;
			// The comparison is strict. With interval 0.1 and an elapsed of 0.04 per update, the
			// sum reaches 0.12 on the third update, so that update takes the snapshot.
			if(this.elapsed > this.interval) {
				Sprite anim = this.source.getFrame();
				// Without a frame, no snapshot is taken and elapsed is not cleared, so the next
				// update tries again.
				if(anim != null) {
					this.depth = this.source.getDepth();
					this.trail[this.head].texture = anim.getTexture();
					this.trail[this.head].position.set(body.getPosition());
					this.trail[this.head].flipX = anim.isFlipX();
					this.trail[this.head].flipY = anim.isFlipY();
					this.trail[this.head].width = anim.getWidth();
					this.trail[this.head].scale = anim.getScale();
					this.trail[this.head].layer = anim.getLayer();
					this.head = (this.head + 1) % 4;
					this.elapsed = 0.0f;
				}
			}
			ShapeRenderer renderer = game.shapeRenderer;
			int lastDrawPos = (this.head > 0 ? this.head - 1 : 3);
			ObjectPool pool = game.vectorPool;
			for(int i = 0; i < 4; i++) {
				// Walks backward from the newest slot with wraparound. For example, head 1 gives
				// lastDrawPos 0, then slots 0, 3, 2, 1.
				int pos = (lastDrawPos - i < 0 ? 4 + (lastDrawPos - i) : lastDrawPos - i);
				TrailSegment trail = this.trail[pos];
				// Slots without a texture, as after reset, are skipped, so a new trail grows from
				// one image to four.
				if(trail.texture != null) {
					Sprite fg = game.sprites.next();
					fg.setScale(trail.scale);
					fg.setFlip(trail.flipX, trail.flipY);
					fg.setTexture(trail.texture);
					fg.setWidth(trail.width);
					fg.setLayer(trail.layer);
					// (4 - i) / 5 gives 0.8, 0.6, 0.4 and 0.2 from the newest to the oldest image,
					// and the value goes into all four color entries.
					float darkening = (4 - i) * (1.0f / 5);
					trail.colors[0] = darkening;
					trail.colors[1] = darkening;
					trail.colors[2] = darkening;
					trail.colors[3] = darkening;
					fg.setColors(trail.colors);
					Vector temp = (Vector)pool.obtain();
					temp.x = Geometry.toScreenX(trail.position.x);
					temp.y = Geometry.toScreenY(trail.position.y);
					// The depth subtracts the segment's y and i + 1, so at equal y each older
					// image gets a lower value than the newer ones.
					renderer.draw(fg, temp, this.depth - (int)trail.position.y - (i + 1), true);
					pool.free(temp);
				}
			}
		}
	}
	
	public final void setSource(FrameSource source) {
		this.source = source;
	}

	@Override
	public final void reset() {
		for(int i = 0; i < 4; i++) {
			this.trail[i].texture = null;
			this.trail[i].position.reset();
		}
		this.interval = 0.1f;
		this.source = null;
		this.head = 0;
		this.elapsed = 0.0f;
	}

}
