/*
 * Draws an amount near its entity in every pre-draw pass and moves the entity one unit along y per
 * update while the game is neither frozen nor paused, so the text drifts. The caller sets amount,
 * change and kind, and reset returns them to 0 and INVALID. Kind chooses a text prefix, and change
 * chooses the first draw argument, 14 for ADD and 15 for MINUS. With kind INVALID a bare number is
 * drawn. With change INVALID nothing is drawn and the entity stays where it is.
 */
package net.brironix.app.greedypigs.full.pig;

import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.util.Geometry;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.greedypigs.full.graphics.Draw;

public class FloatingText extends Behavior {
	
	private int amount;
	private ChangeType change;
	private CurrencyType kind;
	
	public FloatingText() {
		super();
		this.reset();
		this.phase = PigState.PRE_DRAW.ordinal();
	}

	@Override
	public final void update(float elapsed, Entity currentEntity) {
		Entity2 body = (Entity2)currentEntity;
		float xOffset = body.getPosition().x;
		// The text sits 48 units along y from the entity's position, and that offset is applied
		// before the conversion to screen coordinates.
		float yOffset = 48 + body.getPosition().y;
		float realX = Geometry.toScreenX(xOffset);
		float realY = Geometry.toScreenY(yOffset);
		Draw.setLayer(6900);
		// A MONEY or PEOPLE kind matches here only together with ADD or MINUS, so each branch
		// needs both fields set.
		if(this.kind == CurrencyType.MONEY && this.change == ChangeType.ADD) {
			Draw.drawText(14, "ca" + Integer.toString(this.amount), realX, realY, 17, 20, 30, true);
			FloatingText.drift(body);
		}
		else if(this.kind == CurrencyType.MONEY && this.change == ChangeType.MINUS) {
			Draw.drawText(15, "cb" + Integer.toString(this.amount), realX, realY, 17, 20, 30, true);
			FloatingText.drift(body);
		}
		else if(this.kind == CurrencyType.PEOPLE && this.change == ChangeType.ADD) {
			Draw.drawText(14, "da" + Integer.toString(this.amount), realX, realY, 17, 20, 30, true);
			FloatingText.drift(body);
		}
		else if(this.kind == CurrencyType.PEOPLE && this.change == ChangeType.MINUS) {
			Draw.drawText(15, "db" + Integer.toString(this.amount), realX, realY, 17, 20, 30, true);
			FloatingText.drift(body);
		}
		else if(this.change == ChangeType.ADD) {
			Draw.drawNumber(14, this.amount, realX, realY, 17, 20, 30, true);
			FloatingText.drift(body);
		} 
		else if(this.change == ChangeType.MINUS) {
			Draw.drawNumber(15, this.amount, realX, realY, 17, 20, 30, true);
			FloatingText.drift(body);
		}
	}
	
	public final void setAmount(int amount) {
		this.amount = amount;
	}

	public final void setChange(ChangeType change) {
		this.change = change;
	}
	
	public final void setKind(CurrencyType kind) {
		this.kind = kind;
	}

	@Override
	public final void reset() {
		this.amount = 0;
		this.change = ChangeType.INVALID;
		this.kind = CurrencyType.INVALID;
	}
	
	/**
	 * This is called only from inside a draw branch, so an entity whose change is INVALID never
	 * moves. Freezing or pausing stops the movement but not the drawing.
	 */
	private static void drift(Entity2 p) {
		if(!Entity.game.controller.isFrozen() && !GameRenderer.isPaused()) {
			p.getPosition().y = p.getPosition().y + 1;
		}
	}

}
