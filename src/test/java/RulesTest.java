/*
 * Checks the rules below the game loop directly, without the emulator: FloatInt carry and scaling,
 * Point2D directions, wall collision angles and the route table of the world loaded from
 * world.dat, and Mission parsing from a stream of big-endian ints. Each test drives one class with
 * small known inputs.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The rules that driving, routing and missions rest on. */
public class RulesTest
{
    static cWorld loadWorld() throws IOException
    {
        cWorld world = new cWorld(0, 2);
        world.loadWorld("/world.dat");
        return world;
    }

    @Test
    public void floatIntCarriesWholeUnitsWithTheFractionsSign()
    {
        FloatInt up = new FloatInt(0, 70000);
        up.add(new FloatInt(0, 50000));
        // 70000 + 50000 = 120000 hundred-thousandths, which carries 1 whole and leaves 20000.
        // Negative sums carry the same way with the sign kept. Scaling 1.5 by 3 gives 4.5.
        assertEquals("1 20000", up.whole + " " + up.fraction);
        FloatInt down = new FloatInt(0, -70000);
        down.add(new FloatInt(0, -50000));
        assertEquals("-1 -20000", down.whole + " " + down.fraction);
        FloatInt scaled = new FloatInt(1, 50000);
        scaled.scale(3);
        assertEquals("4 50000", scaled.whole + " " + scaled.fraction);
    }

    @Test
    public void point2DDirectionPicksTheLongerAxisAndMoveFollowsTheCodes()
    {
        // The longer axis decides: (5,2) gives 4 and its reverse gives 3, a tie such as (3,3)
        // gives 2, and a pure move up in y gives 1.
        assertEquals(4, Point2D.directionBetween(new Point2D(0, 0), new Point2D(5, 2)));
        assertEquals(3, Point2D.directionBetween(new Point2D(5, 2), new Point2D(0, 0)));
        assertEquals(2, Point2D.directionBetween(new Point2D(0, 0), new Point2D(3, 3)));
        assertEquals(1, Point2D.directionBetween(new Point2D(0, 5), new Point2D(0, 0)));
        Point2D point = new Point2D(10, 10);
        point.move(1, 2);
        point.move(2, 5);
        point.move(3, 1);
        point.move(4, 3);
        point.move(9, 7);
        assertEquals("8,13", point.toString());
    }

    @Test
    public void wallDirectionOfABlockFacesTheSideEnteredAndADiagonalFollowsItsLine() throws IOException
    {
        cWorld world = loadWorld();
        // tile (3,3), pixels 48 to 63, is a block; the tiles around it are road
        assertEquals(90, world.checkWallCollision(56, 50, 56, 40, true));
        assertEquals(270, world.checkWallCollision(56, 60, 56, 70, true));
        assertEquals(180, world.checkWallCollision(50, 56, 40, 56, true));
        assertEquals(360, world.checkWallCollision(60, 56, 70, 56, true));
        // -100 means no wall was crossed: both points lie on road.
        assertEquals(-100, world.checkWallCollision(40, 40, 30, 40, true));
        // Ground code 2 makes tile (2,2), pixels 32 to 47, a diagonal. A move at x 33 reports 315,
        // while one at x 46, across its line, reports -100.
        world.groundTiles[2][2] = 2;
        assertEquals(315, world.checkWallCollision(33, 46, 33, 40, true));
        assertEquals(-100, world.checkWallCollision(46, 46, 40, 46, true));
    }

    @Test
    public void missionCapsGuardsAndGatesAtFour() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1);
        out.write('M');
        // The counts in this stream go above four, and the asserts show only four guards and four
        // gates are kept.
        int[] ints = {0, 24, 24, 6, 1, 1, 2, 2, 3, 3, 4, 4, 9, 5, 5, 6, 6, 7, 7, 8, 8, 1, 9, 9, 0, 312, 312};
        for(int i = 0; i < ints.length; i++)
            out.writeInt(ints[i]);
        Mission mission = new Mission(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(4, mission.guards.length);
        assertEquals("8,8", mission.gates[3].toString());
        assertEquals(1, mission.items.length);
        assertEquals("312,312", mission.exit.toString());
    }

    @Test
    public void neighboursComeFromTheRouteTable() throws IOException
    {
        cWorld world = loadWorld();
        Waypoint found[] = new Waypoint[8];
        // collectNeighbours fills the array from index 0 and returns the count: waypoint 0 has two
        // neighbours, waypoint 5 has four.
        assertEquals(2, world.collectNeighbours((byte) 0, found));
        assertEquals("1 4", found[0].index + " " + found[1].index);
        assertEquals(4, world.collectNeighbours((byte) 5, found));
        assertEquals("1 4 6 9", found[0].index + " " + found[1].index + " " + found[2].index + " " + found[3].index);
    }
}
