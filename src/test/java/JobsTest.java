/*
 * Drives AquaSim through its keys, one test per job, each on a fresh MicroEmulator start. The
 * @Before step starts the MIDlet through Host and presses a key to leave the logo for the main
 * menu, and @After exits it, so every test begins at the main menu. Tests read and sometimes set
 * the canvas's fields directly, such as money, the scroll position or the sounds, either to reach
 * a state quickly or to observe what the game thread did. Checks on that thread's work go through
 * Host.waitFor, which polls until the condition holds or fails after twenty seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.stream.IntStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nokia.mid.sound.Sound;

/** One test a job, each on AquaSim as MicroEmulator starts it, driven by its keys. */
public class JobsTest {
    /**
     * Set afresh by startAtTheMainMenu for every test; canvas is the MIDlet's controller, which
     * the tests press keys on and inspect.
     */
    MainMidlet midlet;
    FishTankCanvas canvas;

    @Before
    public void startAtTheMainMenu() throws Exception {
        midlet = Host.start();
        canvas = midlet.controller;
        // A key on the logo screen moves to the main menu with New game selected, the state every
        // test starts from.
        Host.press(canvas, Canvas.LEFT);
    }

    @After
    public void leave() {
        midlet.exit();
    }

    /** New game, back to the main menu, then Settings, then Buy fish. */
    void openTheShopOfANewGame() {
        // After LSK leaves the new tank, two DOWN presses reach Settings, one more than in
        // LoadingTest, where no game was started; the last FIRE opens Buy fish.
        Host.press(canvas, Canvas.FIRE, Host.LSK, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE, Canvas.FIRE);
    }

    @Test
    public void newGameOpensAnEmptyTankWith25Points() {
        Host.press(canvas, Canvas.FIRE);
        assertEquals(FishTankCanvas.GAME, canvas.currentScreen);
        assertEquals(25, canvas.money);
        assertEquals(0, canvas.numFish);
    }

    @Test
    public void buyingAFishTakesItsPriceAndTheFormNamesIt() throws Exception {
        openTheShopOfANewGame();
        // RSK leaves the shop for the Settings menu, and FIRE on its first item opens the shop
        // again.
        Host.press(canvas, Host.RSK);
        assertEquals(FishTankCanvas.SETTINGS, canvas.menu);
        Host.press(canvas, Canvas.FIRE);
        int price = canvas.listPrice[0];
        // The form offers the fish type's name, Crab for the first type; Done keeps the typed name
        // instead.
        assertEquals("Crab", Host.buyAndName(midlet, canvas.doneCommand, "Nemo"));
        assertEquals(25 - price, canvas.money);
        assertEquals(1, canvas.numFish);
        assertEquals(0, canvas.actorType[0]);
        assertEquals("Nemo", canvas.actorName[0]);

        Host.press(canvas, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE, Canvas.FIRE);
        // Enough points for a second crab whatever its price; Cancel keeps the offered name, so
        // Bob never reaches the fish.
        canvas.money = 100;
        Host.buyAndName(midlet, canvas.cancelCommand, "Bob");
        assertEquals("Crab", canvas.actorName[1]);
    }

    @Test
    public void sellingAFishPaysHalfItsPriceAndTheLastReturnsToSettings() throws Exception {
        openTheShopOfANewGame();
        Host.buyAndName(midlet, canvas.doneCommand, "Nemo");
        int money = canvas.money;
        // In Settings the second item opens the list of owned fish, each shown at its resale
        // price.
        Host.press(canvas, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE, Canvas.DOWN, Canvas.FIRE);
        assertEquals(FishTankCanvas.FISH_LIST, canvas.menu);
        assertEquals("Nemo", canvas.listName[0]);
        // Resale is half the buying price with integer division, so a price of 15 would sell for
        // 7.
        assertEquals(canvas.fishPrice[0] / 2, canvas.listPrice[0]);
        Host.press(canvas, Canvas.FIRE);
        assertEquals(money + canvas.fishPrice[0] / 2, canvas.money);
        assertEquals(0, canvas.numFish);
        assertEquals(FishTankCanvas.SETTINGS, canvas.menu);
        // FIRE again with no fish left keeps the menu at Settings.
        Host.press(canvas, Canvas.FIRE);
        assertEquals(FishTankCanvas.SETTINGS, canvas.menu);
    }

