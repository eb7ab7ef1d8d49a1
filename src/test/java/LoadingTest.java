/*
 * Checks that the shop, opened on a fresh start, lists the four fish types in order at prices
 * within 2 points of 15, 30, 45 and 60, and that DOWN past the last type wraps to the first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LoadingTest {
    @Test
    public void theShopOffersTheFishTypesOfTheDatFiles() throws Exception {
        FishTankCanvas canvas = Host.start().controller;
        Host.press(canvas, Canvas.LEFT);   // logo -> main menu, "New game" selected
        Host.press(canvas, Canvas.DOWN);   // "Settings"
        Host.press(canvas, Canvas.FIRE);
        Host.press(canvas, Canvas.FIRE);   // "Buy fish"
        assertEquals(FishTankCanvas.SHOP_LIST, canvas.menu);

        String[] names = {"Crab", "Goldfish", "Puffer", "Jellyfish"};
        int[] prices = {15, 30, 45, 60};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], canvas.listName[canvas.selected]);
            assertTrue(Math.abs(canvas.listPrice[canvas.selected] - prices[i]) <= 2);
            Host.press(canvas, Canvas.DOWN);
        }
        assertEquals(names[0], canvas.listName[canvas.selected]);
    }
}
