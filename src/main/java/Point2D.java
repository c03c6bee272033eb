/**
 * Mutable integer point whose no-argument form starts at (-1,-1); direction codes 1 to 4 drive
 * move(), where 1 lowers y, 2 raises y, 3 raises x and 4 lowers x, and any other code leaves the
 * point unchanged. directionBetween picks the axis with the larger difference, ties going
 * vertical, then returns a code by sign: from (0,0) to (5,2) gives dx -5 and dy -2, so the
 * horizontal branch returns 4.
 */
class Point2D {

    public int xPos;
    public int yPos;

    Point2D() {
        xPos = -1;
        yPos = -1;
    }

    Point2D(int xPos, int yPos) {
        this.xPos = xPos;
        this.yPos = yPos;
    }

    Point2D(Point2D other) {
        xPos = other.xPos;
        yPos = other.yPos;
    }

    final int manhattanDistance(int targetX, int targetY) {
        return Math.abs(xPos - targetX) + Math.abs(yPos - targetY);
    }

    final void set(int xPos, int yPos) {
        this.xPos = xPos;
        this.yPos = yPos;
    }

    final void copyFrom(Point2D other) {
        xPos = other.xPos;
        yPos = other.yPos;
    }

    public final String toString() {
        return new StringBuffer().append(xPos).append(",").append(yPos).toString();
    }

    static final int directionBetween(Point2D from, Point2D to) {
        int dy = from.yPos - to.yPos;
        int dx = from.xPos - to.xPos;
        if (Math.abs(dy) < Math.abs(dx)) {
            if (dx < 0) {
                return 4;
            }
            return 3;
        }
        if (dy < 0) {
            return 2;
        }
        return 1;
    }

    final void move(int direction, int amount) {
        switch (direction) {
            default:
                break;
            case 1:
                yPos -= amount;
                return;
            case 2:
                yPos += amount;
                return;
            case 3:
                xPos += amount;
                break;
            case 4:
                xPos -= amount;
                return;
        }
    }
}
