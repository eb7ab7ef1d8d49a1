import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Test helper: starts AquaSim in MicroEmulator's headless host, in this JVM, as the phone does. */
final class Host {
    static MainMidlet start(String... options) throws Exception {
        List<String> args = new ArrayList<String>(Arrays.asList(options));
        args.add("--usesystemclassloader");
        args.add("MainMidlet");
        Headless.main(args.toArray(new String[0]));
        final MainMidlet[] midlet = new MainMidlet[1];
        waitFor(new Condition() {
            public boolean met() {
                midlet[0] = (MainMidlet) MIDletBridge.getCurrentMIDlet();
                return midlet[0] != null && midlet[0].controller.initialized && midlet[0].controller.msg == null;
            }
        });
        return midlet[0];
    }

    /** Presses the key that the device maps to a game action (Canvas.UP, FIRE, ...). */
    static void press(FishTankCanvas canvas, int gameAction) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    interface Condition {
        boolean met();
    }

    static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
