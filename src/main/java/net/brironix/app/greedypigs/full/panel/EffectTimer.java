/*
 * Runs a ten-update transition once it is activated. Each update draws a full-view overlay with a
 * centred sprite, and the tenth update runs the timers and begins the chosen level.
 * setActive(true) restarts the count and sets charged; reset() clears both without changing
 * active.
 */
package net.brironix.app.greedypigs.full.panel;

import net.brironix.app.greedypigs.full.data.AnimIds;
import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Screen;
import net.brironix.app.greedypigs.full.graphics.Draw;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;

public final class EffectTimer extends Entity {
	private boolean active;
	private boolean charged;
	public int stepCount;

	public EffectTimer() {
		stepCount = 0;
		reset();
		active = false;
	}

	@Override
	public final void update( float dt, Entity entity ) {
		if( !active ) {
			return;
		}
		if( stepCount < 10 ) {
			CameraView.updateViewport( Screen.width, Screen.height, false );

			Draw.setLayer( 9300 );
			Draw.drawRect( CameraView.viewLeft, CameraView.viewTop, CameraView.viewRight, CameraView.viewBottom );
			Draw.drawBorder( CameraView.viewLeft, CameraView.viewTop, CameraView.viewRight, CameraView.viewBottom,
					AnimIds.BORDER );

			Draw.drawSprite( 7, 0, CameraView.centerX, CameraView.centerY, 3, CameraView.pixelScale );

			stepCount++;
			// The level index is mode*6+slot; e.g. mode 1 and slot 2 start level 8. After ten
			// steps nothing more is drawn until setActive(true) restarts the count.
			if( stepCount == 10 ) {
				// run timer actions
				game.timers.tick();
				GameRenderer.beginLevel( GameRenderer.mode * 6 + GameRenderer.slot );
			}
		}
	};

	public final void setActive( boolean active ) {
		this.active = active;
		if( this.active ) {
			charged = true;
			stepCount = 0;
		} else {
			charged = false;
		}
	};

	public final boolean isActive() {
		return active;
	}

	@Override
	public final void reset() {
		stepCount = 0;
		charged = false;
	}

	public final boolean isCharged() {
		return charged;
	}

}
