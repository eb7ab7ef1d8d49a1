/*
 * Checks that one key on the logo screen leads to the main menu with New game selected.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {
    @Test
    public void aKeyTakesTheLogoToTheMainMenuWithNewGameSelected() throws Exception {
        final FishTankCanvas canvas = Host.start().controller;
        Host.press(canvas, Canvas.LEFT);
        assertEquals(FishTankCanvas.MENU, canvas.currentScreen);
        assertEquals(FishTankCanvas.MAIN, canvas.menu);
        assertEquals("New game", canvas.items[canvas.selected]);
    }
}
