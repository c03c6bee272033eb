/*
 * Moves and draws one game runner, which is one of three kinds: kind 0 is command-driven and
 * drives the camera, kind 1 follows waypoint links toward cGame.player and fires at it, and kind 2
 * shuttles between two random waypoints. Each game step calls tick. In state 0, tick steers the
 * runner by command or by the world's link table, and updatePosition then advances the fixed-point
 * position along the cos/sin heading. A wall hit switches to state 1, where the runner rotates
 * toward an escape angle and loses a life. A shot is a marker that updateAim advances until it
 * meets a runner or a wall. draw also sets visible, which tryAttack reads on the next tick, so
 * attacks depend on the last frame drawn.
 */
import javax.microedition.lcdui.Graphics;

class cRunner
{

    /**
     * Team id passed to hitAnyRunner, both for blocking movement and for shot hits.
     */
    int group;
    /**
     * Kind 0 is command-driven, 1 routes toward cGame.player and attacks, and 2 patrols between
     * routeIds; the constructor, tick, pickNextTarget and draw branch on it.
     */
    byte kind;
    /**
     * Starts at 10 (20 for kind 1). Each finished wall turn in tick's state 1 takes one, and at 0
     * or below the runner freezes and plays its death frames.
     */
    byte lives;
    /**
     * Stays -2 while the runner is alive. tick sets it to 0 on the first dead tick and counts it
     * up to 20, and draw shows explosion frames only while it is below 20.
     */
    byte deathTimer;
    /**
     * In state 0 the runner moves normally; in state 1 it rotates toward turnTarget after a wall
     * hit and does not move.
     */
    int state;
    /**
     * Whole-unit position. posX/posY hold the same point with fractional parts, and updatePosition
     * updates both together when a move is accepted.
     */
    Point2D position;
    Point2D lastPosition;
    FloatInt posX;
    FloatInt posY;
    /**
     * Heading in degrees, changed in 10-degree steps and wrapped into 0..350.
     */
    int angle;
    int sector;
    int turnTarget;
    int turnDir;	// -1 undecided, 0 decreases the angle, 1 increases it

    /**
     * Per-unit heading vector taken from cGame's cos/sin of angle; scaling it by speed gives one
     * tick's displacement.
     */
    FloatInt dirX;
    FloatInt dirY;

    /**
     * Gains accel on each accelerating tick, and speed rises by one whenever it reaches 10,
     * keeping the remainder. With accel 3 the sums run 3, 6, 9, 12→2, 5, 8, 11→1, 4, 7, 10→0, so
     * speed steps up on ticks 4, 7 and 10.
     */
    int subStep;
    /**
     * Units moved per tick. It goes up to maxSpeed going forward, and down to -4 (reverse) through
     * command 6.
     */
    int speed;
    byte accel;
    byte maxSpeed;
    /**
     * Shots left; each beginAim spends one. It starts at 100 for kind 1 and at 30 otherwise.
     */
    byte energy;
    /**
     * Point speed*6 units ahead of the runner; tick places the camera midway between it and the
     * runner.
     */
    Point2D aimPoint;
    /**
     * Set to 1 when the last draw found the runner on screen and to 0 otherwise; tryAttack fires
     * only when it is 1.
     */
    byte visible;
    /**
     * Kind 0's current waypoint. neighbours has room for 8 linked waypoints, and neighbourCount
     * says how many collectNeighbours filled.
     */
    Waypoint waypoint;
    int neighbourCount;
    Waypoint[] neighbours;

    /**
     * Angle of the link toward targetWaypoint and of the link after it. When the two differ, the
     * runner brakes and snaps onto the waypoint before turning.
     */
    int segmentAngle;
    int nextSegmentAngle;
    Waypoint targetWaypoint;
    /**
     * Kind 2 toggles routeIndex between its two routeIds endpoints.
     */
    int routeIndex;
    int[] routeIds;

    /**
     * pauseTicks delays steering after a wall bounce, and waitTicks holds back acceleration while
     * it is nonzero. stuckTicks counts calls since the last waypoint change and forces a change
     * after 60 (updateMovement) or 100 (updateRoute).
     */
    byte pauseTicks;
    byte waitTicks;
    byte stuckTicks;

