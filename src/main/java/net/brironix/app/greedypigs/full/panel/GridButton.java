/*
 * Lays out six level cells in a three-by-two grid, draws each cell by its progress value for the
 * current world and mode, and opens a level when a cell is touched. The cell rectangles are
 * computed once in the constructor from the camera view and the sprite sizes, so they do not
 * follow later viewport changes. draw() and onTouch() read the shared GameRenderer world, mode and
 * slot, and the game's level progress.
 */
package net.brironix.app.greedypigs.full.panel;

import android.graphics.RectF;

import net.brironix.app.greedypigs.full.GameConfig;
import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.graphics.Draw;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.util.widget.Button;

final class GridButton extends Button {
	RectF[] cells;

	float originX;
	float originY;

	final GameScreen owner;

	public GridButton( GameScreen gameScreen, float width, float height, float origin_x, float origin_y ) {
		super( width, height );
		owner = gameScreen;

		originX = origin_x;
		originY = origin_y;

		// 3x2 grid of cells
		cells = new RectF[6];

		final float center_x = CameraView.centerX;
		final float center_y = CameraView.viewHeight * 11f / 20f;

		final float size_x = this.width / 3f;
		final float size_y = 1.5f * size_x;

		final float offset_x = Entity.game.sprites.get( 2 ).frames[ 0 ].width * CameraView.pixelScale;
		final float offset_y = Entity.game.sprites.get( 2 ).frames[ 0 ].height * CameraView.pixelScale;
		for( int i = 0; i < 3; i++ ) {
			for( int j = 0; j < 2; j++ ) {
				// Row j=0, the one with smaller y, fills indices 3–5 and row j=1 fills 0–2, left
				// to right by i.
				final int index = ( ( 1 - j ) * 3 ) + i;

				float x_min = center_x + ( i - 1 ) * size_x - offset_x / 2f;
				float y_min = ( center_y - size_y / 2f ) + j * size_y - offset_y / 2f;
				float x_max = center_x + ( i - 1 ) * size_x + offset_x / 2f;
				float y_max = ( center_y - size_y / 2f ) + j * size_y + offset_y / 2f;

				cells[ index ] = new RectF( x_min, y_min, x_max, y_max );

			}
		}

	}

