/*
 * Routes form commands back to the tank canvas; Done first saves the typed name.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class CommandHandler
    implements CommandListener
{

    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == owner.doneCommand)
        {
            // Index numFish - 1 is the most recently added fish, so numFish must be at least one
            // here.
            owner.actorName[owner.numFish - 1] = owner.nameField.getString();
            owner.midlet.showScreen(owner.midlet.controller);
        }
        if(command == owner.cancelCommand)
            owner.midlet.showScreen(owner.midlet.controller);
    }

    CommandHandler(FishTankCanvas canvas)
    {
        owner = canvas;
    }

    private final FishTankCanvas owner;
}