    /**
     * Shot state: markX/Y is the marker's position, startX/Y the heading captured at firing,
     * velX/Y the per-step move, and timer the factor used to scale it.
     */
    boolean aiming;
    FloatInt markX;
    FloatInt markY;
    FloatInt startX;
    FloatInt startY;
    int timer;

    FloatInt velX;
    FloatInt velY;

    /**
     * flashTicks counts the draw calls left for the hit flash at the marker; cooldown gates the
     * applyHit probe in tryAttack.
     */
    byte flashTicks;
    byte cooldown;

    /**
     * Snaps the spawn point to the nearest waypoint and sets up kind-specific routing before the
     * direction is computed.
     */
    cRunner(int group, byte kind, Point2D position, int angle, byte accel, byte maxSpeed)
    {
        subStep = 0;
        waypoint = null;
        // segmentAngle 0 and nextSegmentAngle -1 differ, so updateMovement treats the spawn
        // waypoint as a turn point. It calls pickNextTarget once the runner is stopped on that
        // waypoint, or after 60 ticks at the latest.
        segmentAngle = 0;
        nextSegmentAngle = -1;
        turnDir = -1;
        pauseTicks = 0;
        waitTicks = 0;
        stuckTicks = 0;
        this.group = group;
        this.kind = kind;
        lives = 10;
        deathTimer = -2;
        state = 0;
        this.position = new Point2D(position);
        switch (this.kind)
        {
            case 0:
                waypoint = cGame.world.findNearestWaypoint(this.position.xPos, this.position.yPos);
                this.position.copyFrom(waypoint.position);
                // Kind 0 keeps its current waypoint plus up to 8 neighbours for updateRoute.
                neighbours = new Waypoint[8];
                neighbourCount = cGame.world.collectNeighbours((byte) waypoint.index, neighbours);
                break;

            case 1:
                lives = 20;
                targetWaypoint = cGame.world.findNearestWaypoint(this.position.xPos, this.position.yPos);
                this.position.copyFrom(targetWaypoint.position);
                break;

            case 2:
                lives = 10;
                targetWaypoint = cGame.world.findNearestWaypoint(this.position.xPos, this.position.yPos);
                this.position.copyFrom(targetWaypoint.position);
                routeIndex = 0;
                routeIds = new int[2];
                // two distinct waypoints to patrol between
                routeIds[0] = cGame.randomInt(cGame.world.waypoints.length - 1);
                do
                    routeIds[1] = cGame.randomInt(cGame.world.waypoints.length - 1);
                while (routeIds[0] == routeIds[1]);
                break;
        }
        lastPosition = new Point2D(this.position);
        posX = new FloatInt(this.position.xPos);
        posY = new FloatInt(this.position.yPos);
        aimPoint = new Point2D(this.position);
        this.angle = angle;
        this.accel = accel;
        this.maxSpeed = maxSpeed;
        if(this.kind == 1)
            energy = 100;
        else
            energy = 30;
        // Caps maxSpeed at 10 units per tick.
        if(this.maxSpeed > 10)
            this.maxSpeed = 10;
        // Kind 2 never allocates the shot objects. aiming keeps its default false, so updateAim
        // returns before touching them, and flashTicks stays 0, so draw skips the flash.
        if(this.kind != 2)
        {
            aiming = false;
            markX = new FloatInt(-1);
            markY = new FloatInt(-1);
            startX = new FloatInt(-1);
            startY = new FloatInt(-1);
            velX = new FloatInt(-1);
            velY = new FloatInt(-1);
            flashTicks = 0;
            cooldown = 10;
        }
        // Fills dirX, dirY and sector from the starting angle.
        updateDirection();
    }

    /**
     * Clears the object references. tick, updatePosition and draw dereference several of these, so
     * after this call the runner is no longer used.
     */
    final void release()
    {
        position = null;
        lastPosition = null;
        posX = null;
        posY = null;
        dirX = null;
        dirY = null;
        aimPoint = null;
        targetWaypoint = null;
        neighbours = null;
        markX = null;
        markY = null;
        startX = null;
        startY = null;
        velX = null;
        velY = null;
    }

