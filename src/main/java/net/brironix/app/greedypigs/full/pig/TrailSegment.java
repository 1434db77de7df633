/*
 * One snapshot in a TrailRenderer ring: the frame's texture, flip, width, scale and layer, the
 * entity's position at that moment, and four color values rewritten before each draw.
 */
package net.brironix.app.greedypigs.full.pig;

import net.brironix.app.greedypigs.full.texture.Texture;
import net.brironix.app.greedypigs.full.entity.Vector;

final class TrailSegment {
	
	public int layer;
	public Texture texture;
	public Vector position;
	public float width;
	public float scale;
	public boolean flipX;
	public boolean flipY;
	public float[] colors;
	final TrailRenderer owner;
	
	TrailSegment(TrailRenderer owner) {
		super();
		this.owner = owner;
		this.position = new Vector();
		this.colors = new float[4];
	}
}
