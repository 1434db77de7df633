/*
 * Lets the player tap a pig to buy a temporary magnet, and plays the magnet's animations. A short
 * tap on the pig that avoids the HUD controls spends the magnet cost and starts an active period
 * counted in updates. When that period ends, a closing chain of sequences runs on the main
 * animation, while a glow sprite grows toward the magnet range. The main, hit and glow animations
 * must all be set before update runs, because later steps call them unconditionally.
 */
package net.brironix.app.greedypigs.full.pig;

import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.gameplay.Balance;
import net.brironix.app.greedypigs.full.panel.GameState;
import net.brironix.app.greedypigs.full.input.TouchState;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.util.Geometry;

public class MagnetBehavior extends Behavior {
    private float glowScale;
    /**
     * Updates since activation; this counts only while the magnet is active and is cleared when
     * the period ends.
     */
    private int activeFrames;
    private boolean active;
    private Animation mainAnimation;
    private Animation hitAnimation;
    private Animation glowAnimation;
        
        public MagnetBehavior() {
        super();
        reset();
        }

        /**
         * Clears the animation links, so the setters must be called again before the next update.
         */
        @Override
    public final void reset() {
        mainAnimation = null;
        glowAnimation = null;
        hitAnimation = null;
        active = false;
        activeFrames = 0;
        glowScale = 1.0f;
        }
        
        public final void setMainAnimation(Animation a) {
            this.mainAnimation = a;
        }
        
        public final void setHitAnimation(Animation a) {
            this.hitAnimation = a;
        }
        
        public final void setGlowAnimation(Animation a) {
            this.glowAnimation = a;
        }
        
        public final boolean isActive() { return active; }
        
        @Override
    public final void update(float deltaT, Entity entity) {
        if (GameRenderer.isPaused()) return;
        final Entity2 pig = (Entity2) entity;  
        final TouchState touch = Entity.game.input.getTouch();
        
        float x = pig.getPosition().x;
        float y = pig.getPosition().y;
        float w = pig.width;
        float h = pig.height;
        
        // a short tap on the pig activates the magnet if enough gold is available
        if(mainAnimation != null && !active && touch.isReleased() && touch.getDuration() < 20.0f) {
            // The score must strictly exceed the cost: with a score equal to magnetCost, the tap
            // does nothing.
            if ( Entity.game.stats.getScore() > Balance.magnetCost ) {
                // Touch coordinates are converted to world space before the test against the pig
                // rectangle.
                float localX = Geometry.toWorldX(touch.position.x);
                float localY = Geometry.toWorldY(touch.position.y);
                if (Geometry.contains(localX, localY, x, y, w, h)) {
                    
                    // taps on the HUD controls are not meant for the pig
                    final GameState state = Entity.game.hud;
                    if (touch.isInside(state.pauseButton) || touch.isInside(state.nextPigButton) ||
                        touch.isInside(state.speedButton) || touch.isInside(state.moneyPanel) ||
                        touch.isInside(state.healthPanel)) {
                        return;
                    }
                    
                    mainAnimation.setSequence(20);
                    hitAnimation.setVisible(false);
                    active = true;
                    
                    glowScale = 1.0f;
                    if(glowAnimation != null) glowAnimation.setVisible(true);
                    
                    Entity.game.stats.trySpend( Balance.magnetCost );
                    
                    Entity.game.controller.spawnMinus( x, y, (int)( Balance.magnetCost ) );
                }
            }
        }
        
        // Sequence 20 plays once on activation, then falls back to sequence 4.
        if(mainAnimation.getSequence() == 20) {
            if(mainAnimation.isFinished()) {
                mainAnimation.setSequence(4);
            }
        }
        
        if(active) {
            // The activating update already counts as 1, so with a magnetDuration of 300 the
            // magnet ends on the 301st update.
            activeFrames++;
            
            if(activeFrames > Balance.magnetDuration) {
                active = false;
                activeFrames = 0;
                mainAnimation.setSequence(24);
                glowAnimation.setVisible(false);
            }
        }
        
        // The closing chain plays 24 with the hit animation shown, then 25, then 22. Event 22 is
        // played on every update spent in 25.
        if(mainAnimation.getSequence() == 24) {
            if(mainAnimation.isFinished()) {
                mainAnimation.setSequence(25);
            }
            hitAnimation.setVisible(true);
        }
        if(mainAnimation.getSequence() == 25) {
            if(mainAnimation.isFinished()) {
                mainAnimation.setSequence(22);
            }
            Entity.game.events.play(22);
        }
        
        // grow the glow until it covers the magnet's range
        if(glowAnimation.isVisible()) {
            // The glow grows by 0.46 per update until it reaches magnetRange/32. For example, a
            // range of 160 gives a target of 5, which is passed after 9 updates at a scale of
            // 5.14.
            if(glowScale < Balance.magnetRange/32.0f) {
                glowScale += 0.46f;
                glowAnimation.setScale(glowScale);
            }
        }
        }
}