    /**
     * Probes a point 60 units ahead along the heading, but only when the runner is visible, has
     * energy and has no shot in flight. While cooldown is above 0 it only counts down by one per
     * call. At 0, a true result from cGame.applyHit for cGame.player sets cooldown to 25 and fires
     * through beginAim, so with the starting cooldown of 10 the first probe comes on the eleventh
     * qualifying call.
     */
    final void tryAttack()
    {
        if(visible != 1 || energy <= 0 || aiming)
            return;
        // timer serves as the probe distance here; beginAim sets it to 16 afterwards.
        timer = 60;
        velX.set(dirX);
        velY.set(dirY);
        velX.scale(timer);
        velY.scale(timer);
        FloatInt x = new FloatInt(posX);
        FloatInt y = new FloatInt(posY);
        x.add(velX);
        y.add(velY);
        Point2D p = new Point2D(x.whole, y.whole);
        if(cooldown == 0)
        {
            if(cGame.applyHit(cGame.player, p, 60, 0, 0))
            {
                cooldown = 25;
                beginAim();
            }
        } else
        {
            cooldown--;
            if(cooldown < 0)
                cooldown = 0;
        }
    }

    /**
     * Launches a shot from the current position along the current heading; the marker moves 16
     * units per updateAim. It is ignored when energy is spent or a shot is already flying.
     */
    final void beginAim()
    {
        if(energy <= 0 || aiming)
            return;
        energy--;
        aiming = true;
        markX.set(posX);
        markY.set(posY);
        startX.set(dirX);
        startY.set(dirY);
        timer = 16;
        velX.set(startX);
        velY.set(startY);
        velX.scale(timer);
        velY.scale(timer);
    }

    /**
     * Advances the marker by one step. A hit reported by hitAnyRunner ends the shot with a
     * 10-frame flash, a wall (any result other than -100) ends it silently, and otherwise the
     * marker moves on.
     */
    final void updateAim()
    {
        if(!aiming)
            return;
        FloatInt x = new FloatInt(markX);
        FloatInt y = new FloatInt(markY);
        x.add(velX);
        y.add(velY);
        Point2D p = new Point2D(x.whole, y.whole);
        if(cGame.hitAnyRunner(group, p, 16, 2, -2))
        {
            aiming = false;
            flashTicks = 10;
            return;
        }
        // Wall test runs from the new point back to the old marker and uses the same -100 "clear"
        // result as updatePosition.
        if(cGame.world.checkWallCollision(p.xPos, p.yPos, markX.whole, markY.whole, true) != -100)
        {
            aiming = false;
            return;
        } else
        {
            markX.set(x);
            markY.set(y);
            return;
        }
    }

    final void updateDirection()
    {
        // Folds 360 to 0, so the cos/sin lookup and angleToSector only see 0..350.
        if(angle == 360)
            angle = 0;
        dirX = cGame.cosValue(angle);
        dirY = cGame.sinValue(angle);
        sector = angleToSector();
    }

    // 1 when stepping the angle up by 10 reaches the target in under 18 steps, else 0
    final int getTurnDirection(int angle, int target)
    {
        // Counts 10-degree steps upward; 18 steps is half a turn, so 1 means the upward way is
        // shorter. From 350 to 20 takes 3 steps (0, 10, 20) and returns 1; from 20 to 350 takes 33
        // steps and returns 0. Equal angles go full circle (36 steps) and return 0. The loop ends
        // only when target is a multiple of 10 in 0..350.
        int a = angle;
        int steps = 0;
        do
        {
            steps++;
            a += 10;
            if(a == 360)
                a = 0;
        } while(a != target);
        if(steps < 18)
            return 1;
        else
            return 0;
    }

