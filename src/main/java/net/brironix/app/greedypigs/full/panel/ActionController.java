/*
 * Turns the pig's two presses and the totem and call touches into game effects, and charges their
 * prices through game.stats. update() does nothing until setEnabled(true) is called; it then reads
 * the press and lock flags, polls the pig and acts on the target's type, queueing entities on
 * game.actions, playing sounds and spending the price. placeTotem and removePig queue entities at
 * a touch point and share one totem sound that is loaded on first use. The static spawn helpers
 * queue floating text and do nothing when the entity manager or the action queue is missing.
 */
package net.brironix.app.greedypigs.full.panel;

import android.content.Context;
import android.os.Vibrator;

import net.brironix.app.greedypigs.full.entity.ActionQueue;
import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.entity.EntityList;
import net.brironix.app.greedypigs.full.entity.EntityManager;
import net.brironix.app.util.Geometry;
import net.brironix.app.greedypigs.full.entity.Screen;
import net.brironix.app.greedypigs.full.input.Pig;
import net.brironix.app.greedypigs.full.input.TouchState;
import net.brironix.app.greedypigs.full.pig.Animation;
import net.brironix.app.greedypigs.full.pig.ChangeType;
import net.brironix.app.greedypigs.full.pig.CurrencyType;
import net.brironix.app.greedypigs.full.pig.EnemyBehavior;
import net.brironix.app.greedypigs.full.gameplay.Balance;
import net.brironix.app.greedypigs.full.gameplay.DamageType;
import net.brironix.app.greedypigs.full.gameplay.StatusEffect;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.greedypigs.lite.R;

public final class ActionController extends Entity {
	/** What a pig's first press (STOMP) costs, by its type: only type 0 has an effect. */
	public static final float[] FIRST_PRICE = { 150f, 0f, 0f };
	/** What a pig's second press (SPELL) costs, by its type. */
	public static final float[] SECOND_PRICE = { 100f, 180f, 200f };
	/** What the master call (removePig) costs. */
	public static final float CALL_PRICE = 80f;

	private SoundEffect totemSound = null;
	private boolean enabled = false;

	public static void spawnPeople( float x, float y ) {
		final EntityManager entities = game.entityManager;
		final ActionQueue queue = game.actions;
		if( entities == null || queue == null ) {
			return;
		}

		queue.add( entities.createFloatingText( x, y, 1, ChangeType.ADD, CurrencyType.PEOPLE ) );
	}

	/**
	 * Queues floating text with the given value and no currency type.
	 */
	public static void spawnValue( float x, float y, int value ) {
		final EntityManager entities = game.entityManager;
		final ActionQueue queue = game.actions;
		if( entities == null || queue == null ) {
			return;
		}
		queue.add( entities.createFloatingText( x, y, value, ChangeType.ADD, CurrencyType.INVALID ) );
	}

	/**
	 * Queues floating text that subtracts value from money; placeTotem uses it to show the totem
	 * price.
	 */
	public static void spawnMinus( float x, float y, int value ) {
		final EntityManager entities = game.entityManager;
		final ActionQueue queue = game.actions;
		if( entities == null || queue == null ) {
			return;
		}
		queue.add( entities.createFloatingText( x, y, value, ChangeType.MINUS, CurrencyType.MONEY ) );
	}

