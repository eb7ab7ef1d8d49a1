/*
 * Plays a game on a file record store, buys a fish named Nemo, turns sound off and leaves, then
 * starts again on the same store. It checks that Continue is offered and restores the fish, the
 * balance and the sound setting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SaveTest {
    @Test
    public void leavingSavesTheTankAndTheNextStartContinuesIt() throws Exception {
        MainMidlet midlet = Host.startWithFileStore("save");
        FishTankCanvas canvas = midlet.controller;
        Host.press(canvas, Canvas.LEFT, Canvas.FIRE, Host.LSK);        // new game, back to the menu
        Host.press(canvas, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE, Canvas.FIRE); // Settings, Buy fish
        Host.buyAndName(midlet, canvas.doneCommand, "Nemo");
        Host.press(canvas, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE, Canvas.UP, Canvas.FIRE); // sound off
        Host.press(canvas, Host.RSK, Host.RSK);                         // main menu, leave
        // Read after leaving, so the balance compared below is the one that was saved.
        int money = canvas.money;

        canvas = Host.start("--rms", "file").controller;
        Host.press(canvas, Canvas.LEFT);
        assertEquals("Continue", canvas.items[canvas.selected]);
        Host.press(canvas, Canvas.FIRE);
        assertEquals(FishTankCanvas.GAME, canvas.currentScreen);
        assertEquals(1, canvas.numFish);
        assertEquals("Nemo", canvas.actorName[0]);
        assertEquals(money, canvas.money);
        assertFalse(canvas.soundEnabled);
    }
}