    /**
     * Maps an input code to one action: 2 turns 10 degrees down, 5 turns 10 up, 1 accelerates
     * through subStep, 6 slows by one toward reverse, and 8 fires. Any other code does nothing.
     */
    final void applyCommand(int command)
    {
        switch(command)
        {
            case 2:
                angle -= 10;
                if(angle < 0)
                    angle = 350;
                updateDirection();
                return;

            case 5:
                angle += 10;
                if(angle == 360)
                    angle = 0;
                // Wraps an angle that is already past 360.
                if(angle > 360)
                    angle = 10;
                updateDirection();
                return;

            case 1:
                subStep += accel;
                if(subStep >= 10)
                {
                    subStep %= 10;
                    // Speed rises by one each time subStep reaches 10 and is held at maxSpeed.
                    if(maxSpeed < ++speed)
                        speed = maxSpeed;
                    else
                        return;
                }
                break;

            case 6:
                // Each command lowers speed by one; below 0 the runner reverses, clamped at -4.
                if((speed += -1) < -4)
                    speed = -4;
                else
                    return;
                break;

            case 8:
                beginAim();
                break;

            default:
                return;
        }
    }

    /**
     * Example: at posX 100, dirX 1 and speed 5, the point lies 30 units ahead at x 130. A negative
     * speed puts it behind the runner.
     */
    final void updateAimPoint()
    {
        FloatInt rx = new FloatInt(dirX);
        FloatInt ry = new FloatInt(dirY);
        int t = speed * 6;
        rx.scale(t);
        ry.scale(t);
        FloatInt x = new FloatInt(posX);
        FloatInt y = new FloatInt(posY);
        x.add(rx);
        y.add(ry);
        aimPoint.set(x.whole, y.whole);
    }

    /**
     * Scans only the current waypoint's neighbour list, comparing Manhattan distances. Ties keep
     * the first one found, and an empty list returns -1. pickNextTarget calls it on cGame.player.
     */
    final int findNearestWaypointId()
    {
        int id = -1;
        int dist = 1000000;
        for(int i = 0; i < neighbourCount; i++)
        {
            Waypoint g = neighbours[i];
            int d = g.position.manhattanDistance(position.xPos, position.yPos);
            if(d < dist)
            {
                dist = d;
                id = g.index;
            }
        }

        return id;
    }

    /**
     * Moves waypoint to the nearest neighbour once the runner is within that neighbour's kind+14
     * and more than the current waypoint's kind+7 away from the current waypoint; it then reloads
     * the neighbour list. After 100 calls without a switch, it resynchronises with the nearest
     * waypoint in the whole world.
     */
    final void updateRoute()
    {
        stuckTicks++;
        int dist = 10000000;
        Waypoint f = null;
        for(int i = 0; i < neighbourCount; i++)
        {
            Waypoint g = neighbours[i];
            int d = g.position.manhattanDistance(position.xPos, position.yPos);
            if(d < dist)
            {
                dist = d;
                f = g;
            }
        }

        if(dist < f.kind + 14 && waypoint.position.manhattanDistance(position.xPos, position.yPos) > waypoint.kind + 7)
        {
            stuckTicks = 0;
            waypoint = f;
            neighbourCount = cGame.world.collectNeighbours((byte) waypoint.index, neighbours);
        }
        if(stuckTicks > 100)
        {
            stuckTicks = 0;
            waypoint = cGame.world.findNearestWaypoint(position.xPos, position.yPos);
            neighbourCount = cGame.world.collectNeighbours((byte) waypoint.index, neighbours);
        }
    }

    /**
     * links is a flat N×N table indexed by src*N+dest, with N the waypoint count. Entry [0] is the
     * direction leaving src toward dest, and entry [2] is the next waypoint on that path; with 10
     * waypoints, src 3 and dest 7 read row 37. The following link from the new target is read too,
     * so updateMovement knows whether the runner turns there.
     */
    final void setSegment(int src, int dest)
    {
        int link = cGame.world.waypoints.length * src + dest;
        segmentAngle = cGame.world.directionToAngle(cGame.world.links[link][0]);
        targetWaypoint = cGame.world.waypoints[cGame.world.links[link][2]];
        int nextLink = cGame.world.waypoints.length * targetWaypoint.index + dest;
        nextSegmentAngle = cGame.world.directionToAngle(cGame.world.links[nextLink][0]);
    }