	@Override
	public final void update( float dt, Entity entity ) {

		if( !enabled ) {
			return;
		}

		final Pig pig = game.pig;
		// The flags are read before poll(), so this frame acts on the presses as they stood before
		// polling; poll() still runs when the pig is locked.
		final boolean was_locked = pig.isLocked();
		final boolean pressed_a = pig.isFirstPressed();
		final boolean pressed_b = pig.isSecondPressed();
		pig.poll();

		// While the pig is locked, presses are neither acted on nor consumed.
		if( was_locked ) {
			return;
		}

		// A first press takes priority, so when both presses are set only the first is handled
		// this frame. Types other than 0 do nothing here but still consume the press.
		if( pressed_a && target != null ) {
			switch( target.getType() ) {
				case 0:
					game.events.play( EventQueue.HIT );

					final EntityManager entities = game.entityManager;
					final ActionQueue queue = game.actions;
					if( entities != null && queue != null ) {
						queue.add( entities.createWarStomp( target.getPosition().x, target.getPosition().y ) );
					}

					if( game.camera != null ) {
						game.camera.startSway();
					}
					// Vibration needs settings, a context and a vibrator service all to be
					// present, and it lasts 100 ms.
					if( game.settings != null ) {
						final Context screen = Screen.context;
						if( screen != null ) {
							final Vibrator vibrator = (Vibrator) screen.getSystemService( "vibrator" );
							if( vibrator != null ) {
								vibrator.vibrate( 100L );
							}
						}
					}
					final Animation animation = (Animation) target.getComponent( Animation.class );
					if( animation != null ) {
						animation.playSound( 26 );
					}

					// stun foes near target
					Entity2 entity2 = target;
					if( entity2 != null ) {

						final EntityList entities2 = game.enemies.getList();
						Object[] foes = entities2.toArray();
						final int count = entities2.size();

						final float target_x = entity2.getPosition().x;
						final float target_y = entity2.getPosition().y;

						// Every foe within 150 world units of the target's position, the target
						// included if it is in the list, takes the scaled stun hit. Foes for which
						// that call returns true add their value to the score and are removed.
						for( int i = 0; i < count; i++ ) {
							entity2 = (Entity2) foes[i];
							final float foe_x = entity2.getPosition().x;
							final float foe_y = entity2.getPosition().y;

							if( Geometry.distance( target_x, target_y, foe_x, foe_y ) <= 150f ) {
								final EnemyBehavior effect = (EnemyBehavior) entity2.getComponent( EnemyBehavior.class );
								if( effect != null ) {
									final boolean stunned = effect.takeScaledDamage( 0.3f, 60f,
											StatusEffect.STUN, DamageType.INVALID );
									if( stunned ) {
										game.stats.addScore( effect.value );
										entity2.remove();
									}
								}
							}

						}

					}

					// The price is spent after the effect, however many foes were hit.
					game.stats.trySpend( FIRST_PRICE[0] );
					break;
			}
			pig.consumeFirst();
		} else if( pressed_b && target != null ) {
			switch( target.getType() ) {

				case 0:
					game.events.play( EventQueue.MISS );
					if( target != null ) {
						target.setAnimState( 2 );

						// assign default anim
						final Animation animation = (Animation) target.getComponent( Animation.class );
						animation.setEndFrame( Balance.ANIM_DEFAULT );

						target.refresh();
					}
					game.stats.trySpend( SECOND_PRICE[0] );
					break;

				case 1:
					game.events.play( EventQueue.MISS );
					final EntityManager entities = game.entityManager;
					final ActionQueue queue = game.actions;
					if( entities != null && queue != null ) {
						// Types 1 and 2 place their effect at the world point under the screen
						// centre rather than at the target.
						queue.add( entities.createNuke( Geometry.toWorldX( CameraView.centerX ), Geometry.toWorldY( CameraView.centerY ) ) );
					}
					game.stats.trySpend( SECOND_PRICE[1] );
					break;

				case 2:
					game.events.play( EventQueue.MISS );
					final EntityManager entities2 = game.entityManager;
					final ActionQueue queue2 = game.actions;
					if( entities2 != null && queue2 != null ) {
						queue2.add( entities2.createTimePhase( Geometry.toWorldX( CameraView.centerX ), Geometry.toWorldY( CameraView.centerY ) ) );
					}
					game.stats.trySpend( SECOND_PRICE[2] );
					break;

			}
			// Any second press on a target is consumed, including presses on types with no case.
			pig.consumeSecond();
		}

	}

	/** True while the game is frozen (a tutorial step shows; GameRenderer.freeze). */
	public final boolean isFrozen() {
		return GameRenderer.isFrozen();
	}

	public final void setEnabled( boolean enabled ) {
		this.enabled = enabled;
	}

	/**
	 * Returns false and changes nothing if pigCount has reached pigLimit, if entities or queue is
	 * missing, or if the score is below 110. A score of exactly 110 passes, since 110 - 110 is not
	 * below zero.
	 */
	public final boolean placeTotem( TouchState touch ) {
		final PlayerStats stats = game.stats;
		if( stats.pigCount >= stats.pigLimit ) {
			return false;
		}
		final EntityManager entities = game.entityManager;
		final ActionQueue queue = game.actions;
		if( entities == null || queue == null ) {
			return false;
		}
		// The checks run in this order: pig limit, then managers, then score. A full pig count is
		// rejected before the score is read.
		if( ( stats.getScore() - GameState.PIG_PRICE ) < 0.0f ) {
			return false;
		}
		float x = Geometry.toWorldX( touch.position.x );
		// The totem is placed 128/zoom screen units further along y than the touch; e.g. at zoom 2
		// the offset is 64.
		float y = Geometry.toWorldY( touch.position.y + ( 128f / CameraView.zoom ) );
		final Entity2 totem = entities.createTowerVariant( x, y, 2, false );
		// Spending, the pig count, charge use and queueing happen only after every check passes,
		// so a false return leaves all of them unchanged.
		stats.trySpend( GameState.PIG_PRICE );
		stats.pigCount++;
		game.charge.consume();
		queue.add( totem );

		// load the totem sound once
		if( totemSound == null ) {
			totemSound = game.events.loadSound( R.raw.sfx_totem );
		}
		game.events.post( totemSound );

		// spawn stuff
		spawnMinus( x, y, GameState.PIG_PRICE );
		spawnPeople( x, y - 30f );

		return true;
	}

	/**
	 * Queues a master call aimed at the current target at the touch point, plays sounds and spends
	 * CALL_PRICE. Unlike placeTotem, it checks no score before spending and returns nothing.
	 */
	public final void removePig( TouchState touch ) {
		final EntityManager entities = game.entityManager;
		final ActionQueue queue = game.actions;
		if( entities == null || queue == null ) {
			return;
		}
		final float x = Geometry.toWorldX( touch.position.x );
		final float y = Geometry.toWorldY( touch.position.y + ( 128f / CameraView.zoom ) );
		queue.add( entities.createMasterCall( x, y, target ) );

		if( totemSound == null ) {
			totemSound = game.events.loadSound( R.raw.sfx_totem );
		}
		game.events.post( totemSound );

		// The target's sound plays only while the target is still active; the hit event plays
		// either way.
		if( target != null && target.isActive() ) {
			final Animation animation = (Animation) target.getComponent( Animation.class );
			if( animation != null ) {
				animation.playSound( 26 );
			}
		}
		game.events.play( EventQueue.HIT );
		game.stats.trySpend( CALL_PRICE );
	}

	@Override
	public final void reset() {
	}

}
