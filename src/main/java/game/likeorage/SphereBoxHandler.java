/*
 * Finds where a circle body crosses the four edges of a quad body and turns each crossing into a
 * contact. setBodyA and setBodyB must be called before getCollisionType. That call rebuilds the
 * contact pool from scratch, and getCount and getContacts expose the results until the next call.
 * For each edge, the circle's center and radius give a quadratic in the distance along that edge,
 * and roots within the edge length become hit points. Each hit fills currentContact with an impact
 * point, normal, depth and lever offsets, then storeContact copies it into the next pool slot. All
 * vectors, segment records and contacts are created once in the constructor and overwritten on
 * every call.
 */
package game.likeorage;

/**
 * Tests the circle of bodyA (its center and radius) against the four edges of bodyB's quad, given
 * by bodyB.vertices. Results go into the contacts array created up front; only the first
 * getCount() entries belong to the latest getCollisionType call.
 */
public final class SphereBoxHandler implements CollisionHandler {

    private static float UNIT = 1F;
    private static byte MODE_ONE = 1;
    private static byte MODE_TWO = 2;
    private static byte MODE_THREE = 3;
    private static byte MODE_FOUR = 4;
    /**
     * The circle side of the pair; its position and currentRadius are read, and nothing is tested
     * unless it reports isAwake.
     */
    PhysicsBody bodyA;
    /**
     * Number of edges hit in the latest call; only the first three hit points are kept in
     * contactPoints.
     */
    int pointCount;
    /**
     * Edge being tested, 0 to 3, where edge i runs from corner i to corner (i+1) mod 4; copied
     * into each contact's segmentIndex.
     */
    private int edgeIndex;
    CollisionType collisionType;
    PhysicsBody bodyB;
    Vector3 tempA;
    Vector3 tempB;
    Vector3 normal;
    Vector3 tempC;
    Vector3 tempD;
    Vector3 delta;
    Vector3 tempE;
    Vector3 tempF;
    Vector3 tempG;
    Vector3 tempH;
    Segment segA;
    Segment segB;
    Segment segC;
    Vector3 tempI;
    Vector3 contactVec;
    /**
     * Corners of bodyB, copied from its vertices at the start of each call.
     */
    Vector2[] cornersA;
    Vector2[] tempCornersA;
    Vector2[] tempCornersB;
    /**
     * Working hit point; each branch writes its coordinates to fx/fy and their Math.round values
     * to rx/ry.
     */
    Vector2 contactPoint;
    /**
     * Copies of the first three hit points, in edge order.
     */
    Vector2[] contactPoints;
    Vector2[] tempCornersC;
    /**
     * Hit points found in the latest call: two for a chord with distinct ends, one for a single
     * crossing or a tangent.
     */
    int contactTotal;
    /**
     * One record per hit edge, filled in edge order up to segmentCount; segmentCount rises at most
     * once per edge, so the four slots are enough.
     */
    BodyState[] segments;
    int segmentCount;
    Vector2 scratchA;
    Vector2 scratchB;
    Vector2 scratchC;
    /**
     * Working contact filled for each hit and then copied into contacts by storeContact.
     */
    Contact currentContact;
    Contact[] scratchContacts;
    /**
     * Pool returned by getContacts; only the first contactCount slots come from the latest call,
     * and later slots keep older data.
     */
    Contact[] contacts;
    int scratchCount;
    int contactCount;
    FrameState frameState;

    /**
     * Copies the fields of u1 into the next free pool slot, marks it as a collision and advances
     * contactCount. The slot objects stay in place, so a caller holding the array sees new values
     * after the next call. A 26th store within one call would run past the 25 slots and throw
     * ArrayIndexOutOfBoundsException; the edge loop stores at most one contact per edge.
     */
    private void storeContact(Contact u1) {
        this.contacts[contactCount].firstBody = u1.firstBody;
        this.contacts[contactCount].secondBody = u1.secondBody;
        this.contacts[contactCount].rowCount = u1.rowCount;
        this.contacts[contactCount].active = u1.active;
        this.contacts[contactCount].kind = u1.kind;
        this.contacts[contactCount].segmentIndex = u1.segmentIndex;
        this.contacts[contactCount].isCollision = true;
        this.contacts[contactCount].normalX = u1.normalX;
        this.contacts[contactCount].normalY = u1.normalY;
        this.contacts[contactCount].impactX = u1.impactX;
        this.contacts[contactCount].impactY = u1.impactY;
        this.contacts[contactCount].bodyA = u1.bodyA;
        this.contacts[contactCount].bodyB = u1.bodyB;
        this.contacts[contactCount].corner = u1.corner;
        this.contacts[contactCount].depth = u1.depth;
        contactCount++;
    }