    final void pickNextTarget()
    {
        // Kind 1 routes toward cGame.player's waypoint. If it already stands on that waypoint, it
        // uses the neighbour of the player's waypoint that is nearest the player instead.
        if(kind == 1)
        {
            int src = targetWaypoint.index;
            int dst = cGame.player.waypoint.index;
            if(src == dst)
                dst = cGame.player.findNearestWaypointId();
            setSegment(src, dst);
        } else
        {
            // Kind 2 switches to the other endpoint when its target is the current endpoint, so it
            // shuttles between routeIds[0] and routeIds[1].
            if(routeIds[routeIndex] == targetWaypoint.index)
                routeIndex = (routeIndex + 1) % 2;
            setSegment(targetWaypoint.index, routeIds[routeIndex]);
        }
        stuckTicks = 0;
    }

    /**
     * Drives kinds 1 and 2 along the links from setSegment. Near a waypoint where the path turns,
     * the runner brakes by 3 per tick, snaps onto the waypoint once stopped and picks the next
     * link. At a straight-through waypoint it picks the next link without stopping, and stuckTicks
     * above 60 forces the switch in either case. It then steers 10 degrees per tick toward
     * segmentAngle while slowing, or accelerates once aligned.
     */
    final void updateMovement()
    {
        stuckTicks++;
        if(segmentAngle != nextSegmentAngle && targetWaypoint.position.manhattanDistance(position.xPos, position.yPos) < targetWaypoint.kind)
        {
            speed -= 3;
            if(speed < 0)
                speed = 0;
        }
        if(segmentAngle != nextSegmentAngle)
        {
            // Precedence reads stuckTicks > 60 || (close && speed == 0).
            if(stuckTicks > 60 || targetWaypoint.position.manhattanDistance(position.xPos, position.yPos) < targetWaypoint.kind && speed == 0)
            {
                position.copyFrom(targetWaypoint.position);
                // Rebuilt from whole coordinates, dropping any fraction, so position and posX/posY
                // agree after the snap.
                posX = new FloatInt(position.xPos);
                posY = new FloatInt(position.yPos);
                pickNextTarget();
            }
        } else
        if(stuckTicks > 60 || targetWaypoint.position.manhattanDistance(position.xPos, position.yPos) < targetWaypoint.kind)
            pickNextTarget();
        if(segmentAngle != angle)
        {
            // Steering waits while pauseTicks counts down (tick sets it to 3 after a wall turn).
            if(pauseTicks == 0)
            {
                if(--speed < 0)
                    speed = 0;
                // The direction is chosen once per turn and kept until the runner is aligned, when
                // turnDir resets to -1.
                if(turnDir == -1)
                    turnDir = getTurnDirection(angle, segmentAngle);
                if(turnDir == 0)
                {
                    angle -= 10;
                    if(angle < 0)
                        angle = 350;
                } else
                {
                    angle += 10;
                    if(angle == 360)
                        angle = 0;
                }
                updateDirection();
            } else
            {
                pauseTicks--;
            }
        } else
        {
            turnDir = -1;
            if(waitTicks == 0)
            {
                // Uses the same subStep scheme as command 1, then nudges speed one step toward
                // maxSpeed and clamps it to 0..maxSpeed.
                if(speed != maxSpeed)
                {
                    subStep += accel;
                    if(subStep >= 10)
                    {
                        subStep %= 10;
                        if(speed < maxSpeed)
                            speed++;
                    }
                    if(speed > maxSpeed)
                        speed--;
                    if(speed < 0)
                        speed = 0;
                    if(maxSpeed < speed)
                        speed = maxSpeed;
                }
            } else
            {
                waitTicks--;
            }
        }
        // Kind 1 probes for an attack on every movement tick.
        if(kind == 1)
            tryAttack();
    }

