/*
 * Draws one mode button and starts play in that mode when it is touched. draw() picks an icon by
 * the button's state (0–4); an unlocked mode also shows the total stars earned over its six
 * levels, and a locked mode shows a locked variant unless the premium flag is set. Every drawing
 * path that does not return early advances the blink counter shared through GameScreen.tick.
 * onTouch() either opens the level grid or passes the state to GameState.setMode.
 */
package net.brironix.app.greedypigs.full.panel;

import com.android.vending.billing.Myandroidmarketbilling;

import net.brironix.app.greedypigs.full.GP;
import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.graphics.Draw;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.util.widget.Button;

final class ActionButton extends Button {
	final GameScreen owner;

	public ActionButton( GameScreen gameScreen, float width, float height ) {
		super( width, height );
		owner = gameScreen;
	}

	/**
	 * Shared by the unlocked and premium paths; states outside 0–4 draw nothing.
	 */
	private void drawIcon() {
		switch( state ) {

			case 0:
				Draw.drawSprite( 2, 6, x, y, 3, CameraView.pixelScale );
				break;
			case 1:
				Draw.drawSprite( 2, 11, x, y, 3, CameraView.pixelScale );
				break;
			case 2:
				Draw.drawSprite( 2, 12, x, y, 3, CameraView.pixelScale );
				break;
			case 3:
				Draw.drawSprite( 44, 1, x, y, 3, CameraView.pixelScale );
				break;
			case 4:
				Draw.drawSprite( 43, 1, x, y, 3, CameraView.pixelScale );
				break;
			default:
				break;
		}
	}

	@Override
	public final void draw() {
		// Unlock is checked on world 0, at level 0 of the mode named by state.
		if( Entity.game.levels.isUnlocked( 0, state, 0 ) ) {
			drawIcon();
			// draw button stars
			float offset_x = Entity.game.sprites.get( 2 ).frames[ 13 ].width * CameraView.pixelScale;
			float offset_y = Entity.game.sprites.get( 2 ).frames[ 13 ].height * CameraView.pixelScale;
			Draw.drawSprite( 2, 3, x + width / 2f, y - height / 2f, 40, CameraView.pixelScale );
			Draw.drawSprite( 2, 13, x - width / 2f + offset_x, y + height / 2f - offset_y / 2f, 20, CameraView.pixelScale );
			int count = 0;
			// Sums the stars of all six world-0 levels of this mode; e.g. stars 3,2,0,0,0,0 give a
			// count of 5 and the text "5a18".
			for( int i = 0; i < 6; i++ ) {
				count += Entity.game.levels.getStars( 0, state, i );
			}
			Draw.drawText( 13, count + "a" + 18, x - width / 2f + offset_x * 2f, y + height / 2f - offset_y, 6 );
		} else {
			if( !Myandroidmarketbilling.premium ) {
				// locked icons return early and skip the blink counter
				switch( state ) {

					case 0:
						Draw.drawSprite( 2, 6, x, y, 3, CameraView.pixelScale );
						return;
					case 1:
						Draw.drawSprite( 2, 11, x, y, 3, CameraView.pixelScale );
						Draw.drawSprite( 2, 22, x, y, 3, CameraView.pixelScale );
						return;
					case 2:
						Draw.drawSprite( 2, 12, x, y, 3, CameraView.pixelScale );
						Draw.drawSprite( 2, 22, x, y, 3, CameraView.pixelScale );
						return;
					case 3:
						Draw.drawSprite( 44, 0, x, y, 3, CameraView.pixelScale );
						return;
					case 4:
						Draw.drawSprite( 43, 0, x, y, 3, CameraView.pixelScale );
						return;
					default:
						return;
				}
			} else {
				drawIcon();
				Draw.drawSprite( 2, 23, x, y, 3, CameraView.pixelScale );
			}
		}

		// process blinks
		if( GP.blink ) {
			GameScreen.tick++;
			if( GameScreen.tick >= 25 ) {
				GameScreen.tick = 0;
				GP.blink = false;
			}
		}
	}

	@Override
	public final void onTouch( float x, float y ) {
		if( !contains( x, y ) ) {
			return;
		}

		if( state == GameState.GRID ) {
			// ignore touches while busy
			if( GameState.isBusy() ) {
				return;
			}
			// The mode is set before the unlock test, so the test reads the new value.
			GameRenderer.mode = GameState.GRID;
			if( Entity.game.levels.isUnlocked( 0, GameRenderer.mode, 0 ) ) {
				owner.setState( 2 );
			} else if( GameRenderer.mode > 0 ) {
				// clear actions
				GP.instance.actions.clearQueue();
			}
		} else {
			// Outside the grid state, IDLE is ignored and any other state becomes the game mode.
			if( state == GameState.IDLE ) {
				return;
			}
			GameState.setMode( state );
		}

	}

}