    /**
     * Creates every working vector, corner, segment record and both 25-slot contact arrays up
     * front, so later calls only overwrite existing objects.
     */
    public SphereBoxHandler() {
        this.tempA = new Vector3(0.0, 0.0);
        this.tempB = new Vector3(0.0, 0.0);
        this.normal = new Vector3(0.0, 0.0);
        this.tempC = new Vector3(0.0, 0.0);
        this.tempD = new Vector3(0.0, 0.0);
        this.delta = new Vector3(0.0, 0.0);
        this.tempE = new Vector3(0.0, 0.0);
        this.tempF = new Vector3(0.0, 0.0);
        this.tempG = new Vector3(0.0, 0.0);
        this.tempH = new Vector3(0.0, 0.0);
        this.segA = new Segment();
        this.segB = new Segment();
        this.segC = new Segment();
        this.tempI = new Vector3(0.0, 0.0);
        this.contactVec = new Vector3(0.0, 0.0);
        this.cornersA = new Vector2[4];
        this.tempCornersA = new Vector2[4];
        this.tempCornersB = new Vector2[4];
        this.contactPoint = new Vector2(0, 0);
        this.contactPoints = new Vector2[3];
        this.tempCornersC = new Vector2[4];
        this.contactTotal = 0;
        this.segments = new BodyState[4];
        this.segmentCount = 0;
        this.scratchA = new Vector2();
        this.scratchB = new Vector2();
        this.scratchC = new Vector2(0, 0);
        this.currentContact = new Contact();
        this.scratchContacts = new Contact[25];
        this.contacts = new Contact[25];
        this.scratchCount = 0;
        this.contactCount = 0;
        this.frameState = new FrameState();
        this.contactPoints[0] = new Vector2();
        this.contactPoints[1] = new Vector2();
        this.contactPoints[2] = new Vector2();
        this.cornersA[0] = new Vector2();
        this.cornersA[1] = new Vector2();
        this.cornersA[2] = new Vector2();
        this.cornersA[3] = new Vector2();
        for (int k = 0; k < this.tempCornersA.length; k++) {
            this.tempCornersA[k] = new Vector2();
            this.tempCornersB[k] = new Vector2();
            this.tempCornersC[k] = new Vector2();
        }
        this.segments[0] = new BodyState();
        this.segments[1] = new BodyState();
        this.segments[2] = new BodyState();
        this.segments[3] = new BodyState();
        this.scratchCount = 0;
        this.contactCount = 0;
        for (int i = 0; i < this.scratchContacts.length; i++) {
            this.scratchContacts[i] = new Contact();
            this.contacts[i] = new Contact();
        }
    }

    /**
     * Sign of the 2D cross product of (first - third) and (second - third): true when third lies
     * left of the line from first to second, or on it. Example: first (0,0), second (1,0), third
     * (0,1) gives 0*(-1) - (-1)*1 = 1, so true; third (0,-1) gives 0*1 - 1*1 = -1, so false.
     */
    private static boolean isCounterClockwise(Vector2 first, Vector2 second, Vector2 third) {
        return (first.fx - third.fx) * (second.fy - third.fy) - (first.fy - third.fy) * (second.fx - third.fx) >= 0.0;
    }

    @Override
    public final void setBodyA(PhysicsBody body) {
        this.bodyA = body;
    }

    @Override
    public final Contact[] getContacts() {
        return this.contacts;
    }