    /**
     * One game step. Dead runners freeze and advance deathTimer. Live runners in state 0 steer (by
     * command for kind 0, by waypoint links otherwise) and then move, while state 1 only rotates
     * after a wall hit. Kind 0 also recentres the camera, whether dead or alive.
     */
    final void tick(int command)
    {
        if(lives <= 0)
        {
            // -2 marks the first dead tick: kind 0 sets world.playerKilled, and the timer starts
            // at 0 and counts to 20.
            if(deathTimer == -2)
            {
                if(kind == 0)
                    cGame.world.playerKilled = 1;
                deathTimer = 0;
            }
            if(deathTimer < 20)
                deathTimer++;
            speed = 0;
        } else
        {
            switch(state)
            {
                case 0:
                    switch(kind)
                    {
                        case 0:
                            updateRoute();
                            applyCommand(command);
                            break;

                        default:
                            updateMovement();
                            break;
                    }
                    updatePosition(command);
                    break;

                case 1:
                    // turning away from a wall until the target angle is reached
                    if(turnTarget != angle)
                    {
                        // Speed drains by one per tick while the runner rotates. updatePosition is
                        // not called in this state, so the runner stays in place.
                        if(--speed < 0)
                            speed = 0;
                        if(turnDir == 0)
                        {
                            angle -= 10;
                            if(angle < 0)
                                angle = 350;
                        } else
                        {
                            angle += 10;
                            if(angle == 360)
                                angle = 0;
                        }
                    } else
                    {
                        // Reaching turnTarget ends the turn and costs one life. Other kinds then
                        // step 10 degrees past the target, restart at speed 2 and get pauseTicks
                        // 3. Example: a 90 wall hit at heading 120 turns through 130..190, then
                        // kind 1 moves on at 200.
                        state = 0;
                        lives--;
                        if(kind != 0)
                        {
                            speed = 2;
                            if(turnDir == 0)
                            {
                                angle -= 10;
                                if(angle < 0)
                                    angle = 350;
                            } else
                            {
                                angle += 10;
                                if(angle == 360)
                                    angle = 0;
                            }
                            pauseTicks = 3;
                        }
                        turnDir = -1;
                    }
                    updateDirection();
                    break;
            }
        }
        if(kind == 0)
        {
            updateAimPoint();
            // lastCamera keeps the previous camera. Because + binds tighter than >>, the camera
            // sits midway between the runner and aimPoint; for example, x 100 and 130 give 115.
            cGame.lastCamera.xPos = cGame.camera.xPos;
            cGame.lastCamera.yPos = cGame.camera.yPos;
            cGame.camera.xPos = position.xPos + aimPoint.xPos >> 1;
            cGame.camera.yPos = position.yPos + aimPoint.yPos >> 1;
        }
    }

