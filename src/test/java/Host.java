import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Test helper: starts AquaSim in MicroEmulator's headless host, in this JVM, as the phone does. */
final class Host {
    /**
     * Passed to keyPressed as they are. Canvas.UP, DOWN, LEFT, RIGHT and FIRE are small positive
     * numbers, so these negative codes never get mapped.
     */
    static final int LSK = -6, RSK = -7;

    static MainMidlet start(String... options) throws Exception {
        // Kept so that the wait below skips a MIDlet left over from an earlier start in this JVM.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        List<String> args = new ArrayList<String>(Arrays.asList(options));
        // Loads MainMidlet from the test's class loader, so the casts to MainMidlet below hold.
        args.add("--usesystemclassloader");
        args.add("MainMidlet");
        Headless.main(args.toArray(new String[0]));
        waitFor(() -> {
            MIDlet current = MIDletBridge.getCurrentMIDlet();
            // Waits until the new MIDlet is initialized and shows no message, so the first key
            // press reaches a ready canvas.
            return current != before && current != null
                    && ((MainMidlet) current).controller.initialized && ((MainMidlet) current).controller.msg == null;
        });
        return (MainMidlet) MIDletBridge.getCurrentMIDlet();
    }

    /** Keeps the record store in files under a fresh user.home in target/, so that a save outlives a start. */
    static MainMidlet startWithFileStore(String home) throws Exception {
        // The nanoTime suffix gives every run its own store, so only saves from this run are read.
        System.setProperty("user.home", new File("target/" + home + "-" + System.nanoTime()).getAbsolutePath());
        return start("--rms", "file");
    }

    /** Presses keys: game actions (Canvas.UP, FIRE, ...) by the device's key code, soft keys and digits as they are. */
    static void press(FishTankCanvas canvas, int... keys) {
        for (int key : keys)
            canvas.keyPressed(key == Canvas.UP || key == Canvas.DOWN || key == Canvas.LEFT
                    || key == Canvas.RIGHT || key == Canvas.FIRE ? canvas.getKeyCode(key) : key);
    }

    /**
     * Buys the selected fish type in the shop, waits for the naming form to cover the canvas (which then goes
     * back to the main menu) and answers the form with the command, as the host does. Returns the name it offered.
     */
    static String buyAndName(MainMidlet midlet, Command command, String name) throws Exception {
        FishTankCanvas canvas = midlet.controller;
        Display display = Display.getDisplay(midlet);
        press(canvas, Canvas.FIRE);
        // The test also waits for the menu, because the canvas moves to the main menu behind the
        // form.
        waitFor(() -> display.getCurrent() == canvas.nameForm && canvas.menu == FishTankCanvas.MAIN);
        String offered = canvas.nameField.getString();
        canvas.nameField.setString(name);
        // Sends the command the way the host does on a soft key, so the midlet's own listener
        // handles it.
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(command, canvas.nameForm);
        waitFor(() -> display.getCurrent() == canvas);
        return offered;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 s and polls every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