	@Override
	public final void draw() {
		LevelProgress levels = Entity.game.levels;
		// Only worlds 0 and 1 are drawn. Progress values 0, 1 and 2 each have their own look, and
		// any other value draws nothing.
		if( GameRenderer.currentWorld == 0 ) {
			for( int i = 0; i < cells.length; i++ ) {
				if( levels.levelProgress[ 0 ][ GameRenderer.mode ][ i ] == 0 ) {
					Draw.drawSprite( 2, 1, cells[ i ].centerX(), cells[ i ].centerY(), 3, CameraView.pixelScale );
					Draw.drawSprite( 2, 2, cells[ i ].centerX(), cells[ i ].centerY(), 3, CameraView.pixelScale );

					// For value 0 in world 0, the cell shows its star threshold for this mode as a
					// number.
					Draw.drawText( 20, GameConfig.starThresholds[ GameRenderer.mode ][ i ] + "", cells[ i ].centerX(), cells[ i ].centerY(), 3 );
				} else if( levels.levelProgress[ 0 ][ GameRenderer.mode ][ i ] == 1 ) {
					Draw.drawSprite( 2, 0, cells[ i ].centerX(), cells[ i ].centerY(), 3, CameraView.pixelScale );

					Draw.drawSprite( 2, 16, cells[ i ].centerX(), cells[ i ].centerY(), 3, CameraView.pixelScale );
				} else if( levels.levelProgress[ 0 ][ GameRenderer.mode ][ i ] == 2 ) {
					Draw.drawSprite( 2, 0, cells[ i ].centerX(), cells[ i ].centerY(), 3, CameraView.pixelScale );

					// Value 2 draws frame i+1 of sprite 17, scaled to a twelfth of the button
					// width and a sixth of its height.
					Draw.drawSpriteScaled( 17, i + 1, cells[ i ].centerX(), cells[ i ].centerY(), 3, width / 12f, height / 6f,
							false );

					// Up to three stars are drawn along the cell's top: k=0 one third of the cell
					// width left of centre, k=1 at the centre and k=2 one third right.
					for( int k = 0; k < 3; k++ ) {
						if( k < levels.getStars( 0, GameRenderer.mode, i ) ) {
							Draw.drawSprite( 2, 14, ( cells[ i ].centerX() - cells[ i ].width() / 3f )
									+ ( ( cells[ i ].width() / 3f ) * k ), cells[ i ].top, 17, CameraView.pixelScale );
						}
					}
					// draw upgrade cost for side 0 if any
					int price = Entity.game.starLabels.missingStarsA( GameRenderer.mode, i );
					// A price of zero means nothing to show, so the label is skipped.
					if( price != 0 ) {
						Draw.drawText( 24, price + "", cells[ i ].centerX() - cells[ i ].width() / 6f + ( 10f * CameraView.pixelScale ),
								cells[ i ].top - ( 40f * CameraView.pixelScale ), 3 );
					}
				}
			}
		} else if( GameRenderer.currentWorld == 1 ) {

			for( int i = 0; i < cells.length; i++ ) {
				if( levels.levelProgress[ 1 ][ GameRenderer.mode ][ i ] == 0 ) {
					Draw.drawSprite( 2, 1, cells[ i ].centerX(), cells[ i ].centerY(), 3, CameraView.pixelScale );
					Draw.drawSprite( 2, 18, cells[ i ].centerX(), cells[ i ].centerY(), 3, CameraView.pixelScale );
				} else if( levels.levelProgress[ 1 ][ GameRenderer.mode ][ i ] == 1 ) {
					Draw.drawSprite( 2, 0, cells[ i ].centerX(), cells[ i ].centerY(), 3, CameraView.pixelScale );

					Draw.drawSprite( 2, 16, cells[ i ].centerX(), cells[ i ].centerY(), 3, CameraView.pixelScale );
				} else if( levels.levelProgress[ 1 ][ GameRenderer.mode ][ i ] == 2 ) {
					Draw.drawSprite( 2, 0, cells[ i ].centerX(), cells[ i ].centerY(), 3, CameraView.pixelScale );

					Draw.drawSpriteScaled( 17, i + 1, cells[ i ].centerX(), cells[ i ].centerY(), 3, width / 12f, height / 6f,
							false );

					for( int k = 0; k < 3; k++ ) {
						if( k < levels.getStars( 1, GameRenderer.mode, i ) ) {
							Draw.drawSprite( 2, 15, ( cells[ i ].centerX() - cells[ i ].width() / 3f )
									+ ( ( cells[ i ].width() / 3f ) * k ), cells[ i ].top, 17, CameraView.pixelScale );
						}
					}
					// draw upgrade cost for side 1 if any
					int price = Entity.game.starLabels.missingStarsB( GameRenderer.mode, i );
					if( price != 0 ) {
						Draw.drawText( 24, price + "", cells[ i ].centerX() - cells[ i ].width() / 6f - ( 10f * CameraView.pixelScale ),
								cells[ i ].top - ( 30f * CameraView.pixelScale ), 33 );
						Draw.drawSprite( 2, 20,
								( cells[ i ].centerX() + cells[ i ].width() / 4f ) + ( 10f * CameraView.pixelScale ) - ( 10f * CameraView.pixelScale ),
								cells[ i ].top - ( 30f * CameraView.pixelScale ), 17, CameraView.pixelScale );
					}
				}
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
			for( int i = 0; i < cells.length; i++ ) {
				if( cells[ i ].contains( x, y ) ) {
					// In worlds 0 and 1 only the first cell that contains the point is handled,
					// because each branch returns; in any other world the touch does nothing.
					if( GameRenderer.currentWorld == 0 ) {
						// The slot is the cell index plus GameState.GRID times six, and both
						// worlds set it this way before checking it.
						GameRenderer.slot = i + ( GameState.GRID * 6 );
						// In world 0 an unlocked level opens the pause screen and a locked one
						// opens the score screen; input is reset on both paths.
						if( Entity.game.levels.isUnlocked( GameRenderer.currentWorld, GameRenderer.mode, GameRenderer.slot ) ) {
							GameScreen.showPause( owner );
							Entity.game.input.reset();
						} else {
							Entity.game.input.reset();
							GameScreen.showScore( owner );
						}
						return;
					} else if( GameRenderer.currentWorld == 1 ) {
						GameRenderer.slot = i + ( GameState.GRID * 6 );
						// World 1 needs at least one star on the same slot in world 0 and a ready
						// charge. With stars but no charge the selection is cleared, and without
						// stars the touch is ignored.
						if( Entity.game.levels.getStars( 0, GameRenderer.mode, GameRenderer.slot ) > 0 ) {
							if( Entity.game.charge.ready ) {
								GameScreen.showPause( owner );
								Entity.game.input.reset();
							} else {
								GameRenderer.deselect();
							}
						}
						return;
					}
				}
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
