/*
 * Runs the game on its own thread, as a Canvas. init makes two full-screen off-screen buffers,
 * loads the world and mission data and starts mission 0. run then calls step about every 50 ms
 * until world.missions is null. Each step ticks every runner, restarts or advances the mission,
 * renders the world and repaints when the HUD flag is set. The state is static (world, runners,
 * player, camera, image cache), so static helpers such as hitAnyRunner and worldToScreen reach it
 * without an instance. Key events only set command, and step reads it.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

class cGame extends Canvas implements Runnable
{
    /**
     * Every runner that startMission creates gets these two values, whatever its kind.
     */
    static final byte ACCEL = 3, MAX_SPEED = 6;
    static final int START_ANGLE = 0;
    /**
     * The player ends a mission once the Manhattan distance to the exit falls below this value.
     */
    static final int EXIT_DISTANCE = 16;

    static cWorld world;
    static cRunner player;
    static cRunner runners[];

    /**
     * worldToScreen puts camera at the centre of the screen.
     */
    static Point2D camera = new Point2D(), lastCamera = new Point2D();
    static int screenWidth, screenHeight;
    static Image bufferImage, bufferImage2;
    static Graphics bufferGraphics, bufferGraphics2;
    /**
     * Toggled between 0 and 1 once per step.
     */
    static int blinkFrame;
    /**
     * When 1, step forces a synchronous repaint and then resets it to 0.
     */
    static byte hudDirty;

    /**
     * Lazily filled cache indexed by image number, so drawSprite accepts image numbers 0 to 5.
     */
    static Image images[] = new Image[6];
    static Random random = new Random();

    MIDlet midlet;
    int mission;
    /**
     * Game action of the key held now. Only the player's tick receives it.
     */
    int command;


    cGame(MIDlet midlet)
    {
        this.midlet = midlet;
    }

    //START AND LOOP

    public final void run()
    {
        try
        {
            init();
            while(world.missions != null)
            {
                long start = System.currentTimeMillis();
                step();
                // Frame budget of 50 ms: a step that took 30 ms sleeps 20 ms. A step over budget
                // gets no sleep, and the lost time is not made up.
                long wait = 50 - (System.currentTimeMillis() - start);
                if(wait > 0)
                    Thread.sleep(wait);
            }
        }
        catch(Exception exception)
        {
            // Any exception ends the loop and the thread.
            exception.printStackTrace();
        }
    }

    final void init()
    throws IOException
    {
        screenWidth = getWidth();
        screenHeight = getHeight();
        // paint copies bufferImage, so both buffers must exist before the first mission starts.
        bufferImage = Image.createImage(screenWidth, screenHeight);
        bufferGraphics = bufferImage.getGraphics();
        bufferImage2 = Image.createImage(screenWidth, screenHeight);
        bufferGraphics2 = bufferImage2.getGraphics();
        world = new cWorld(0, 2);
        world.loadWorld("/world.dat");
        world.loadMissions("/missions.dat");
        // Fills runners, so paint stops returning early.
        startMission(0);
    }

    // One frame: runners, the mission's end, the map and the repaint
    final void step()
    {
        // All runners move before the end checks. Every runner other than the player gets command
        // 0.
        for(int i=0; i<runners.length; i++)
            runners[i].tick(runners[i] == player ? command : 0);

        Point2D exit = world.missions[mission].exit;
        // The restart waits until the dead player's deathTimer reaches 20. playerKilled is cleared
        // first so the following step does not restart again.
        if(world.playerKilled == 1 && player.deathTimer >= 20)
        {
            world.playerKilled = 0;
            startMission(mission);
        } else
        if(player.lives > 0 && player.position.manhattanDistance(exit.xPos, exit.yPos) < EXIT_DISTANCE)
        {
            // With two missions, reaching the exit of mission 1 gives 1 + 1 >= 2 and ends the
            // game. The return skips render on the cleared world.
            if(mission + 1 >= world.missions.length)
            {
                releaseRunners();
                world.clear();
                midlet.notifyDestroyed();
                return;
            }
            startMission(mission + 1);
        }
        world.render();
        blinkFrame ^= 1;
        // serviceRepaints makes paint finish before step returns.
        if(hudDirty == 1)
        {
            repaint();
            serviceRepaints();
            hudDirty = 0;
        }
    }

    //MISSIONS

    final void startMission(int i)
    {
        // The previous mission's runners are released before the new list replaces them.
        releaseRunners();
        mission = i;
        Mission m = world.missions[i];
        // The player is at index 0, then the guards, then the gates. Two guards and one gate make
        // four entries.
        cRunner list[] = new cRunner[1 + m.guards.length + m.gates.length];
        // The first two arguments are 0 for the player, 1 for each guard and 2 for each gate.
        player = list[0] = new cRunner(0, (byte)0, m.spawn, START_ANGLE, ACCEL, MAX_SPEED);
        int n = 1;
        for(int j=0; j<m.guards.length; j++)
            list[n++] = new cRunner(1, (byte)1, m.guards[j], START_ANGLE, ACCEL, MAX_SPEED);
        for(int j=0; j<m.gates.length; j++)
            list[n++] = new cRunner(2, (byte)2, m.gates[j], START_ANGLE, ACCEL, MAX_SPEED);
        runners = list;
        world.needsRedraw = 1;
    }

    final void releaseRunners()
    {
        if(runners != null)
            for(int i=0; i<runners.length; i++)
                runners[i].release();
    }

    //HITS

    static final boolean applyHit(cRunner target, Point2D p, int radius, int track, int lives)
    {
        // Only a living target within radius (Manhattan) is hit. lives is added, so a negative
        // value damages: -2 on a target with 20 leaves 18. Track 0 plays no sound.
        if(target.lives > 0 && target.position.manhattanDistance(p.xPos, p.yPos) < radius)
        {
            target.lives += lives;
            if(track != 0)
                playTrack(track, 1);
            return true;
        }
        return false;
    }

    static final boolean hitAnyRunner(int group, Point2D p, int radius, int track, int lives)
    {
        for(int i=0; i<runners.length; i++)
        {
            // Skips the shooter's own group and stops at the first hit, so a call damages at most
            // one runner.
            if(runners[i].group != group && applyHit(runners[i], p, radius, track, lives))
                return true;
        }
        return false;
    }

    //UTILITY

    static final int readInt(InputStream stream)
    throws IOException
    {
        // Big-endian four-byte int, the layout DataOutputStream.writeInt writes.
        return (stream.read() & 0xff) << 24 | (stream.read() & 0xff) << 16 | (stream.read() & 0xff) << 8 | stream.read() & 0xff;
    }

    static final int randomInt(int n)
    {
        // Returns 0 to n inclusive. n must be at least 0, because nextInt rejects a bound below 1.
        return random.nextInt(n + 1);
    }

    // Whole and fraction (in 1/100000) both carry the sign of the value
    static final FloatInt cosValue(int angle)
    {
        // Cosine in hundred-thousandths, rounded half up. Angle 60 gives 50000 (whole 0, fraction
        // 50000), and angle 180 gives -100000 (whole -1, fraction 0). Integer division truncates
        // toward zero, which keeps the signs alike: angle 120 gives whole 0, fraction -50000.
        int value = (int)Math.floor(Math.cos(Math.toRadians(angle)) * 100000 + 0.5);
        return new FloatInt(value / 100000, value % 100000);
    }

    static final FloatInt sinValue(int angle)
    {
        // sin(a) equals cos(a - 90).
        return cosValue(angle - 90);
    }

    static final void playTrack(int track, int loops)
    {
        try
        {
            // Loads "/<track>.mid" from the classpath. Any failure is swallowed, so a missing
            // sound never stops the game.
            String s = "/" + track + ".mid";
            Player sound = Manager.createPlayer(s.getClass().getResourceAsStream(s), "audio/midi");
            sound.setLoopCount(loops);
            sound.start();
        }
        catch(Exception exception)
        {
        }
    }

    //RENDERING

    static final Point2D worldToScreen(Point2D p)
    {
        // With a 240-wide screen and camera x 100, a point at x 110 lands at 110 - 100 + 120 =
        // 130.
        return new Point2D(p.xPos - camera.xPos + (screenWidth >> 1), p.yPos - camera.yPos + (screenHeight >> 1));
    }

    // Frames are squares set side by side; each image is loaded once
    static final void drawSprite(Graphics g, int image, int x, int y, int frame)
    {
        try
        {
            if(images[image] == null)
                images[image] = Image.createImage("/" + image + ".png");
        }
        catch(IOException exception)
        {
            // The slot stays null, so the load is retried on the next call.
            return;
        }
        // The frame size is the image height. Frame 2 of a 16-high strip is drawn 32 pixels left,
        // and the clip shows only that square. The clip is then reset to the full screen.
        int size = images[image].getHeight();
        g.setClip(x, y, size, size);
        g.drawImage(images[image], x - frame * size, y, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    protected final void paint(Graphics g)
    {
        // Nothing to draw before the first mission has started.
        if(runners == null)
            return;
        g.drawImage(bufferImage, 0, 0, 0);
        for(int i=0; i<runners.length; i++)
            runners[i].draw(g);
    }

    protected final void keyPressed(int keyCode)
    {
        // Only one key is tracked, and releasing any key clears it.
        command = getGameAction(keyCode);
    }

    protected final void keyReleased(int keyCode)
    {
        command = 0;
    }
}
