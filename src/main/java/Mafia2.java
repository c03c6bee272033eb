/*
 * Runs the game as a MIDlet: startApp builds a cGame tied to this MIDlet, shows it full screen and
 * runs it on its own thread, while destroyApp clears the display and ends the MIDlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Mafia2 extends MIDlet implements CommandListener {
    private cGame game;

    protected final void pauseApp() {
        notifyPaused();
    }

    protected final void startApp() {
        // Each call to startApp builds a new game instance.
        game = new cGame(this);
        game.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(game);
        // An Error thrown while creating or starting the thread ends the MIDlet.
        try {
            (new Thread(game)).start();
        } catch (Error e) {
            destroyApp(false);
            notifyDestroyed();
        }
    }

    public final void destroyApp(boolean unconditional) {
        try {
            // Any exception from clearing the display or notifying is caught and ignored.
            Display.getDisplay(this).setCurrent(null);
            notifyDestroyed();
        } catch (Exception e) {}
    }
    /**
     * All commands are ignored.
     */
    public final void commandAction(Command command, Displayable displayable) {}
}