    /**
     * Advances the shot, then tests the spot speed units along the heading. If hitAnyRunner
     * reports a hit, speed becomes 0 and the runner stays put. If checkWallCollision returns
     * anything other than -100, an escape turn is picked. Otherwise the move is committed, with
     * the fractions kept in posX/posY.
     */
    final void updatePosition(int command)
    {
        updateAim();
        FloatInt rx = new FloatInt(dirX);
        FloatInt ry = new FloatInt(dirY);
        rx.scale(speed);
        ry.scale(speed);
        FloatInt x = new FloatInt(posX);
        FloatInt y = new FloatInt(posY);
        x.add(rx);
        y.add(ry);
        Point2D p = new Point2D(x.whole, y.whole);
        // The wall result is computed first but only acted on when no runner is hit.
        int t = cGame.world.checkWallCollision(p.xPos, p.yPos, position.xPos, position.yPos, true);
        if(cGame.hitAnyRunner(group, p, 14, 2, -1))
        {
            speed = 0;
            return;
        }
        if(t != -100)
        {
            // pick the angle to turn to, depending on the wall's angle
            turnTarget = -1;
            // Kind 0 also plays track 6.
            if(kind == 0)
                cGame.playTrack(6, 1);
            // The result t is matched against 45, 90, ... 360. Each value allows two heading
            // ranges, each with a fixed target and direction; any other heading only zeroes speed
            // and stays in state 0. For example, t 90 at heading 30 sets target 350 turning down,
            // through 20, 10 and 0 to 350.
            switch(t)
            {
                case 90:
                    if(angle >= 90 && angle < 180)
                    {
                        turnTarget = 190;
                        turnDir = 1;
                    } else
                    if(angle >= 0 && angle < 90)
                    {
                        turnTarget = 350;
                        turnDir = 0;
                    } else
                    {
                        speed = 0;
                    }
                    break;

                case 180:
                    if(angle >= 270 && angle < 360)
                    {
                        turnTarget = 260;
                        turnDir = 0;
                    } else
                    if(angle > 0 && angle < 90)
                    {
                        turnTarget = 100;
                        turnDir = 1;
                    } else
                    {
                        speed = 0;
                    }
                    break;

                case 270:
                    if(angle >= 270 && angle < 360)
                    {
                        turnTarget = 10;
                        turnDir = 1;
                    } else
                    if(angle >= 180 && angle < 270)
                    {
                        turnTarget = 170;
                        turnDir = 0;
                    } else
                    {
                        speed = 0;
                    }
                    break;

                case 360:
                    if(angle >= 90 && angle < 180)
                    {
                        turnTarget = 80;
                        turnDir = 0;
                    } else
                    if(angle >= 180 && angle < 270)
                    {
                        turnTarget = 280;
                        turnDir = 1;
                    } else
                    {
                        speed = 0;
                    }
                    break;

                case 45:
                    if(angle >= 45 && angle < 135)
                    {
                        turnTarget = 40;
                        turnDir = 0;
                    } else
                    if(angle >= 135 && angle < 225)
                    {
                        turnTarget = 230;
                        turnDir = 1;
                    } else
                    {
                        speed = 0;
                    }
                    break;

                case 135:
                    if(angle >= 45 && angle <= 135)
                    {
                        turnTarget = 140;
                        turnDir = 1;
                    } else
                    if(angle >= 0 && angle < 45 || angle > 315 && angle < 360)
                    {
                        turnTarget = 310;
                        turnDir = 0;
                    } else
                    {
                        speed = 0;
                    }
                    break;

                case 225:
                    if(angle >= 225 && angle <= 315)
                    {
                        turnTarget = 220;
                        turnDir = 0;
                    } else
                    if(angle >= 0 && angle < 45 || angle > 315 && angle < 360)
                    {
                        turnTarget = 50;
                        turnDir = 1;
                    } else
                    {
                        speed = 0;
                    }
                    break;

                case 315:
                    if(angle >= 135 && angle < 225)
                    {
                        turnTarget = 130;
                        turnDir = 0;
                    } else
                    if(angle >= 225 && angle < 315)
                    {
                        turnTarget = 320;
                        turnDir = 1;
                    } else
                    {
                        speed = 0;
                    }
                    break;
            }
            // Only a chosen target enters the turn state.
            if(turnTarget != -1)
                state = 1;
        } else
        {
            // lastPosition keeps the previous whole-unit point.
            lastPosition.copyFrom(position);
            position.copyFrom(p);
            posX.set(x);
            posY.set(y);
        }
    }

    /**
     * Maps the 10-degree heading onto 16 sprite frames. Frame 0 covers 350..10, and the frame
     * numbers count down from 15 as the angle grows. Most frames span two headings; frames 12
     * (80..100), 11 (110..130) and 4 (260..280) span three. For example, 120 gives 11 and 300
     * gives 3, and any other value returns -1.
     */
    final int angleToSector()
    {
        int result = -1;
        switch(angle)
        {
        case 0:
        case 10:
        case 350:
            result = 0;
            break;

        case 20:
        case 30:
            result = 15;
            break;

        case 40:
        case 50:
            result = 14;
            break;

        case 60:
        case 70:
            result = 13;
            break;

        case 80:
        case 90:
        case 100:
            result = 12;
            break;

        case 110:
        case 120:
        case 130:
            result = 11;
            break;

        case 140:
        case 150:
            result = 10;
            break;

        case 160:
        case 170:
            result = 9;
            break;

        case 180:
        case 190:
            result = 8;
            break;

        case 200:
        case 210:
            result = 7;
            break;

        case 220:
        case 230:
            result = 6;
            break;

        case 240:
        case 250:
            result = 5;
            break;

        case 260:
        case 270:
        case 280:
            result = 4;
            break;

        case 290:
        case 300:
            result = 3;
            break;

        case 310:
        case 320:
            result = 2;
            break;

        case 330:
        case 340:
            result = 1;
            break;
        }
        return result;
    }

