/*
 * Every item position derives from one scroll value: layout puts item i at centerX + i * width -
 * scroll, so scroll 0 shows item 0 in front. A caller calls drag while the finger moves, settle
 * when it lifts and update every frame. The first drag of a gesture must run while dragged is
 * still false, since only that call records dragStart. width should be set before setIndex, reset
 * or add, because they use it at once.
 */
package net.brironix.app.ui.list;

import java.util.ArrayList;
import java.util.List;

import net.brironix.app.greedypigs.full.panel.GameState;
import net.brironix.app.util.widget.Button;

/**
 * Horizontal list of buttons, one page of setWidth apart each. The item at index rests at the
 * position given by setPosition. drag scrolls by the finger's offset from where the touch started,
 * settle picks the page to snap to once the finger is lifted, and update moves toward it by at most
 * snapSpeed pixels per frame, places the items and draws the ones in view.
 */
public final class Carousel {
	public final List<Button> items = new ArrayList<Button>();

	/** Item at rest in front; equals targetIndex once the snap has finished. */
	public int index;
	/** Item the carousel is snapping to. */
	public int targetIndex;
	/** Pixels moved per update while snapping. */
	public float snapSpeed = 50f;
	/** Set by the caller while a drag is going on; settle clears it. */
	public boolean dragged;

	private float centerX;
	public float centerY;

	private float width;
	/** Scroll position in pixels: item i is in front at i * width. */
	private float scroll;
	private float dragStart;

	public final void setWidth( float width ) {
		this.width = width;
	}

	public final void reset() {
		// Puts index in front at once and cancels any pending snap or drag.
		scroll = index * width;
		targetIndex = index;
		dragged = false;
	}

	public final void setIndex( int i ) {
		index = i;
		targetIndex = i;
		scroll = i * width;
	}

	/** Appends an item; its state becomes its index. */
	public final void add( Button button ) {
		// state is taken before the append, so it equals the item's position in items.
		button.state = items.size();
		items.add( button );
		layout();
	}

	public final void setPosition( float x, float y ) {
		centerX = x;
		centerY = y;
		layout();
	}

	/** Scrolls by dx pixels (finger offset from the touch start; positive moves to earlier items). */
	public final void drag( float dx ) {
		if( !dragged ) {
			dragStart = scroll;
		}
		// Example: 5 items of width 300 give max 1200; from dragStart 600, dx 700 gives -100,
		// which is clamped to 0.
		float max = Math.max( 0, items.size() - 1 ) * width;
		scroll = Math.min( max, Math.max( 0f, dragStart - dx ) );
	}

	/** After a drag, snaps to the nearest item, or to the neighbour once a fifth of a page was dragged. */
	public final void settle() {
		if( !dragged ) {
			return;
		}
		dragged = false;
		// Example with width 300 and index 2: scroll 680 rounds to 2, but it is 80 past, more than
		// 60, so the target becomes 3; scroll 650 is only 50 past and stays at 2. Width 0 keeps
		// index.
		int target = width > 0 ? Math.round( scroll / width ) : index;
		if( target == index ) {
			if( scroll - index * width > width / 5f ) {
				target = index + 1;
			} else if( index * width - scroll > width / 5f ) {
				target = index - 1;
			}
		}
		// Clamped to the list; with no items the bounds give -1 and then 0, so the target is 0.
		targetIndex = Math.max( 0, Math.min( items.size() - 1, target ) );
	}

	public final boolean isMoving() {
		return dragged || index != targetIndex || scroll != targetIndex * width;
	}

	public final void update() {
		if( !dragged ) {
			float goal = targetIndex * width;
			// Example with speed 50: scroll 680 heading for 600 steps to 630, then lands exactly
			// on 600, which ends isMoving. index changes only on that landing.
			if( Math.abs( goal - scroll ) <= snapSpeed ) {
				scroll = goal;
				index = targetIndex;
			} else {
				scroll += goal > scroll ? snapSpeed : -snapSpeed;
			}
		}
		layout();
		for( int i = 0; i < items.size(); i++ ) {
			Button button = items.get( i );
			// Only items less than one page from centerX are drawn, so the front item and parts of
			// its neighbours; with width 0 none are drawn.
			if( Math.abs( button.x - centerX ) < width ) {
				button.draw();
			}
		}
	}

	/** Passes a tap to the items; the front item's index is GameState.GRID while they handle it. */
	public final void tap( float x, float y ) {
		// Written before the loop so each item's onTouch can read which item is in front.
		GameState.GRID = index;
		for( int i = 0; i < items.size(); i++ ) {
			items.get( i ).onTouch( x, y );
		}
	}

	private void layout() {
		for( int i = 0; i < items.size(); i++ ) {
			items.get( i ).setPosition( centerX + i * width - scroll, centerY );
		}
	}
}
