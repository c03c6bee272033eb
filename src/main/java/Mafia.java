/*
 * MIDlet entry point: startApp builds a cGame bound to this MIDlet, makes it the current screen
 * and runs it on its own thread. destroyApp clears the display before signalling destruction.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Mafia extends MIDlet implements CommandListener {

    private cGame game;

    public final void destroyApp(boolean unconditional) {
        try {
            Display.getDisplay(this).setCurrent(null);
            notifyDestroyed();
        } catch (Exception e) {
            return;
        }
    }

    protected final void pauseApp() {
        notifyPaused();
    }
    public final void commandAction(Command c, Displayable d) {
    }

    /**
     * MIDP calls startApp again on resume, so each call here builds a fresh cGame.
     */
    protected final void startApp() {
        game = new cGame(this);
        Display.getDisplay(this).setCurrent(game);
        try {
            (new Thread(game)).start();
            return;
        } catch (Error error) {
            destroyApp(false);
            notifyDestroyed();
            return;
        }
    }
}
