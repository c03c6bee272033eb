/*
 * Loads a tile map, a waypoint graph and a mission list from resource streams, then answers tile,
 * wall-angle and neighbour queries and draws the visible tiles. loadWorld reads the waypoints,
 * then the link table, then hands the same stream to readTiles, so the resource must hold those
 * three sections in that order. checkWallCollision feeds resolveDirection, which uses isInRange
 * for diagonal tiles and walkTypes for solid ones. render picks a full redraw or a scrolled redraw
 * based on needsRedraw, and both read the static camera and buffers in cGame.
 */
import java.io.IOException;
import java.io.InputStream;

class cWorld
{
    /**
     * Indexed [x][y]; groundTiles drives collision, walkTypes refines solid tiles, and
     * overlayTiles holds the drawn frame plus one.
     */
    byte groundTiles[][], walkTypes[][], overlayTiles[][];
    Waypoint waypoints[];
    /**
     * Flattened square table with one row of four bytes per (i, j) pair, stored at i*count+j.
     */
    byte links[][];

    Mission missions[];

    int floorImage, voidImage;
    int width, height, offsetY;

    /**
     * Starts at 1 so the first render draws the whole map; setting it to 1 again forces another
     * full draw.
     */
    byte needsRedraw = 1;
    byte playerKilled;


    cWorld(int floorImage, int voidImage)
    {
        this.floorImage = floorImage;
        this.voidImage = voidImage;
    }

    /**
     * Drops the loaded data but keeps width, height and offsetY from the last readTiles.
     */
    final void clear()
    {
        groundTiles = null;
        walkTypes = null;
        overlayTiles = null;
        waypoints = null;
        links = null;
        missions = null;
    }

    //WAYPOINTS

    public final void loadWorld(String name)
    throws IOException
    {
        InputStream stream = name.getClass().getResourceAsStream(name);
        // Each waypoint record is three ints followed by two single bytes.
        int size = cGame.readInt(stream);
        waypoints = new Waypoint[size];
        for(int i=0; i<size; i++)
        {
            int index = cGame.readInt(stream);
            int x = cGame.readInt(stream);
            int y = cGame.readInt(stream);
            byte kind = (byte)(stream.read() & 0xff);
            byte unused = (byte)(stream.read() & 0xff);
            waypoints[i] = new Waypoint(index, new Point2D(x, y), kind, unused);
        }

        int count = cGame.readInt(stream);
        // count comes from the stream separately from the waypoint total, but collectNeighbours
        // uses waypoints.length as the row width, so the two must match.
        links = new byte[count*count][4];
        for(int i=0; i<count; i++)
        {
            for(int j=0; j<count; j++)
            {
                links[i*count+j][0] = (byte)(stream.read() & 0xff);
                links[i*count+j][1] = (byte)(stream.read() & 0xff);
                links[i*count+j][2] = (byte)(stream.read() & 0xff);
                links[i*count+j][3] = (byte)(stream.read() & 0xff);
            }

        }

        // The tile section follows the link table in the same resource.
        readTiles(stream, true);
        stream.close();
    }

    public final void loadMissions(String name)
    throws IOException
    {
        InputStream stream = name.getClass().getResourceAsStream(name);
        int count = cGame.readInt(stream);
        missions = new Mission[count];
        // Each Mission reads its own record from the shared stream, so records are consumed
        // strictly in order.
        for(int i=0; i<count; i++)
            missions[i] = new Mission(stream);

        stream.close();
    }

    //LOADING UTILITY

    final void readTiles(InputStream stream, boolean flag)
    throws IOException
    {
        String name = "";
        // An optional name comes first, given by a length byte; when the length is nonzero an int
        // is skipped before the characters, and the name is never stored.
        int len = stream.read() & 0xff;
        if(len > 0)
        {
            cGame.readInt(stream);
            for(int i=0; i<len; i++)
                name = name + (char)(stream.read() & 0xff);

        }
        width = cGame.readInt(stream);
        height = cGame.readInt(stream);
        offsetY = cGame.readInt(stream);
        groundTiles = new byte[width][height];
        walkTypes = new byte[width][height];
        overlayTiles = new byte[width][height];
        // Cells are stored column by column (x outer, y inner), each as three interleaved bytes:
        // ground, walk type, overlay.
        for(int x=0; x<width; x++)
        {
            for(int y=0; y<height; y++)
            {
                groundTiles[x][y] = (byte)(stream.read() & 0xff);
                walkTypes[x][y] = (byte)(stream.read() & 0xff);
                overlayTiles[x][y] = (byte)(stream.read() & 0xff);
            }

        }

    }

    //WAYPOINTING

    final Waypoint findNearestWaypoint(int x, int y)
    {
        Waypoint nearest = null;
        // Strict less-than keeps the first of equally near waypoints; the result is null when
        // there are no waypoints.
        int nearestDistance = 1000000;
        for(int i=0; i<waypoints.length; i++)
        {
            Waypoint waypoint = waypoints[i];
            int distance = waypoint.position.manhattanDistance(x, y);
            if(distance < nearestDistance)
            {
                nearest = waypoint;
                nearestDistance = distance;
            }
        }

        return nearest;
    }

