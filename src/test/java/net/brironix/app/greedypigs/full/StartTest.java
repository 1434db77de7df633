/*
 * Checks that 60 frames carry the game from menu state -1, the loading screen, to 0, the main
 * menu.
 */
package net.brironix.app.greedypigs.full;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends GameTestBase {

    @Test
    public void loadingScreenLeadsToTheMainMenu() throws Exception {
        assertEquals(-1, menuState());
        frames(60);
        assertEquals(0, menuState());
    }
}