    /**
     * Meaningful only after getCollisionType; reset leaves it unchanged.
     */
    @Override
    public final int getCount() {
        return this.contactCount;
    }

    /**
     * The box side of the pair: its vertices, center and position are read.
     */
    @Override
    public final void setBodyB(PhysicsBody body) {
        this.bodyB = body;
    }

    /**
     * Returns COLLISION_NONE with an empty pool when bodyA is not awake or no edge is hit. Once
     * any edge is hit it returns COLLISION_TOUCHING, even when an edge set COLLISION_OVERLAPPING
     * on the way; the per-edge detail lives in the stored contacts and segment records.
     */
    @Override
    public final CollisionType getCollisionType() {
        // Counts edges whose line has bodyA's and bodyB's positions on the same side.
        int pointsOnSameSide = 0;
        // Clearing the counts first means a sleeping bodyA or a miss leaves getCount at 0 rather
        // than at the previous call's total.
        this.collisionType = CollisionType.COLLISION_NONE;
        this.scratchCount = 0;
        this.contactCount = 0;
        this.currentContact.depth = 0.0;
        if (this.bodyA.isAwake()) {
            this.contactTotal = 0;
            this.segmentCount = 0;
            float radius = this.bodyA.currentRadius;
            // vertices is read as x,y pairs for corners 0 to 3, so it needs at least eight
            // entries. The corners must run in order around the quad, because edge i goes from
            // corner i to corner i+1.
            this.cornersA[0].fx = this.bodyB.vertices[0];
            this.cornersA[0].fy = this.bodyB.vertices[1];
            this.cornersA[1].fx = this.bodyB.vertices[2];
            this.cornersA[1].fy = this.bodyB.vertices[3];
            this.cornersA[2].fx = this.bodyB.vertices[4];
            this.cornersA[2].fy = this.bodyB.vertices[5];
            this.cornersA[3].fx = this.bodyB.vertices[6];
            this.cornersA[3].fy = this.bodyB.vertices[7];
            // contactVec holds the point used for the contact; zeroing it keeps the previous
            // call's point from carrying over.
            this.contactVec.set(0.0, 0.0, 0.0);
            Vector3 posA = this.bodyA.getPosition();
            Vector3 posB = this.bodyB.getPosition();
            // start walks corners 0 to 3 while next is the following corner, wrapping from 3 back
            // to 0.
            Vector2 start = this.cornersA[0];

            this.pointCount = 0;
            boolean hasIntersection = false;
            int i = 0;
            while (i <= 3) {
                Vector2 next;
                if (i == 3) {
                    next = this.cornersA[0];
                } else {
                    next = this.cornersA[i + 1];
                }
                this.edgeIndex = i;
                // Ties count as the same side, since isCounterClockwise returns true for a point
                // on the line.
                if (isCounterClockwise(start, next, posB) == isCounterClockwise(start, next, posA)) {
                    pointsOnSameSide++;
                }

                boolean lineIntersects = false;
                // Edge length. A zero-length edge makes the unit direction NaN; every range test
                // below then fails and the edge is skipped.
                double distance = Math.sqrt((next.fy - start.fy) * (next.fy - start.fy) + (next.fx - start.fx) * (next.fx - start.fx));
                double posAX = posA.fx;
                double posAY = posA.fy;
                double rad = radius;

                Vector2 point = this.contactPoint;
                double unitX = (next.fx - start.fx) / distance;
                double unitY = (next.fy - start.fy) / distance;
                double focusX = start.fx;
                double focusY = start.fy;
                // unit direction, so the quadratic's leading coefficient is 1
                double qb = 2.0 * (unitX * (focusX - posAX) + unitY * (focusY - posAY));
                // Points start + unit*u on the edge line meet the circle where u^2 + qb*u + qc =
                // 0. qc is the squared distance from start to the center minus r^2, so a negative
                // qc means start lies inside the circle.
                double qc = (focusX - posAX) * (focusX - posAX) + (focusY - posAY) * (focusY - posAY) - rad * rad;
                // Worked example: edge (0,0) to (4,0), center (2,1) and radius 2 give qb = -4, qc
                // = 1 and a discriminant of 12. A negative discriminant means the line misses the
                // circle.
                double qDiscriminant = qb * qb - 4.0 * qc;
                if (qDiscriminant < 0.0) {
                    lineIntersects = false;
                } else {
                    double sqrtD = Math.sqrt(qDiscriminant);
                    // u1 is the larger root and u2 the smaller; in the example they are about
                    // 3.732 and 0.268. A root counts only between 0 and distance, so it marks a
                    // point on the edge itself, not on its extension.
                    double u1 = 0.5 * (-qb + sqrtD);
                    double u2 = (-qb - sqrtD) * 0.5;
                    boolean u1InRange = u1 >= 0.0 && u1 <= distance;
                    boolean u2InRange = u2 >= 0.0 && u2 <= distance;
                    if (!u1InRange && !u2InRange) {
                        lineIntersects = false;
                    } else {
                        lineIntersects = true;
                        if (lineIntersects && point != null) {
                            // The edge ends are copied from the corners' rounded rx/ry fields into
                            // both the rounded and the fractional coordinates of the record.
                            BodyState state = this.segments[this.segmentCount];
                            state.previous.rx = start.rx;
                            state.previous.ry = start.ry;
                            state.previous.fx = state.previous.rx;
                            state.previous.fy = state.previous.ry;
                            state.current.rx = next.rx;
                            state.current.ry = next.ry;
                            state.current.fx = state.current.rx;
                            state.current.fy = state.current.ry;
                            this.segmentCount++;
                            // Both roots lie on the edge: the circle cuts a chord, or touches
                            // tangentially when the roots are equal.
                            if (u1InRange && u2InRange) {
                                point.fx = start.fx + unitX * u1;
                                point.fy = start.fy + unitY * u1;
                                point.rx = Math.round(point.fx);
                                point.ry = Math.round(point.fy);
                                double prevX = point.fx;
                                double prevY = point.fy;
                                long prevRX = point.rx;
                                long prevRY = point.ry;
                                point.fx = start.fx + unitX * u2;
                                point.fy = start.fy + unitY * u2;
                                point.rx = Math.round(point.fx);
                                point.ry = Math.round(point.fy);
                                // Distinct points mean a real chord; equal points, from a zero
                                // discriminant, fall to the tangent branch.
                                if (prevX != point.fx || prevY != point.fy) {
                                    this.collisionType = CollisionType.COLLISION_OVERLAPPING;
                                    this.contactTotal += 2;
                                    // The record ends with cursor 2: points[0] holds the u1 point,
                                    // points[1] the u2 point, and points[2] below gets the chord
                                    // midpoint, which becomes the contact point. In the example
                                    // these are (3.732,0), (0.268,0) and (2,0).
                                    this.segments[this.segmentCount - 1].cursor = 1;
                                    this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].rx = prevRX;
                                    this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].fx = prevX;
                                    this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].ry = prevRY;
                                    this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].fy = prevY;
                                    this.segments[this.segmentCount - 1].cursor++;
                                    this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].rx = point.rx;
                                    this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].fx = point.fx;
                                    this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].ry = point.ry;
                                    this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].fy = point.fy;
                                    // uMid is the midpoint parameter
                                    double uMid = (u1 + u2) * 0.5;
                                    point.fx = start.fx + unitX * uMid;
                                    point.fy = start.fy + unitY * uMid;
                                    point.rx = Math.round(point.fx);
                                    point.ry = Math.round(point.fy);
                                    this.contactVec.set(point.fx, point.fy, 0.0);
                                    this.contactVec.getX();
                                    prevX = point.fx;
                                    this.contactVec.getY();
                                    prevY = point.fy;
                                    this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor].rx = point.rx;
                                    this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor].fx = point.fx;
                                    this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor].ry = point.ry;
                                    this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor].fy = point.fy;
                                } else {
                                    // Tangent: one point, at u1, stored with cursor 1 and used as
                                    // the contact point.
                                    this.collisionType = CollisionType.COLLISION_TOUCHING;
                                    this.segments[this.segmentCount - 1].cursor = 1;
                                    this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].rx = prevRX;
                                    this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].fx = prevX;
                                    this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].ry = prevRY;
                                    this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].fy = prevY;
                                    this.contactTotal++;
                                    this.contactVec.set(prevX, prevY, 0.0);
                                }
                                // Whichever chord branch ran, contactPoint ends at the midpoint of
                                // the two roots, while contactVec keeps the point chosen above.
                                double tAvg = (u1 + u2) * 0.5;
                                point.fx = start.fx + unitX * tAvg;
                                point.fy = start.fy + unitY * tAvg;
                                point.rx = Math.round(point.fx);
                                point.ry = Math.round(point.fy);
                            } else if (u1InRange) {
                                this.collisionType = CollisionType.COLLISION_TOUCHING;
                                this.contactTotal++;
                                point.fx = start.fx + unitX * u1;
                                point.fy = start.fy + unitY * u1;
                                point.rx = Math.round(point.fx);
                                point.ry = Math.round(point.fy);
                                this.contactVec.set(point.fx, point.fy, 0.0);
                                this.segments[this.segmentCount - 1].cursor = 1;
                                this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].rx = point.rx;
                                this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].fx = point.fx;
                                this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].ry = point.ry;
                                this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].fy = point.fy;
                            } else {
                                this.collisionType = CollisionType.COLLISION_TOUCHING;
                                this.contactTotal++;
                                point.fx = start.fx + unitX * u2;
                                point.fy = start.fy + unitY * u2;
                                point.rx = Math.round(point.fx);
                                point.ry = Math.round(point.fy);
                                this.segments[this.segmentCount - 1].cursor = 1;
                                this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].rx = point.rx;
                                this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].fx = point.fx;
                                this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].ry = point.ry;
                                this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].fy = point.fy;
                                this.contactVec.set(point.fx, point.fy, 0.0);
                            }
                            // delta is the difference between the contact point and bodyA's
                            // center. depth is the radius minus its length, so it measures how far
                            // inside the circle the point lies; in the example, (2,0) is 1 from
                            // (2,1), giving depth 1 for radius 2.
                            this.delta = this.contactVec.subtractInto(this.bodyA.getPosition(), this.delta);
                            double depth = this.bodyA.currentRadius - this.delta.length();
                            this.delta.normalizedInto(this.normal);
                            this.currentContact.impactX = this.contactVec.getX();
                            this.currentContact.impactY = this.contactVec.getY();
                            this.currentContact.bodyB = this.bodyB;
                            this.currentContact.bodyA = this.bodyA;
                            this.currentContact.depth = depth;
                            // The contact normal is the negated unit direction of delta.
                            this.currentContact.normalX = -this.normal.fx;
                            this.currentContact.normalY = -this.normal.fy;
                            // The impact point's x and y offsets from bodyA's and bodyB's positions.
                            this.currentContact.leverAX = this.currentContact.impactX - this.bodyA.getPosition().getX();
                            this.currentContact.leverAY = this.currentContact.impactY - this.bodyA.getPosition().getY();
                            this.currentContact.leverBX = this.currentContact.impactX - this.bodyB.getPosition().getX();
                            this.currentContact.leverBY = this.currentContact.impactY - this.bodyB.getPosition().getY();
                            // Tags the contact with the edge that produced it, so each pool slot
                            // can be traced to one edge.
                            this.currentContact.segmentIndex = this.edgeIndex;
                            this.currentContact.addContact(this.bodyA, this.bodyB);
                            this.storeContact(this.currentContact);
                        }
                    }
                }
                // Every hit edge counts toward pointCount, but only the first three hit points are
                // copied into contactPoints.
                if (lineIntersects) {
                    this.frameState.markDone();
                    this.pointCount++;
                    if (this.pointCount <= 3 && this.contactPoint != null) {
                        this.contactPoints[this.pointCount - 1].assign(this.contactPoint);
                    }
                    hasIntersection = true;
                }
                i++;
                // After edge 3 the loop ends without reading a fifth corner.
                if (i <= 3) {
                    start = this.cornersA[i];
                }
            }
            if (hasIntersection) {
                // One hit edge with a chord: points[1], the u2 point, gets the rounded coordinates
                // of contactPoint, the chord midpoint, while its fx/fy stay unchanged.
                if (this.segmentCount == 1 && this.contactTotal >= 2) {
                    double lastX = this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].fx;
                    double lastY = this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].fy;
                    this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].rx = this.contactPoint.rx;
                    this.segments[this.segmentCount - 1].points[this.segments[this.segmentCount - 1].cursor - 1].ry = this.contactPoint.ry;
                } else if ((this.segmentCount != 1 || this.contactTotal != 1) && this.segmentCount <= 2) {
                    if (this.segmentCount == 2 && this.segments[0].cursor != 2 && this.segments[1].cursor != 2) {
                        this.segments[0].points[this.segments[this.segmentCount - 1].cursor - 1].fx = this.contactPoint.fx;
                        this.segments[0].points[this.segments[this.segmentCount - 1].cursor - 1].fy = this.contactPoint.fy;
                        this.segments[0].points[this.segments[this.segmentCount - 1].cursor - 1].fx = this.contactPoint.fx;
                        this.segments[0].points[this.segments[this.segmentCount - 1].cursor - 1].fy = this.contactPoint.fy;
                    }
                }
                this.collisionType = CollisionType.COLLISION_TOUCHING;
                return this.collisionType;
            }
            // With no edge hit, contactPoint is set to the midpoint of the two positions if
            // bodyA's center is on bodyB's side of all four edge lines, or if the centers lie
            // within the radius; these steps write only contactPoint.
            if (pointsOnSameSide == 4 && this.contactPoint != null) {
                this.contactPoint.fx = (posA.fx + posB.fx) / 2.0;
                this.contactPoint.fy = (posA.fy + posB.fy) / 2.0;
                this.contactPoint.rx = Math.round(this.contactPoint.fx);
                this.contactPoint.ry = Math.round(this.contactPoint.fy);
            }
            // Comparing the squared center distance with the squared radius avoids a square root.
            double distSq = (posA.fx - posB.fx) * (posA.fx - posB.fx) + (posA.fy - posB.fy) * (posA.fy - posB.fy);
            if (distSq <= radius * radius && this.contactPoint != null) {
                this.contactPoint.fx = (posA.fx + posB.fx) / 2.0;
                this.contactPoint.fy = (posA.fy + posB.fy) / 2.0;
                this.contactPoint.rx = Math.round(this.contactPoint.fx);
                this.contactPoint.ry = Math.round(this.contactPoint.fy);
            }
            // A contact built here, unlike those in the loop, has addContact called before its
            // fields are filled and its depth negated.
            if (this.collisionType != CollisionType.COLLISION_NONE) {
                this.currentContact.addContact(this.bodyA, this.bodyB);
                this.delta = this.contactVec.subtractInto(this.bodyA.getPosition(), this.delta);
                double depth = this.bodyA.currentRadius - this.delta.length();
                this.delta.normalizedInto(this.normal);
                this.currentContact.impactX = this.contactVec.getX();
                this.currentContact.impactY = this.contactVec.getY();
                this.currentContact.bodyB = this.bodyB;
                this.currentContact.bodyA = this.bodyA;
                this.currentContact.depth = -depth;
                this.currentContact.normalX = -this.normal.fx;
                this.currentContact.normalY = -this.normal.fy;
                this.currentContact.leverAX = this.currentContact.impactX - this.bodyA.getPosition().getX();
                this.currentContact.leverAY = this.currentContact.impactY - this.bodyA.getPosition().getY();
                this.currentContact.leverBX = this.currentContact.impactX - this.bodyB.getPosition().getX();
                this.currentContact.leverBY = this.currentContact.impactY - this.bodyB.getPosition().getY();
                this.storeContact(this.currentContact);
            }
        }
        return this.collisionType;
    }

    /**
     * Clears only the working contact's flag and depth; the pool and contactCount are left as they
     * are until the next getCollisionType.
     */
    @Override
    public final void reset() {
        this.currentContact.isCollision = false;
        this.currentContact.depth = 0.0;
    }
}
