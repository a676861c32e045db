/*
 * Detects contact between two circle bodies from their center distance and radii. After setBodyA
 * and setBodyB are called, getCollisionType classifies the pair, fills the working contact and
 * copies it into a five-slot pool, so getCount is 0 or 1 after each call. The working vectors and
 * contacts are created once and overwritten on each call.
 */
package game.likeorage;

public final class SphereSphereHandler implements CollisionHandler {

    PhysicsBody bodyA;
    PhysicsBody bodyB;
    /**
     * Gap between the two surfaces from the latest call: center distance minus the sum of the
     * radii, negative when the circles overlap.
     */
    double distance;
    Vector3 tempA;
    Vector3 diff;
    Vector3 normal;
    Vector3 tempB;
    Vector3 tempC;
    Vector3 tempD;
    Vector3 tempE;
    Vector3 tempF;
    Vector3 tempG;
    Vector3 tempH;
    Segment segA;
    Segment segB;
    Segment segC;
    Vector3 tempI;
    Contact contact;
    Contact[] scratchContacts;
    Contact[] contacts;
    int scratchCount;
    int contactCount;

    public SphereSphereHandler() {
        this.tempA = new Vector3(0.0, 0.0);
        this.diff = new Vector3(0.0, 0.0);
        this.normal = new Vector3(0.0, 0.0);
        this.tempB = new Vector3(0.0, 0.0);
        this.tempC = new Vector3(0.0, 0.0);
        this.tempD = new Vector3(0.0, 0.0);
        this.tempE = new Vector3(0.0, 0.0);
        this.tempF = new Vector3(0.0, 0.0);
        this.tempG = new Vector3(0.0, 0.0);
        this.tempH = new Vector3(0.0, 0.0);
        this.segA = new Segment();
        this.segB = new Segment();
        this.segC = new Segment();
        this.tempI = new Vector3(0.0, 0.0);
        this.contact = new Contact();
        this.scratchContacts = new Contact[5];
        this.contacts = new Contact[5];
        this.scratchCount = 0;
        this.contactCount = 0;
        for (int i = 0; i < this.scratchContacts.length; i++) {
            this.scratchContacts[i] = new Contact();
            this.contacts[i] = new Contact();
        }
    }

    @Override
    public final void setBodyA(PhysicsBody body) {
        this.bodyA = body;
    }

    @Override
    public final Contact[] getContacts() {
        return this.contacts;
    }

    @Override
    public final int getCount() {
        return this.contactCount;
    }

    @Override
    public final void setBodyB(PhysicsBody body) {
        this.bodyB = body;
    }

    /**
     * Clears only the working contact; the pool and contactCount stay as they are until the next
     * getCollisionType.
     */
    @Override
    public final void reset() {
        this.contact.isCollision = false;
        this.contact.depth = 0.0;
    }

    @Override
    public final CollisionType getCollisionType() {
        boolean isTouching;
        boolean isOverlapping;
        CollisionType collisionType = CollisionType.COLLISION_NONE;
        this.scratchCount = 0;
        this.contactCount = 0;
        this.contact.depth = 0.0;
        if (this.bodyA.isAwake()) {
            this.diff = this.bodyA.getPosition().subtractInto(this.bodyB.getPosition(), this.diff);
            // Example with centers 3 apart: radii 2 and 2 give -1, overlapping with depth 1; radii
            // 1.5 and 1.45 give 0.05, touching; radii 1 and 1.5 give 0.5, no contact.
            this.distance = this.diff.length() - (this.bodyA.currentRadius + this.bodyB.currentRadius);
            // Touching is checked first, so a gap within 0.1f on either side, such as -0.05,
            // counts as touching; overlapping then means a gap at or below minus that threshold.
            isTouching = Math.abs(this.distance) < 0.1f;
            isOverlapping = this.distance < 0.0;
            if (isTouching) {
                collisionType = CollisionType.COLLISION_TOUCHING;
            } else if (isOverlapping) {
                collisionType = CollisionType.COLLISION_OVERLAPPING;
            }
            if (collisionType != CollisionType.COLLISION_NONE) {
                // The normal is the unit direction of diff, the difference of the two centers.
                this.diff.normalizedInto(this.normal);
                // The impact point is bodyA's center, so the leverA offsets are zero and the
                // leverB offsets are bodyA's center minus bodyB's.
                this.contact.impactX = this.bodyA.getPosition().fx;
                this.contact.impactY = this.bodyA.getPosition().fy;
                this.contact.bodyB = this.bodyB;
                this.contact.bodyA = this.bodyA;
                // depth is positive when the circles overlap and slightly negative for a touching
                // gap just above zero.
                this.contact.depth = -this.distance;
                this.contact.normalX = this.normal.fx;
                this.contact.normalY = this.normal.fy;
                this.contact.leverAX = this.contact.impactX - this.bodyA.getPosition().getX();
                this.contact.leverAY = this.contact.impactY - this.bodyA.getPosition().getY();
                this.contact.leverBX = this.contact.impactX - this.bodyB.getPosition().getX();
                this.contact.leverBY = this.contact.impactY - this.bodyB.getPosition().getY();
                this.contact.addContact(this.bodyA, this.bodyB);
                Contact current = this.contact;
                // Copies the working contact into the first pool slot and marks it as a collision.
                this.contactCount++;
                this.contacts[this.contactCount - 1].firstBody = current.firstBody;
                this.contacts[this.contactCount - 1].secondBody = current.secondBody;
                this.contacts[this.contactCount - 1].rowCount = current.rowCount;
                this.contacts[this.contactCount - 1].active = current.active;
                this.contacts[this.contactCount - 1].kind = current.kind;
                this.contacts[this.contactCount - 1].segmentIndex = current.segmentIndex;
                this.contacts[this.contactCount - 1].isCollision = true;
                this.contacts[this.contactCount - 1].normalX = current.normalX;
                this.contacts[this.contactCount - 1].normalY = current.normalY;
                this.contacts[this.contactCount - 1].impactX = current.impactX;
                this.contacts[this.contactCount - 1].impactY = current.impactY;
                this.contacts[this.contactCount - 1].bodyA = current.bodyA;
                this.contacts[this.contactCount - 1].bodyB = current.bodyB;
                this.contacts[this.contactCount - 1].corner = current.corner;
                this.contacts[this.contactCount - 1].depth = current.depth;
            }
        }
        return collisionType;
    }
}
