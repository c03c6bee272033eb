/*
 * Reads one mission record from a stream of ints taken through cGame.readInt, in fixed order: a
 * length-prefixed name, one skipped int, the spawn point, guard and gate counts each capped at
 * four with their coordinate pairs, an uncapped item list, another skipped int, then the exit
 * point. Every field depends on this order, so reads cannot be reordered.
 */
import java.io.IOException;
import java.io.InputStream;

class Mission {

    Point2D spawn;
    Point2D[] guards;
    Point2D[] gates;
    Point2D[] items;
    Point2D exit;

    Mission(InputStream stream) throws IOException {
        // The name is a byte count followed by that many bytes, each masked to 0..255 before the
        // cast to char.
        int length = cGame.readInt(stream);
        String name = "";
        for (int i = 0; i < length; i++) {
            name = new StringBuffer().append(name).append((char) (stream.read() & 0xff)).toString();
        }
        // Read only to advance the stream to the spawn coordinates.
        cGame.readInt(stream);
        int spX = cGame.readInt(stream);
        int spY = cGame.readInt(stream);
        spawn = new Point2D(spX, spY);
        int guardCount = cGame.readInt(stream);
        if (guardCount > 4) {
            guardCount = 4;
        }
        guards = new Point2D[guardCount];
        for (int i = 0; i < guardCount; i++) {
            int gX = cGame.readInt(stream);
            int gY = cGame.readInt(stream);
            guards[i] = new Point2D(gX, gY);
        }
        int gateCount = cGame.readInt(stream);
        if (gateCount > 4) {
            gateCount = 4;
        }
        gates = new Point2D[gateCount];
        for (int i = 0; i < gateCount; i++) {
            int gX = cGame.readInt(stream);
            int gY = cGame.readInt(stream);
            gates[i] = new Point2D(gX, gY);
        }
        // Unlike guards and gates this count is not capped; a negative value makes the array
        // allocation throw.
        int itemCount = cGame.readInt(stream);
        items = new Point2D[itemCount];
        for (int i = 0; i < itemCount; i++) {
            int iX = cGame.readInt(stream);
            int iY = cGame.readInt(stream);
            items[i] = new Point2D(iX, iY);
        }
        // Skipped so the next two ints are read as the exit point.
        cGame.readInt(stream);
        int eX = cGame.readInt(stream);
        int eY = cGame.readInt(stream);
        exit = new Point2D(eX, eY);
    }
}
