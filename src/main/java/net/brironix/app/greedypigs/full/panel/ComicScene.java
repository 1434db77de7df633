/*
 * Draws a comic page in stages while visible. Each update clears the full viewport, draws a
 * background sprite in the viewport less the bottom bar, then reveals the picture in three 20-tick
 * phases through shapeLeft, shapeMid and shapeFull before showing it inside a border. Touch
 * releases move the scene on: the first one skips the reveal, and any later one, or any after the
 * reveal has finished, calls the renderer's advance. loadFrames must run before the page is shown,
 * since it creates and loads only the texture for the current index. update calls
 * CameraView.updateViewport itself and leaves the camera's shared view fields in their bar-reduced
 * state.
 */
package net.brironix.app.greedypigs.full.panel;

import android.graphics.RectF;

import net.brironix.app.greedypigs.full.GP;
import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Screen;
import net.brironix.app.greedypigs.full.entity.Vector;
import net.brironix.app.greedypigs.full.graphics.Draw;
import net.brironix.app.greedypigs.full.graphics.Frame;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.greedypigs.full.shape.Outline;
import net.brironix.app.greedypigs.full.texture.Texture;
import net.brironix.app.greedypigs.lite.R;

/**
 * Comic page shown between stages. The scene index is level + stage * 6, and only 0, 6, 12, 18
 * and 24 have their own textures. Any other index draws as scene 0 with frame1.
 */
public final class ComicScene extends Entity {
    private boolean visible;
    private Outline shapeLeft;
    private Outline shapeMid;
    private Outline shapeFull;
    private Outline shapeFade;
    private Outline shapeScreen;
    private Vector pagePos;
    private RectF borderRect;
    /**
     * Counts touch releases since reset; any value above 0 skips straight to the bordered picture.
     */
    private int panelStep;
    private Texture frame1;
    private Texture frame2;
    private Texture frame3;
    private Texture frame4;
    private Texture frame5;
    /**
     * Set once the bordered picture has been drawn, so that a release can advance.
     */
    private boolean animationDone;
    /**
     * Updates since reset, counted even while a dialog is open.
     */
    private int tick;

    public ComicScene() {
        visible = false;
        shapeLeft = new Outline();
        shapeMid = new Outline();
        shapeFull = new Outline();
        shapeFade = new Outline();
        shapeScreen = new Outline();
        pagePos = new Vector();
        borderRect = new RectF();

        reset();
    }

    private void drawFrame(int sceneIndex) {
        ShapeRenderer shapeRenderer = game.shapeRenderer;
        switch (sceneIndex) {
            default:
            case 0:
                shapeFull.setTexture(frame1);
                // The whole picture uses origin 371,371 with Outline.WHOLE, unlike the partial
                // reveals in update; the region differs by a few units between scene 0, scene 6
                // and the rest.
                shapeFull.setOrigin(371, 371, Outline.WHOLE);
                shapeFull.setRegion(160, 110, 240, 290);
                break;
            case 6:
                shapeFull.setTexture(frame2);
                shapeFull.setOrigin(371, 371, Outline.WHOLE);
                shapeFull.setRegion(153, 103, 233, 283);
                break;
            case 12:
                shapeFull.setTexture(frame3);
                shapeFull.setOrigin(371, 371, Outline.WHOLE);
                shapeFull.setRegion(150, 100, 230, 280);
                break;
            case 18:
                shapeFull.setTexture(frame4);
                shapeFull.setOrigin(371, 371, Outline.WHOLE);
                shapeFull.setRegion(150, 100, 230, 280);
                break;
            case 24:
                shapeFull.setTexture(frame5);
                shapeFull.setOrigin(371, 371, Outline.WHOLE);
                shapeFull.setRegion(150, 100, 230, 280);
                break;
        }
        // Layer 9102 lies above the 9101 layer that update uses for the fill and background.
        shapeRenderer.draw(shapeFull, pagePos, 9102, false);
    }

    public final void loadFrames() {
        // Creates and loads only the texture for this index; an index not listed loads none.
        switch ((GameRenderer.slot) + (GameRenderer.mode) * 6) {
            case 0:
                frame1 = game.textures.create(R.raw.manhua1);

                game.textures.load(frame1);
                break;
            case 6:
                frame2 = game.textures.create(R.raw.manhua2);

                game.textures.load(frame2);
                break;
            case 12:
                frame3 = game.textures.create(R.raw.manhua3);

                game.textures.load(frame3);
                break;
            case 18:
                frame4 = game.textures.create(R.raw.manhua4);

                game.textures.load(frame4);
                break;
            case 24:
                frame5 = game.textures.create(R.raw.manhua5);

                game.textures.load(frame5);
                break;
        }
    }

