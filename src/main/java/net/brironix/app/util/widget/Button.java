/*
 * Base for carousel items: it holds a centre and a size and answers the centred hit test, while
 * subclasses supply draw and onTouch.
 */
package net.brironix.app.util.widget;

/**
 * A touchable item of a carousel. x and y are its centre (placed by the carousel), width and height
 * its size; state is its index in the carousel, set by Carousel.add.
 */
public abstract class Button {
	public int state;

	public float x;
	public float y;
	public float width;
	public float height;

	public Button( float width, float height ) {
		this.width = width;
		this.height = height;
	}

	public void setPosition( float x, float y ) {
		this.x = x;
		this.y = y;
	}

	/** True when (px, py) lies in the rectangle of width by height centred on x, y. */
	public boolean contains( float px, float py ) {
		// Edges count as inside: width 100 at x 50 accepts px from 0 to 100.
		return px >= x - width / 2f && px <= x + width / 2f && py >= y - height / 2f && py <= y + height / 2f;
	}

	public abstract void draw();

	public abstract void onTouch( float x, float y );
}
