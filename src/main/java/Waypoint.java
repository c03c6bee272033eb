/**
 * Pairs an index and a kind byte with a stored Point2D reference.
 */
class Waypoint {

    int index;
    Point2D position;
    byte kind;

    Waypoint(int index, Point2D position, byte kind, byte unused) {
        this.index = index;
        this.position = position;
        this.kind = kind;
    }
}
