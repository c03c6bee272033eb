import java.io.IOException;
import java.io.InputStream;

class cWorld
{
    byte groundTiles[][], walkTypes[][], overlayTiles[][];
    Waypoint waypoints[];
    byte links[][];

    Mission missions[];

    int floorImage, voidImage;
    int width, height, offsetY;

    byte needsRedraw = 1;
    byte playerKilled;


    cWorld(int i, int j)
    {
        floorImage = i;
        voidImage = j;
    }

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

    public final void loadWorld(String s)
    throws IOException
    {
        InputStream stream = s.getClass().getResourceAsStream(s);
        int size = cGame.readInt(stream);
        waypoints = new Waypoint[size];
        for(int i=0; i<size; i++)
        {
            int j = cGame.readInt(stream);
            int k = cGame.readInt(stream);
            int l = cGame.readInt(stream);
            byte byte0 = (byte)(stream.read() & 0xff);
            byte byte1 = (byte)(stream.read() & 0xff);
            waypoints[i] = new Waypoint(j, new Point2D(k, l), byte0, byte1);
        }

        int count = cGame.readInt(stream);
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

        readTiles(stream, true);
        stream.close();
    }

    public final void loadMissions(String s)
    throws IOException
    {
        InputStream stream = s.getClass().getResourceAsStream(s);
        int count = cGame.readInt(stream);
        missions = new Mission[count];
        for(int i=0; i<count; i++)
            missions[i] = new Mission(stream);

        stream.close();
    }

    //LOADING UTILITY

    final void readTiles(InputStream stream, boolean flag)
    throws IOException
    {
        String s = "";
        int len = stream.read() & 0xff;
        if(len > 0)
        {
            cGame.readInt(stream);
            for(int i=0; i<len; i++)
                s = s + (char)(stream.read() & 0xff);

        }
        width = cGame.readInt(stream);
        height = cGame.readInt(stream);
        offsetY = cGame.readInt(stream);
        groundTiles = new byte[width][height];
        walkTypes = new byte[width][height];
        overlayTiles = new byte[width][height];
        for(int l1=0; l1<width; l1++)
        {
            for(int i2=0; i2<height; i2++)
            {
                groundTiles[l1][i2] = (byte)(stream.read() & 0xff);
                walkTypes[l1][i2] = (byte)(stream.read() & 0xff);
                overlayTiles[l1][i2] = (byte)(stream.read() & 0xff);
            }

        }

    }

    //WAYPOINTING

    final Waypoint findNearestWaypoint(int i, int j)
    {
        Waypoint waypoint = null;
        int k = 1000000;
        for(int l=0; l<waypoints.length; l++)
        {
            Waypoint waypoint1;
            int i1;
            if((i1 = (waypoint1 = waypoints[l]).position.manhattanDistance(i, j)) < k)
            {
                waypoint = waypoint1;
                k = i1;
            }
        }

        return waypoint;
    }

    final int collectNeighbours(byte byte0, Waypoint awaypoint[])
    {
        int i = 0;
        int j = waypoints.length;
        int l = j * byte0;
        for(int k=0; k<j; k++)
        {
            if(byte0 == links[l + k][1] && links[l + k][3] == 1)
            {
                awaypoint[i] = waypoints[links[l + k][2]];
                i++;
            }
        }

        return i;
    }

    //TILE PROPERTIES

    final int directionToAngle(byte byte0)
    {
        return byte0 * 10;
    }

    final Point2D toTileCoords(Point2D camera)
    {
        return new Point2D(camera.xPos >> 4, camera.yPos >> 4);
    }

    final Point2D toTileCoordsXY(int xPos, int yPos)
    {
        return new Point2D(xPos >> 4, yPos >> 4);
    }

    final byte tileAt(Point2D camera, int yPos)
    {
        if(camera.xPos < 0)
            return 1;
        if(camera.yPos < 0)
            return 1;
        if(camera.xPos >= width)
            return 1;
        if(camera.yPos >= height)
            return 1;
        if(yPos == 0)
            return groundTiles[camera.xPos][camera.yPos];
        else
            return overlayTiles[camera.xPos][camera.yPos];
    }

    final int checkWallCollision(int xPos, int yPos, int xPos2, int yPos2, boolean flag)
    {
        Point2D point2d = toTileCoordsXY(xPos, yPos);
        byte byte0;
        if((byte0 = tileAt(point2d, 0)) != 0)
            return resolveDirection(byte0, point2d, xPos, yPos, xPos2, yPos2, false);
        else
            return -100;
    }

    // Returns an angle in degrees, or -100 when no direction applies
    final int resolveDirection(int i, Point2D point2d, int j, int k, int i1, int j1, boolean flag)
    {
        Point2D point2d1 = new Point2D(j - (point2d.xPos << 4), offsetY - (k - (point2d.yPos << 4)));
        switch(i)
        {
        case 2:
            if(isInRange(315, point2d1))
                return 315;
            else
                return -100;

        case 3:
            if(isInRange(225, point2d1))
                return 225;
            else
                return -100;

        case 4:
            if(isInRange(45, point2d1))
                return 45;
            else
                return -100;

        case 5:
            if(isInRange(135, point2d1))
                return 135;
            else
                return -100;

        case 1:
            if(point2d.xPos >= 0 && point2d.xPos < width)
            {
                if(point2d.yPos >= 0 && point2d.yPos < height)
                {
                    switch(walkTypes[point2d.xPos][point2d.yPos])
                    {
                    case 0:
                        return 360;

                    case 1:
                        return 90;

                    case 2:
                        return 180;

                    case 3:
                        return 270;

                    case 4:
                        break;

                    default:
                        return -100;
                    }
                    Point2D point2d2;
                    if((point2d2 = toTileCoordsXY(i1, j1)).yPos == point2d.yPos - 1)
                        return 90;
                    if(point2d2.yPos == point2d.yPos + 1)
                        return 270;
                    if(point2d2.xPos == point2d.xPos - 1)
                        return 180;
                    if(point2d2.xPos == point2d.xPos + 1)
                        return 360;
                }
            }
            break;
        }
        return -100;
    }