    /**
     * Scans the row for index and copies the waypoint named in byte 2 of each entry whose byte 1
     * equals index and byte 3 is 1; neighbours must hold up to waypoints.length entries, and the
     * return value is how many were filled.
     */
    final int collectNeighbours(byte index, Waypoint neighbours[])
    {
        int count = 0;
        int total = waypoints.length;
        int row = total * index;
        for(int k=0; k<total; k++)
        {
            if(index == links[row + k][1] && links[row + k][3] == 1)
            {
                neighbours[count] = waypoints[links[row + k][2]];
                count++;
            }
        }

        return count;
    }

    //TILE PROPERTIES

    final int directionToAngle(byte direction)
    {
        // For example, direction 9 gives 90 degrees.
        return direction * 10;
    }

    final Point2D toTileCoords(Point2D point)
    {
        // An arithmetic shift by 4 floors to 16-pixel tiles, so -1 maps to tile -1 rather than 0.
        return new Point2D(point.xPos >> 4, point.yPos >> 4);
    }

    final Point2D toTileCoordsXY(int xPos, int yPos)
    {
        return new Point2D(xPos >> 4, yPos >> 4);
    }

    /**
     * Out-of-map coordinates report 1, which resolveDirection treats as a solid tile.
     */
    final byte tileAt(Point2D tile, int layer)
    {
        if(tile.xPos < 0)
            return 1;
        if(tile.yPos < 0)
            return 1;
        if(tile.xPos >= width)
            return 1;
        if(tile.yPos >= height)
            return 1;
        if(layer == 0)
            return groundTiles[tile.xPos][tile.yPos];
        else
            return overlayTiles[tile.xPos][tile.yPos];
    }

    final int checkWallCollision(int xPos, int yPos, int fromX, int fromY, boolean flag)
    {
        Point2D tile = toTileCoordsXY(xPos, yPos);
        byte ground = tileAt(tile, 0);
        if(ground != 0)
            return resolveDirection(ground, tile, xPos, yPos, fromX, fromY, false);
        else
            return -100;
    }

    // Returns an angle in degrees, or -100 when no direction applies
    final int resolveDirection(int ground, Point2D tile, int xPos, int yPos, int fromX, int fromY, boolean flag)
    {
        // x is the pixel offset inside the tile; y is flipped against offsetY. With offsetY 16 and
        // yPos 35 in tile row 2, the inner offset is 3 and the flipped y is 13.
        Point2D offset = new Point2D(xPos - (tile.xPos << 4), offsetY - (yPos - (tile.yPos << 4)));
        switch(ground)
        {
        // Ground values 2 to 5 are diagonal tiles; each returns its angle only when the offset
        // falls on the blocked side of that tile's line.
        case 2:
            if(isInRange(315, offset))
                return 315;
            else
                return -100;

        case 3:
            if(isInRange(225, offset))
                return 225;
            else
                return -100;

        case 4:
            if(isInRange(45, offset))
                return 45;
            else
                return -100;

        case 5:
            if(isInRange(135, offset))
                return 135;
            else
                return -100;

        // A solid tile outside the map fails these bounds checks and falls through to -100.
        case 1:
            if(tile.xPos >= 0 && tile.xPos < width)
            {
                if(tile.yPos >= 0 && tile.yPos < height)
                {
                    switch(walkTypes[tile.xPos][tile.yPos])
                    {
                    case 0:
                        // 360 is returned here, not 0.
                        return 360;

                    case 1:
                        return 90;

                    case 2:
                        return 180;

                    case 3:
                        return 270;

                    case 4:
                        // Walk type 4 takes its angle from the side the mover came from.
                        break;

                    default:
                        return -100;
                    }
                    Point2D from = toTileCoordsXY(fromX, fromY);
                    // Vertical neighbours are checked first, so a diagonal approach gets 90 or
                    // 270; an approach from a tile that is not adjacent returns -100.
                    if(from.yPos == tile.yPos - 1)
                        return 90;
                    if(from.yPos == tile.yPos + 1)
                        return 270;
                    if(from.xPos == tile.xPos - 1)
                        return 180;
                    if(from.xPos == tile.xPos + 1)
                        return 360;
                }
            }
            break;
        }
        return -100;
    }

    /**
     * Half-plane test on the in-tile offset. For 45 the test is x+y<18, for 315 it is y>x-2, for
     * 135 it is y<x+2, and for 225 it is x+y>14. Any other angle leaves side at 0 and returns
     * false. For example, offset (5,5) at 45 gives 324-180=144, so the result is true.
     */
    final boolean isInRange(int angle, Point2D offset)
    {
        int side = 0;
        switch(angle)
        {
        case 45:
            side = -18 * offset.xPos + -18 * offset.yPos + 324;
            break;

        case 315: 
            side = -14 * offset.xPos + 14 * offset.yPos + 28;
            break;

        case 135:
            side = 14 * offset.xPos + -14 * offset.yPos + 28;
            break;

        case 225: 
            side = 14 * offset.xPos + 14 * offset.yPos - 196;
            break;
        }
        if(side > 0)
            return true;
        else
            return false;
    }