    final void draw(Graphics g)
    {
        if(aiming)
        {
            Point2D m = cGame.worldToScreen(new Point2D(markX.whole, markY.whole));
            // The marker is drawn only while it lies within 0..screen size on both axes.
            if(m.xPos <= cGame.screenWidth && m.xPos >= 0 && m.yPos <= cGame.screenHeight && m.yPos >= 0)
            {
                g.setColor(16776960);
                g.fillArc(m.xPos - 2, m.yPos - 2, 4, 4, 0, 360);
                g.setColor(0);
                g.drawArc(m.xPos - 2, m.yPos - 2, 4, 4, 0, 360);
            }
        }
        if(flashTicks > 0)
        {
            // Counted down here, so the flash lasts 10 draw calls, counting calls made while off
            // screen; blinkFrame alternates frames 12 and 13.
            flashTicks--;
            Point2D m = cGame.worldToScreen(new Point2D(markX.whole, markY.whole));
            if(m.xPos <= cGame.screenWidth && m.xPos >= 0 && m.yPos <= cGame.screenHeight && m.yPos >= 0)
            {
                if(cGame.blinkFrame == 0)
                    cGame.drawSprite(g, 2, m.xPos - 8, m.yPos - 8, 12);
                else
                    cGame.drawSprite(g, 2, m.xPos - 8, m.yPos - 8, 13);
            }
        }
        if(lives <= 0)
        {
            if(deathTimer < 20)
            {
                Point2D p = cGame.worldToScreen(position);
                // deathTimer 0..19 picks frames by its value mod 10: 0-1 give frame 8, 2-4 frame
                // 9, 5-7 frame 10 and 8-9 frame 11, so the sequence plays twice. From 20 on
                // nothing is drawn.
                if(deathTimer % 10 >= 0 && deathTimer % 10 < 2)
                    cGame.drawSprite(g, 2, p.xPos - 8, p.yPos - 8, 8);
                if(deathTimer % 10 >= 2 && deathTimer % 10 < 5)
                    cGame.drawSprite(g, 2, p.xPos - 8, p.yPos - 8, 9);
                if(deathTimer % 10 >= 5 && deathTimer % 10 < 8)
                    cGame.drawSprite(g, 2, p.xPos - 8, p.yPos - 8, 10);
                if(deathTimer % 10 >= 8)
                    cGame.drawSprite(g, 2, p.xPos - 8, p.yPos - 8, 11);
            }
        } else
        {
            Point2D p = cGame.worldToScreen(position);
            // Off screen clears visible and skips drawing, which also keeps tryAttack from
            // probing.
            if(p.xPos > cGame.screenWidth || p.xPos < 0)
            {
                visible = 0;
                return;
            }
            if(p.yPos > cGame.screenHeight || p.yPos < 0)
            {
                visible = 0;
                return;
            }
            // When the runner comes back on screen, turnDir and pauseTicks are cleared so
            // updateMovement decides steering afresh.
            if(visible == 0)
            {
                turnDir = -1;
                pauseTicks = 0;
            }
            visible = 1;
            switch(kind)
            {
                case 0:
                    cGame.drawSprite(g, 5, p.xPos, p.yPos, sector);
                    break;

                case 1:
                    cGame.drawSprite(g, 5, p.xPos, p.yPos, sector);
                    // Kind 1 adds a 2-by-2 dot that switches between two colours with blinkFrame.
                    if(cGame.blinkFrame == 0)
                        g.setColor(0xffff00);
                    else
                        g.setColor(0xff0000);
                    g.fillRect(p.xPos - 1, p.yPos - 1, 2, 2);
                    break;

                case 2:
                    cGame.drawSprite(g, 5, p.xPos, p.yPos, sector);
                    break;
            }
        }
    }
}
