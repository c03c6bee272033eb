/*
 * Plays the real game headless through GameTestBase, loading world.dat and missions.dat, and steps
 * frames just as run would. Each test checks one player-visible rule: driving, crashes, firing,
 * guard and patrol routing, car collisions, death and restart, mission exits and the rendered
 * pixels. Loops that wait for an event are capped at a frame count, so a broken rule fails an
 * assert instead of hanging.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** What a player does and sees, one test each, stepping the game's frames as its loop does. */
public class GameTest extends GameTestBase
{
    /**
     * RGB colours expected in the painted frame. pixel masks off alpha before comparing.
     */
    static final int ROAD = 0x808080, BLOCK = 0x206020, VOID = 0x000000, CAR = 0x2040ff;

    /**
     * First runner of that kind, or null if the mission has none.
     */
    cRunner runner(int kind)
    {
        for(int i = 0; i < cGame.runners.length; i++)
            if(cGame.runners[i].kind == kind)
                return cGame.runners[i];
        return null;
    }

    @Test
    public void startLoadsTheDataAndMissionZero()
    {
        Mission mission = cGame.world.missions[0];
        assertEquals(2, cGame.world.missions.length);
        assertEquals(16, cGame.world.waypoints.length);
        assertEquals(0, cGame.player.waypoint.index);
        assertEquals("24,24", cGame.player.position.toString());
        assertEquals(1 + mission.guards.length + mission.gates.length, cGame.runners.length);
        assertEquals(1, runner(1).group);
        assertEquals("312,24", runner(1).position.toString());
        assertEquals(2, runner(2).group);
    }

    @Test
    public void arrowsDriveThePlayer()
    {
        cRunner player = cGame.player;
        // At angle 0 the car moves along x only, so yPos stays at 24.
        frames(10, Canvas.UP);
        assertEquals(3, player.speed);
        assertTrue(player.position.xPos > 24);
        assertEquals(24, player.position.yPos);
        frames(1, Canvas.RIGHT);
        assertEquals(10, player.angle);
        frames(3, 0);
        assertTrue(player.position.yPos > 24);
        frames(1, Canvas.LEFT);
        assertEquals(0, player.angle);
        // Holding DOWN first brakes to 0, then reverses to -2, moving the car back along x.
        frames(3, Canvas.DOWN);
        assertEquals(0, player.speed);
        int x = player.position.xPos;
        frames(2, Canvas.DOWN);
        assertEquals(-2, player.speed);
        assertTrue(player.position.xPos < x);
    }

    @Test
    public void crashIntoABlockTurnsTheCarAwayAndCostsALife()
    {
        cRunner player = cGame.player;
        // Nine LEFT frames turn from 0 to 270, so UP then drives toward the block above the start.
        frames(9, Canvas.LEFT);
        assertEquals(270, player.angle);
        for(int i = 0; i < 40 && player.state == 0; i++)
            frames(1, Canvas.UP);
        assertEquals(1, player.state);
        assertTrue(player.position.yPos >= 16);
        for(int i = 0; i < 40 && player.state == 1; i++)
            frames(1, 0);
        // The crash ends with the car turned to 10 and one of its 10 lives gone.
        assertEquals(10, player.angle);
        assertEquals(9, player.lives);
    }

    @Test
    public void fireStopsAtABlockAndTakesTwoLivesOfTheCarAhead()
    {
        cRunner player = cGame.player, guard = runner(1);
        frames(9, Canvas.LEFT);
        // Firing straight at the block stops the shot at once: the mark stays at the player's y of
        // 24 and aiming ends.
        frames(1, Canvas.FIRE);
        assertFalse(player.aiming);
        assertEquals(24, player.markY.whole);
        frames(9, Canvas.RIGHT);
        // Wait until the guard drives within x 150, then fire. The guard drops from 20 to 18
        // lives.
        for(int i = 0; i < 100 && guard.position.xPos > 150; i++)
            frames(1, 0);
        frames(1, Canvas.FIRE);
        for(int i = 0; i < 20 && player.aiming; i++)
            frames(1, 0);
        assertEquals(18, guard.lives);
        assertEquals(10, player.flashTicks);
    }