    //RENDERING

    final void drawFullMap()
    {
        Point2D screen = new Point2D();
        Point2D tile = toTileCoords(new Point2D(cGame.camera.xPos, cGame.camera.yPos));
        // Covers camera tile minus 7 through plus 6 on both axes, a 14 by 14 block.
        for(int x=tile.xPos-4-3; x<tile.xPos+4+3; x++)
        {
            for(int y=tile.yPos-4-3; y<tile.yPos+4+3; y++)
            {
                screen.set(x << 4, y << 4);
                // worldToScreen's returned point replaces screen, and set() reuses it on the next
                // cell.
                screen = cGame.worldToScreen(screen);
                if(x < 0 || y < 0 || x >= width || y >= height)
                    cGame.drawSprite(cGame.bufferGraphics, floorImage, screen.xPos, screen.yPos, voidImage);
                else
                    cGame.drawSprite(cGame.bufferGraphics, floorImage, screen.xPos, screen.yPos, overlayTiles[x][y] - 1);
            }

        }

    }

    final void drawScrolledView()
    {
        Point2D screen = new Point2D();
        Point2D tile = toTileCoords(new Point2D(cGame.camera.xPos, cGame.camera.yPos));
        // dx and dy are last minus current, so a camera moving right gives a negative dx.
        int dx = cGame.lastCamera.xPos - cGame.camera.xPos;
        int dy = cGame.lastCamera.yPos - cGame.camera.yPos;
        // Copies the back buffer into the second buffer, then draws it shifted by the camera delta
        // so the already drawn tiles move with the view.
        cGame.bufferGraphics2.drawImage(cGame.bufferImage, 0, 0, 0);
        cGame.bufferGraphics.drawImage(cGame.bufferImage2, dx, dy, 0);
        // Only the single strip exposed on each moving axis is redrawn. A negative dx redraws
        // column tile.x+3 and a positive dx redraws column tile.x-3, each over rows -4 to +3.
        if(dx < 0)
        {
            for(int x=(tile.xPos+4)-1; x<tile.xPos+4+0; x++)
            {
                for(int y=tile.yPos-4; y<tile.yPos+4; y++)
                {
                    screen.set(x << 4, y << 4);
                    screen = cGame.worldToScreen(screen);
                    if(x < 0 || y < 0 || x >= width || y >= height)
                        cGame.drawSprite(cGame.bufferGraphics, floorImage, screen.xPos, screen.yPos, voidImage);
                    else
                        cGame.drawSprite(cGame.bufferGraphics, floorImage, screen.xPos, screen.yPos, overlayTiles[x][y] - 1);
                }

            }

        }
        // Rows mirror the columns: a negative dy redraws row tile.y+3 and a positive dy redraws
        // row tile.y-3.
        if(dy < 0)
        {
            for(int y=(tile.yPos+4)-1; y<tile.yPos+4+0; y++)
            {
                for(int x=tile.xPos-4; x<tile.xPos+4; x++)
                {
                    screen.set(x << 4, y << 4);
                    screen = cGame.worldToScreen(screen);
                    if(x < 0 || y < 0 || x >= width || y >= height)
                        cGame.drawSprite(cGame.bufferGraphics, floorImage, screen.xPos, screen.yPos, voidImage);
                    else
                        cGame.drawSprite(cGame.bufferGraphics, floorImage, screen.xPos, screen.yPos, overlayTiles[x][y] - 1);
                }

            }

        }
        if(dx > 0)
        {
            for(int x=(tile.xPos-4)+1; x<(tile.xPos-4)+2; x++)
            {
                for(int y=tile.yPos-4; y<tile.yPos+4; y++)
                {
                    screen.set(x << 4, y << 4);
                    screen = cGame.worldToScreen(screen);
                    if(x < 0 || y < 0 || x >= width || y >= height)
                        cGame.drawSprite(cGame.bufferGraphics, floorImage, screen.xPos, screen.yPos, voidImage);
                    else
                        cGame.drawSprite(cGame.bufferGraphics, floorImage, screen.xPos, screen.yPos, overlayTiles[x][y] - 1);
                }

            }

        }
        if(dy > 0)
        {
            for(int y=(tile.yPos-4)+1; y<(tile.yPos-4)+2; y++)
            {
                for(int x=tile.xPos-4; x<tile.xPos+4; x++)
                {
                    screen.set(x << 4, y << 4);
                    screen = cGame.worldToScreen(screen);
                    if(x < 0 || y < 0 || x >= width || y >= height)
                        cGame.drawSprite(cGame.bufferGraphics, floorImage, screen.xPos, screen.yPos, voidImage);
                    else
                        cGame.drawSprite(cGame.bufferGraphics, floorImage, screen.xPos, screen.yPos, overlayTiles[x][y] - 1);
                }

            }

        }
    }

    final void render()
    {
        if(needsRedraw == 1)
        {
            needsRedraw = 0;
            drawFullMap();
        } else
        {
            drawScrolledView();
        }
        // Both paths overwrite the buffer, so the HUD is marked for redrawing after every render.
        cGame.hudDirty = 1;
    }
}
