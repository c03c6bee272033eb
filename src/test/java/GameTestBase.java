/*
 * Installs a headless MicroEmulator device once per JVM. Before each test it builds a fresh Mafia
 * and cGame and runs init directly, without the run thread. frames then drives step synchronously,
 * so tests control every frame and every held key.
 */
import org.junit.Before;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import java.io.InputStream;

/** Installs MicroEmulator's device, then builds the game as Mafia does and starts mission 0. */
public abstract class GameTestBase
{
    /**
     * Static, because DeviceFactory holds one global device.
     */
    static boolean installed;
    Mafia mafia;
    cGame game;

    @Before
    public void startGame() throws Exception
    {
        if(!installed)
        {
            final NoUiDisplayComponent component = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            EmulatorContext context = new EmulatorContext()
            {
                J2SEDeviceDisplay display = new J2SEDeviceDisplay(this);
                FontManager fonts = new J2SEFontManager();
                public DisplayComponent getDisplayComponent() { return component; }
                public InputMethod getDeviceInputMethod() { return input; }
                public DeviceDisplay getDeviceDisplay() { return display; }
                public FontManager getDeviceFontManager() { return fonts; }
                // Resources such as world.dat come from the test classpath.
                public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
                public boolean platformRequest(String url) { return false; }
            };
            DeviceFactory.setDevice(DeviceImpl.create(context, getClass().getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
            new Common(context);
            installed = true;
        }
        mafia = new Mafia();
        // Registered as current so tests can see it go when the game ends.
        MIDletBridge.setCurrentMIDlet(mafia);
        game = new cGame(mafia);
        // init without run: no thread and no frame timing.
        game.init();
    }

    /** Steps n frames with the given game action held by the player. */
    void frames(int n, int command)
    {
        // The action counts as held for all n frames, and clearing it afterwards acts like a key
        // release.
        game.command = command;
        for(int i = 0; i < n; i++)
            game.step();
        game.command = 0;
    }
}