    @Test
    public void guardRoutesFromWaypointToWaypointTowardThePlayer()
    {
        cRunner guard = runner(1);
        frames(1, 0);
        // On the first frame the guard picks waypoint 2 and a 180 heading toward the player, then
        // switches to waypoint 1 near x 216.
        assertEquals(2, guard.targetWaypoint.index);
        assertEquals(180, guard.segmentAngle);
        for(int i = 0; i < 100 && guard.targetWaypoint.index == 2; i++)
            frames(1, 0);
        assertEquals(1, guard.targetWaypoint.index);
        assertTrue(guard.position.xPos <= 216 + 10);
        assertEquals(24, guard.position.yPos);
    }

    @Test
    public void patrolCarReachesOneWaypointThenHeadsForTheOther()
    {
        cRunner patrol = runner(2);
        // The patrol route is replaced so it reaches waypoint 14, then heads via waypoint 13
        // toward 12.
        patrol.routeIds = new int[] {14, 12};
        for(int i = 0; i < 150 && patrol.routeIndex == 0; i++)
            frames(1, 0);
        assertEquals(1, patrol.routeIndex);
        assertTrue(cGame.world.waypoints[14].position.manhattanDistance(patrol.position.xPos, patrol.position.yPos) < 10);
        assertEquals(13, patrol.targetWaypoint.index);
        assertEquals(180, patrol.segmentAngle);
    }

    @Test
    public void carDrivingIntoAnotherStopsAndCostsTheOtherALife()
    {
        cRunner guard = runner(1);
        // Same route override as the patrol test.
        runner(2).routeIds = new int[] {14, 12};
        for(int i = 0; i < 200 && cGame.player.lives == 10; i++)
            frames(1, 0);
        assertEquals(9, cGame.player.lives);
        assertEquals(0, guard.speed);
        assertEquals(20, guard.lives);
    }

    @Test
    public void deadPlayerExplodesThenTheMissionStartsAgain()
    {
        cRunner dead = cGame.player;
        frames(10, Canvas.UP);
        // With lives at 0, 19 frames keep the death state and the 20th restarts, matching
        // deathTimer >= 20 in step.
        dead.lives = 0;
        frames(19, 0);
        assertEquals(1, cGame.world.playerKilled);
        assertSame(dead, cGame.player);
        frames(1, 0);
        assertEquals(0, cGame.world.playerKilled);
        assertNotSame(dead, cGame.player);
        assertEquals(10, cGame.player.lives);
        assertEquals("24,24", cGame.player.position.toString());
    }

    @Test
    public void exitStartsTheNextMissionAndTheLastEndsTheGame()
    {
        Mission first = cGame.world.missions[0], second = cGame.world.missions[1];
        // Placing the player on the exit makes the distance 0, below EXIT_DISTANCE, so the next
        // step changes mission.
        cGame.player.posX.whole = first.exit.xPos;
        cGame.player.posY.whole = first.exit.yPos;
        frames(1, 0);
        assertEquals(1, game.mission);
        assertEquals(1 + second.guards.length + second.gates.length, cGame.runners.length);
        cRunner last = cGame.player;
        last.posX.whole = second.exit.xPos;
        last.posY.whole = second.exit.yPos;
        frames(1, 0);
        assertNull(cGame.world.missions);
        assertNull(last.position);
        // After notifyDestroyed the emulator no longer reports this MIDlet as current.
        assertNotSame(mafia, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void frameDrawsTheMapAndTheCars()
    {
        // One step renders the map into the buffer. paint then copies it and draws the cars, with
        // the player's car at the screen centre.
        frames(1, 0);
        Image screen = Image.createImage(cGame.screenWidth, cGame.screenHeight);
        game.paint(screen.getGraphics());
        int x = cGame.screenWidth / 2, y = cGame.screenHeight / 2;
        assertEquals(CAR, pixel(screen, x + 4, y + 4));
        assertEquals(ROAD, pixel(screen, x + 40, y + 4));
        assertEquals(BLOCK, pixel(screen, x + 40, y + 40));
        assertEquals(BLOCK, pixel(screen, x - 12, y));
        assertEquals(VOID, pixel(screen, x - 40, y - 40));
    }

    static int pixel(Image image, int x, int y)
    {
        int rgb[] = new int[1];
        // getRGB returns ARGB, and the mask drops the alpha byte.
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
