/*
 * Plays a timed sprite animation inside the rectangle from start to end: start() places head one
 * span outside the rectangle, then update() walks states 0 to 5 (wait for delay, slide head in,
 * hold, slide back out, finished) while draw() paints the states that show something. Callers must
 * call start() before update(), draw() or contains(), and keep calling update() with each frame's
 * elapsed milliseconds until it returns 0. State 4, a blinking hold, is only reached through
 * setState().
 */
import javax.microedition.lcdui.Graphics;

class Diana {
    int kind;
    /**
     * 5 is the finished state, so a new Diana counts as idle until start() is called.
     */
    byte state = 5;
    Point2D head;
    int spanX, spanY;
    int direction, distance;
    Point2D start, end;
    long elapsed, duration, delay;

    Diana(int dianaKind) {
    }

    final void start(int kind, int spanX, int spanY, int direction, Point2D origin,
            long duration, long delay) {
        this.kind = kind;
        state = 0;
        this.spanX = spanX;
        this.spanY = spanY;
        this.direction = direction;
        elapsed = 0L;
        // The total time is split into three equal phases (slide in, hold, slide out), so a
        // duration below 3 gives 0 here and the division in update() would throw.
        this.duration = duration / 3L;
        this.delay = delay;

        start = new Point2D(origin);
        end = new Point2D(origin.xPos + this.spanX, origin.yPos + this.spanY);
        // Each case puts head one full span beyond a side of the rectangle, so that Point2D.move
        // in this direction for distance pixels brings it back onto start.
        switch (this.direction) {
            case 1:
                head = new Point2D(start.xPos, end.yPos);
                distance = this.spanY;
                return;
            case 2:
                head = new Point2D(start.xPos, start.yPos - this.spanY);
                distance = this.spanY;
                return;
            case 3:
                head = new Point2D(start.xPos - this.spanX, start.yPos);
                distance = this.spanX;
                break;
            case 4:
                head = new Point2D(end.xPos, start.yPos);
                distance = this.spanX;
                return;
            default:
                return;
        }
    }

    /**
     * Clearing elapsed makes each state time itself from its own entry; any time past the previous
     * state's limit is dropped.
     */
    final void setState(byte newState) {
        state = newState;
        elapsed = 0L;
    }

    /**
     * Bounds are exclusive, and the point must lie in both the fixed rectangle and the rectangle
     * at head's current offset, which is the part currently visible.
     */
    final boolean contains(Point2D point) {
        if (point.xPos > start.xPos && point.yPos > start.yPos
                && point.xPos < end.xPos && point.yPos < end.yPos
                && point.xPos > head.xPos && point.yPos > head.yPos
                && point.xPos < head.xPos + spanX && point.yPos < head.yPos + spanY) {
            return true;
        }
        return false;
    }

    // Advances the animation; returns 0 once it has finished, 1 otherwise.
    final int update(long elapsedMs) {
        int activity = 1;
        elapsed += elapsedMs;
        switch (state) {
            case 0:
                if (elapsed > delay) {
                    setState((byte) 1);
                }
                break;
            case 1:
                // The per-frame step truncates: distance 60, duration 300 and a 16 ms frame give
                // 960 / 300 = 3, so head can fall short of start.
                int step = (int) ((distance * elapsedMs) / duration);
                head.move(direction, step);
                if (elapsed > duration) {
                    // Snapping to start removes the shortfall from the truncated steps.
                    head.copyFrom(start);
                    setState((byte) 2);
                }
                break;
            case 2:
                if (elapsed > duration) {
                    // Kind 17 hands the rectangle's midpoint to cGame; start (10,20) and end
                    // (70,50) give (40,35).
                    if (kind == 17) {
                        cGame.setTarget((start.xPos + end.xPos) >> 1, (start.yPos + end.yPos) >> 1);
                    }
                    setState((byte) 3);
                }
                break;
            case 3:
                // Moves head back the way it came, again in truncated steps.
                int step2 = (int) ((distance * elapsedMs) / duration);
                head.move(direction, -step2);
                if (elapsed > duration) {
                    setState((byte) 5);
                }
                break;
            case 4:
                if (elapsed > duration) {
                    setState((byte) 5);
                }
                break;
            case 5:
                activity = 0;
                break;
        }
        return activity;
    }

    final void draw(Graphics g) {
        switch (state) {
            default:
                break;
            case 1:
            case 2:
            case 3:
                cGame.drawClippedSprite(g, kind, head, start, end, 0);
                return;
            case 4:
                // In state 4 the sprite is drawn only on frames where blinkFrame is 0, which gives
                // the blink.
                if (cGame.blinkFrame == 0) {
                    cGame.drawClippedSprite(g, kind, head, start, end, 1);
                    return;
                }
                break;
        }
    }
}
