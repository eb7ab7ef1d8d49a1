/*
 * Lifecycle shell owning one FishTankCanvas: starting shows it and initializes the game, pausing
 * or a nonzero current screen falls back to its main menu, and destroying stops its loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet
{

    public final void pauseApp()
    {
        controller.showMainMenu();
    }

    public final void showScreen(Displayable displayable)
    {
        Display.getDisplay(this).setCurrent(displayable);
    }

    public final void startApp()
    {
        showScreen(controller);
        controller.initGame();
        if(controller.currentScreen != 0)
            controller.showMainMenu();
    }

    public final void destroyApp(boolean flag)
    {
        // Stops the loop before notifyDestroyed so it won't outlive the MIDlet.
        controller.stopLoop();
        notifyDestroyed();
    }

    public final void exit()
    {
        destroyApp(false);
    }

    FishTankCanvas controller;

    public MainMidlet()
    {
        super();
        controller = new FishTankCanvas(this);
    }
}