    @Override
    public final void update(float f, Entity v) {
        if (visible) {
            Draw.setLayer(9101);

            // The first viewport leaves out the bar, so the fill covers the full height; the
            // second call below removes the bar for the sprite and the page.
            CameraView.updateViewport(Screen.width, Screen.height, false);
            Draw.setClip(CameraView.viewLeft, CameraView.viewTop, CameraView.viewRight, CameraView.viewBottom);

            // Index of the comic: level plus six per stage
            int sceneIndex = (GameRenderer.slot) + (GameRenderer.mode) * 6;

            Draw.fillRect(0, CameraView.viewLeft, CameraView.viewRight, CameraView.viewTop, CameraView.viewBottom);

            CameraView.updateViewport(Screen.width, Screen.height, true);
            Draw.setClip(CameraView.viewLeft, CameraView.viewTop, CameraView.viewRight, CameraView.viewBottom);

            // While a dialog is open nothing else is drawn and releases are ignored, but tick
            // still grows, so reveal phases can pass unseen.
            if (!game.dialog.isOpen()) {
                Draw.drawSprite(29, 1, CameraView.centerX, CameraView.centerY, 3, CameraView.pixelScale);
            }

            if (!game.dialog.isOpen()) {
                // With no release yet, tick 0 to 20 shows the left reveal, 21 to 40 the middle
                // reveal, 41 to 60 the whole picture, and after that the border and picture.
                if ((tick <= 20) && (panelStep == 0)) {
                    ShapeRenderer shapeRenderer = game.shapeRenderer;
                    switch (sceneIndex) {
                        default:
                        case 0:
                            shapeLeft.setTexture(frame1);
                            // In mode 0 the origin is the region's top-left corner.
                            shapeLeft.setOrigin(160, 110, 0);
                            shapeLeft.setRegion(160, 110, 240, 290);
                            break;
                        case 6:
                            shapeLeft.setTexture(frame2);
                            shapeLeft.setOrigin(153, 103, 0);
                            shapeLeft.setRegion(153, 103, 233, 283);
                            break;
                        case 12:
                            shapeLeft.setTexture(frame3);
                            shapeLeft.setOrigin(150, 100, 0);
                            shapeLeft.setRegion(150, 100, 230, 280);
                            break;
                        case 18:
                            shapeLeft.setTexture(frame4);
                            shapeLeft.setOrigin(150, 100, 0);
                            shapeLeft.setRegion(150, 100, 230, 280);
                            break;
                        case 24:
                            shapeLeft.setTexture(frame5);
                            shapeLeft.setOrigin(150, 100, 0);
                            shapeLeft.setRegion(150, 100, 230, 280);
                            break;
                    }
                    shapeRenderer.draw(shapeLeft, pagePos, 9102, false);
                } else if ((tick <= 40) && (panelStep == 0)) {
                    ShapeRenderer shapeRenderer = game.shapeRenderer;
                    switch (sceneIndex) {
                        default:
                        case 0:
                            shapeMid.setTexture(frame1);
                            // In mode 1 the origin is the region's bottom-right corner.
                            shapeMid.setOrigin(240, 290, 1);
                            shapeMid.setRegion(160, 110, 240, 290);
                            break;
                        case 6:
                            shapeMid.setTexture(frame2);
                            shapeMid.setOrigin(233, 283, 1);
                            shapeMid.setRegion(153, 103, 233, 283);
                            break;
                        case 12:
                            shapeMid.setTexture(frame3);
                            shapeMid.setOrigin(230, 280, 1);
                            shapeMid.setRegion(150, 100, 230, 280);
                            break;
                        case 18:
                            shapeMid.setTexture(frame4);
                            shapeMid.setOrigin(230, 280, 1);
                            shapeMid.setRegion(150, 100, 230, 280);
                            break;
                        case 24:
                            shapeMid.setTexture(frame5);
                            shapeMid.setOrigin(230, 280, 1);
                            shapeMid.setRegion(150, 100, 230, 280);
                            break;
                    }
                    shapeRenderer.draw(shapeMid, pagePos, 9102, false);
                } else if ((tick <= 60) && (panelStep == 0)) {
                    drawFrame(sceneIndex);
                } else {
                    Draw.setLayer(9102);

                    Frame[] frames = game.sprites.getFrames();

                    float icx = frames[29].frames[1].x * CameraView.pixelScale;
                    float icy = frames[29].frames[1].y * CameraView.pixelScale;
                    float ia = frames[29].frames[0].x * CameraView.pixelScale;
                    float ib = frames[29].frames[0].y * CameraView.pixelScale;

                    // The border sprite's (29, 0) rectangle, from sheet 29 points times pixelScale. It is ia
                    // wide and ends at x = icx, vertically centred with its top at centerY - icy /
                    // 2, and ib tall.
                    borderRect.set((icx - ia), CameraView.centerY - icy / 2, icx, (CameraView.centerY - icy / 2) + ib);

                    Draw.drawFrameIn(29, 0, borderRect);

                    drawFrame(sceneIndex);

                    // Stays true until reset, so every later release advances.
                    animationDone = true;
                }
            }

            if (game.input.getTouch().isReleased()) {
                if (!game.dialog.isOpen()) {
                    // Example: a release at tick 10 only raises panelStep to 1, which makes the
                    // next update draw the bordered picture; a second release then calls advance.
                    // A release after tick 60 advances at once.
                    if ((panelStep > 0) || animationDone) {
                        GP.renderer.advance();
                    }

                    // panelStep grows on every release, including those that advance.
                    panelStep++;
                }
            }

            tick++;
        }
    }

    public final void setVisible(boolean v) {
        visible = v;
    }

    @Override
    public final void reset() {
        // pagePos takes the view centre at the moment reset runs and does not follow the viewport
        // that update recomputes later.
        pagePos.set(CameraView.centerX, CameraView.centerY);

        animationDone = false;

        panelStep = 0;
        tick = 0;
    }
}
