/*
 * Checks rules the jobs depend on, each on its own MIDlet, which the @After step exits. The bonus
 * test keeps the record store in files, so a save made on leaving is read by the next start in the
 * same home.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** The rules the jobs rest on: the start bonus, the main menu without a save, the price check. */
public class RulesTest {
    MainMidlet midlet;

    @After
    public void leave() {
        midlet.exit();
    }

    @Test
    public void theStartBonusComesAt8HoursAndNotSooner() throws Exception {
        midlet = Host.startWithFileStore("bonus");
        Host.press(midlet.controller, Canvas.LEFT, Canvas.FIRE, Host.LSK);   // new game: 25 points
        // Moving the start hour back 7 hours leaves the balance at 25 on the next start; moving it
        // back 8 hours adds a bonus of 10, giving 35.
        midlet.controller.startHour -= 7;
        Host.press(midlet.controller, Host.RSK);                             // leave
        midlet = Host.start("--rms", "file");
        assertEquals(25, midlet.controller.money);

        midlet.controller.startHour -= 8;
        Host.press(midlet.controller, Canvas.LEFT, Host.RSK);
        midlet = Host.start("--rms", "file");
        assertEquals(35, midlet.controller.money);
    }

    @Test
    public void theMainMenuSkipsContinueWhileNothingIsSaved() throws Exception {
        midlet = Host.start();
        // Without a save the menu has no Continue, so UP from New game wraps to Help.
        Host.press(midlet.controller, Canvas.LEFT, Canvas.UP);
        assertEquals("Help", midlet.controller.items[midlet.controller.selected]);
        Host.press(midlet.controller, Canvas.DOWN);
        assertEquals("New game", midlet.controller.items[midlet.controller.selected]);
    }

    @Test
    public void tooFewPointsBuyNothing() throws Exception {
        midlet = Host.start();
        FishTankCanvas canvas = midlet.controller;
        // UP from the shop's first fish wraps to the last, which costs more than the 25 points of
        // a fresh start.
        Host.press(canvas, Canvas.LEFT, Canvas.DOWN, Canvas.FIRE, Canvas.FIRE, Canvas.UP);  // the shop's last fish
        Host.press(canvas, Canvas.FIRE);
        assertEquals(25, canvas.money);
        assertEquals(0, canvas.numFish);
        assertNull(canvas.nameForm);
    }
}