    final boolean isInRange(int i, Point2D point2d)
    {
        int j = 0;
        switch(i)
        {
        case 45:
            j = -18 * point2d.xPos + -18 * point2d.yPos + 324;
            break;

        case 315: 
            j = -14 * point2d.xPos + 14 * point2d.yPos + 28;
            break;

        case 135:
            j = 14 * point2d.xPos + -14 * point2d.yPos + 28;
            break;

        case 225: 
            j = 14 * point2d.xPos + 14 * point2d.yPos - 196;
            break;
        }
        if(j > 0)
            return true;
        else
            return false;
    }

    //RENDERING

    final void drawFullMap()
    {
        Point2D point2d1 = new Point2D();
        Point2D point2d = toTileCoords(new Point2D(cGame.camera.xPos, cGame.camera.yPos));
        for(int i=point2d.xPos-4-3; i<point2d.xPos+4+3; i++)
        {
            for(int j=point2d.yPos-4-3; j<point2d.yPos+4+3; j++)
            {
                point2d1.set(i << 4, j << 4);
                point2d1 = cGame.worldToScreen(point2d1);
                if(i < 0 || j < 0 || i >= width || j >= height)
                    cGame.drawSprite(cGame.bufferGraphics, floorImage, point2d1.xPos, point2d1.yPos, voidImage);
                else
                    cGame.drawSprite(cGame.bufferGraphics, floorImage, point2d1.xPos, point2d1.yPos, overlayTiles[i][j] - 1);
            }

        }

    }

    final void drawScrolledView()
    {
        Point2D point2d1 = new Point2D();
        Point2D point2d = toTileCoords(new Point2D(cGame.camera.xPos, cGame.camera.yPos));
        int i = cGame.lastCamera.xPos - cGame.camera.xPos;
        int j = cGame.lastCamera.yPos - cGame.camera.yPos;
        cGame.bufferGraphics2.drawImage(cGame.bufferImage, 0, 0, 0);
        cGame.bufferGraphics.drawImage(cGame.bufferImage2, i, j, 0);
        if(i < 0)
        {
            for(int k=(point2d.xPos+4)-1; k<point2d.xPos+4+0; k++)
            {
                for(int l=point2d.yPos-4; l<point2d.yPos+4; l++)
                {
                    point2d1.set(k << 4, l << 4);
                    point2d1 = cGame.worldToScreen(point2d1);
                    if(k < 0 || l < 0 || k >= width || l >= height)
                        cGame.drawSprite(cGame.bufferGraphics, floorImage, point2d1.xPos, point2d1.yPos, voidImage);
                    else
                        cGame.drawSprite(cGame.bufferGraphics, floorImage, point2d1.xPos, point2d1.yPos, overlayTiles[k][l] - 1);
                }

            }

        }
        if(j < 0)
        {
            for(int i1=(point2d.yPos+4)-1; i1<point2d.yPos+4+0; i1++)
            {
                for(int j1=point2d.xPos-4; j1<point2d.xPos+4; j1++)
                {
                    point2d1.set(j1 << 4, i1 << 4);
                    point2d1 = cGame.worldToScreen(point2d1);
                    if(j1 < 0 || i1 < 0 || j1 >= width || i1 >= height)
                        cGame.drawSprite(cGame.bufferGraphics, floorImage, point2d1.xPos, point2d1.yPos, voidImage);
                    else
                        cGame.drawSprite(cGame.bufferGraphics, floorImage, point2d1.xPos, point2d1.yPos, overlayTiles[j1][i1] - 1);
                }

            }

        }
        if(i > 0)
        {
            for(int k1=(point2d.xPos-4)+1; k1<(point2d.xPos-4)+2; k1++)
            {
                for(int l1=point2d.yPos-4; l1<point2d.yPos+4; l1++)
                {
                    point2d1.set(k1 << 4, l1 << 4);
                    point2d1 = cGame.worldToScreen(point2d1);
                    if(k1 < 0 || l1 < 0 || k1 >= width || l1 >= height)
                        cGame.drawSprite(cGame.bufferGraphics, floorImage, point2d1.xPos, point2d1.yPos, voidImage);
                    else
                        cGame.drawSprite(cGame.bufferGraphics, floorImage, point2d1.xPos, point2d1.yPos, overlayTiles[k1][l1] - 1);
                }

            }

        }
        if(j > 0)
        {
            for(int i2=(point2d.yPos-4)+1; i2<(point2d.yPos-4)+2; i2++)
            {
                for(int j2=point2d.xPos-4; j2<point2d.xPos+4; j2++)
                {
                    point2d1.set(j2 << 4, i2 << 4);
                    point2d1 = cGame.worldToScreen(point2d1);
                    if(j2 < 0 || i2 < 0 || j2 >= width || i2 >= height)
                        cGame.drawSprite(cGame.bufferGraphics, floorImage, point2d1.xPos, point2d1.yPos, voidImage);
                    else
                        cGame.drawSprite(cGame.bufferGraphics, floorImage, point2d1.xPos, point2d1.yPos, overlayTiles[j2][i2] - 1);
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
        cGame.hudDirty = 1;
    }
}