    @Test
    public void shownNamesAreDrawnUnderTheFish() throws Exception {
        openTheShopOfANewGame();
        Host.buyAndName(midlet, canvas.doneCommand, "Nemo");
        // Two DOWN presses in Settings reach the toggle for fish names, which reads Names hidden
        // on a new game.
        Host.press(canvas, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE, Canvas.DOWN, Canvas.DOWN);
        assertEquals("Names hidden", canvas.items[canvas.selected]);
        Host.press(canvas, Canvas.FIRE);
        assertEquals("Names shown", canvas.items[canvas.selected]);
        // RSK back to the main menu and on into the tank.
        Host.press(canvas, Host.RSK, Canvas.UP, Canvas.UP, Canvas.FIRE);
        assertEquals(FishTankCanvas.GAME, canvas.currentScreen);
        Host.waitFor(() -> whitePixels() > 0);   // the names are drawn in white, which no placeholder art has
        // With names switched off, the next full frame must hold no white at all; the wait ignores
        // -1, the value returned for skipped frames.
        canvas.namesEnabled = 0;
        Host.waitFor(() -> whitePixels() == 0);
    }

    /** Paints the canvas as the host does; -1 where it skipped the frame (while the game thread drew). */
    int whitePixels() {
        // A new mutable Image starts white, and the fillRect below paints it in the default black,
        // so only what paint draws can be white.
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        Graphics g = screen.getGraphics();
        g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
        canvas.paint(g);
        int[] rgb = new int[screen.getWidth() * screen.getHeight()];
        screen.getRGB(rgb, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        // Stays -1 while every pixel is black, which marks a frame paint skipped; the first
        // non-black pixel sets it to 0 and each white pixel adds one. For example, pixels black,
        // red, white, white give 2, and all black give -1.
        int white = -1;
        for (int pixel : rgb) {
            if ((pixel & 0xffffff) != 0 && white < 0)
                white = 0;
            if ((pixel & 0xffffff) == 0xffffff)
                white++;
        }
        return white;
    }

    @Test
    public void theTankPlaysTheSoundNowAndThenWhileSoundIsOn() throws Exception {
        Host.press(canvas, Canvas.DOWN, Canvas.FIRE, Canvas.UP);
        assertEquals("Sound is ON", canvas.items[canvas.selected]);
        Host.press(canvas, Canvas.FIRE);
        assertEquals("Sound is OFF", canvas.items[canvas.selected]);
        Host.press(canvas, Canvas.FIRE);
        assertEquals("Sound is ON", canvas.items[canvas.selected]);

        // The tank's animation sound is loaded at start; it is replaced with a Sound whose play
        // only counts calls, so no MMAPI player is created.
        assertNotNull(canvas.sounds[FishTankCanvas.SND_ANIM]);
        final int[] plays = {0};
        canvas.sounds[FishTankCanvas.SND_ANIM] = new Sound(new byte[0], Sound.FORMAT_WAV) {
            public void play(int loops) {
                plays[0]++;
            }
        };
        // Sound is still on, so a count above zero shows that the game thread plays this sound
        // while the tank runs.
        Host.press(canvas, Host.RSK, Canvas.UP, Canvas.FIRE);   // main menu, New game
        Host.waitFor(() -> plays[0] > 0);
    }

    @Test
    public void helpScrollsByItselfAndByKeysAndReturns() throws Exception {
        // Without a Continue item, Help is two DOWN presses from New game and opens the TEXT menu.
        Host.press(canvas, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        assertEquals(FishTankCanvas.TEXT, canvas.menu);
        // Waits until the text has scrolled by itself above -140.
        Host.waitFor(() -> canvas.textScroll > -140);
        Host.press(canvas, Canvas.DOWN);
        int scroll = canvas.textScroll;
        // UP lowers textScroll by exactly 71 from where DOWN left it.
        Host.press(canvas, Canvas.UP);
        assertEquals(scroll - 71, canvas.textScroll);
        Host.press(canvas, Canvas.FIRE);
        assertEquals(FishTankCanvas.MAIN, canvas.menu);

        Host.press(canvas, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        // With auto-scroll on and the scroll past the end of the text, the help closes itself and
        // returns to the main menu.
        canvas.textAutoScroll = true;
        canvas.textScroll = 10000;   // the end of the text
        Host.waitFor(() -> canvas.menu == FishTankCanvas.MAIN);

        // RSK in the tank opens the same help, and LSK there returns to the tank rather than to
        // the menu.
        Host.press(canvas, Canvas.FIRE, Host.RSK);   // New game, then help from the tank
        assertEquals(FishTankCanvas.TEXT, canvas.menu);
        Host.press(canvas, Host.LSK);
        assertEquals(FishTankCanvas.GAME, canvas.currentScreen);
    }

    @Test
    public void fishOfEveryKindMoveInsideTheTankAndBubblesRise() throws Exception {
        Host.press(canvas, Canvas.FIRE, Host.LSK);
        // Enough points to buy one fish of each of the four types.
        canvas.money = 1000;
        for (int type = 0; type < 4; type++) {
            Host.press(canvas, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE, Canvas.FIRE);
            // The Nth DOWN in the shop selects the Nth type, so the loop buys types 0 to 3 in
            // order, and Cancel keeps their offered names.
            for (int i = 0; i < type; i++)
                Host.press(canvas, Canvas.DOWN);
            Host.buyAndName(midlet, canvas.cancelCommand, "");
        }
        for (int type = 0; type < 4; type++)
            assertEquals(type, canvas.fishKind[canvas.actorType[type]]);
        for (int i = 0; i < 4; i++) {   // at the edges, heading out
            // Each fish is put on the limit it is heading towards, so its next step must turn it
            // back to stay inside the limits checked below.
            canvas.actorX[i] = canvas.actorVX[i] < 0 ? FishTankCanvas.LIMIT_X0 : FishTankCanvas.LIMIT_X1;
            canvas.actorY[i] = canvas.actorVY[i] < 0 ? FishTankCanvas.LIMIT_Y0 : FishTankCanvas.LIMIT_Y1;
        }
        int[] x = canvas.actorX.clone(), y = canvas.actorY.clone(), bubbles = canvas.bubbleY.clone();
        // At least 30 more counter ticks must pass, so the bounds are checked over many steps, not
        // just the first few.
        int ticks = canvas.counter + 30;
        Host.press(canvas, Canvas.FIRE);
        assertEquals(FishTankCanvas.GAME, canvas.currentScreen);

        boolean[] moved = new boolean[4];
        Host.waitFor(() -> {
            for (int i = 0; i < 4; i++) {
                // Checked on every poll, so leaving the limits at any moment fails the test, not
                // just at the end.
                assertTrue(canvas.actorX[i] >= FishTankCanvas.LIMIT_X0 && canvas.actorX[i] <= FishTankCanvas.LIMIT_X1);
                assertTrue(canvas.actorY[i] >= FishTankCanvas.LIMIT_Y0 && canvas.actorY[i] <= FishTankCanvas.LIMIT_Y1);
                moved[i] |= canvas.actorX[i] != x[i] || canvas.actorY[i] != y[i];
            }
            // Succeeds once every fish has left its start, some bubble has risen to a smaller
            // bubbleY and the 30 ticks have passed.
            return moved[0] && moved[1] && moved[2] && moved[3] && IntStream.range(0, bubbles.length).anyMatch(i -> canvas.bubbleY[i] < bubbles[i])
                    && canvas.counter > ticks;
        });
        Host.press(canvas, Host.LSK);
        assertEquals(FishTankCanvas.MAIN, canvas.menu);
    }

    @Test
    public void theCheatCodeAdds100Points() {
        Host.press(canvas, Canvas.FIRE);
        // Typed in the tank, the digits 742759 add 100 points to the 25 of a new game.
        Host.press(canvas, Canvas.KEY_NUM7, Canvas.KEY_NUM4, Canvas.KEY_NUM2, Canvas.KEY_NUM7, Canvas.KEY_NUM5, Canvas.KEY_NUM9);
        assertEquals(125, canvas.money);
        // A 1 inserted into the sequence breaks it, so no points are added.
        Host.press(canvas, Canvas.KEY_NUM7, Canvas.KEY_NUM4, Canvas.KEY_NUM1,
                Canvas.KEY_NUM2, Canvas.KEY_NUM7, Canvas.KEY_NUM5, Canvas.KEY_NUM9);
        assertEquals(125, canvas.money);
    }

    @Test
    public void pausingByTheHostComesBackAtTheMainMenu() throws Exception {
        Host.press(canvas, Canvas.FIRE);
        // Pausing from the tank moves the canvas to the main menu, and starting again stays there
        // rather than resuming the game.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertEquals(FishTankCanvas.MENU, canvas.currentScreen);
        assertEquals(FishTankCanvas.MAIN, canvas.menu);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertEquals(FishTankCanvas.MAIN, canvas.menu);
    }
}
