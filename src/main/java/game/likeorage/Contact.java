/*
 * Treats a contact between two bodies as a two-row solver constraint: a normal row that can only
 * push and a friction row bounded by a limit derived from mass. The fill methods write rows,
 * limits and bias into the solver's row-packed buffers at the row index the caller passes. They
 * use the normal, the impact point and the two bodies held by the base Constraint. mergeContacts
 * folds a batch of new contacts into an existing array, averaging a new point into a matching
 * contact instead of appending it.
 */
package game.likeorage;

import java.text.NumberFormat;

public class Contact extends Constraint {
	public int segmentIndex;
	public boolean isCollision;
	public boolean isResting;
	public double normalX, normalY;
	public double impactX, impactY;
	public double depth;
	public double leverAX, leverAY;
	public double leverBX;
	public PhysicsBody bodyA, bodyB;
	public int corner;
	public double leverBY;
	/**
	 * Bound on the friction row's impulse in both directions; set by updateFriction or addContact.
	 */
	double frictionLimit;

	Vector3 normalVector = new Vector3(0, 0);
	Vector3 impactVector = new Vector3(0, 0);
	Vector3 relA = new Vector3(0, 0);
	Vector3 relB = new Vector3(0, 0);
	Vector3 torqueA = new Vector3(0, 0);
	Vector3 torqueB = new Vector3(0, 0);
	Vector3 scratchE = new Vector3(0, 0);
	Vector3 scratchF = new Vector3(0, 0);
	Vector3 frictionArmA = new Vector3(0, 0);
	Vector3 frictionArmB = new Vector3(0, 0);
	Vector3 tangent = new Vector3(0, 0);
	Vector3 tangentCross = new Vector3(0, 0);
	Vector3 scratch = new Vector3();
	/**
	 * fillJacobian rebuilds vertices on each call; addVertex stores references to tangent and
	 * tangentCross in place of the vectors allocated in the constructor.
	 */
	int vertexCount;
	Vector3 vertices[];

	public Contact() {
		this.isCollision = true;
		this.isResting = false;
		this.vertexCount = 0;

		vertices = new Vector3[2];
		for (int i = 0; i < vertices.length; i++) {
			vertices[i] = new Vector3();
		}
	}

	/**
	 * Merges the first bn contacts of b into the first an of a and returns the new count. Two
	 * contacts match when they join the same two bodies, in either order, and share segmentIndex.
	 * An identical impact point is dropped; a different one is averaged in. An unmatched contact
	 * is copied into the existing object at a[an], so a needs preallocated Contacts beyond an.
	 */
	public static int mergeContacts(Contact [] a, Contact [] b, int bn , int an){
		for (int i = 0; i < bn; i++) {

			boolean add = true;
			Contact c = b[i];
			for (int j = 0; j < an; j++) {
				Contact d = a[j];
				if ((d.bodyA == c.bodyA && d.bodyB == c.bodyB || d.bodyA == c.bodyB && d.bodyB == c.bodyA) && d.segmentIndex == c.segmentIndex) {
					if (d.impactX == c.impactX && d.impactY == c.impactY) {
						add = false;
					} else {
						// The line through both points is vertical, so the normal is horizontal
						// and points toward bodyA's side: bodyA at x 1 with impact at x 3 gives
						// normalX -1.
						if (d.impactX == c.impactX){
							
							d.normalY = 0;
							d.normalX = (d.bodyA.getPosition().getX() < d.impactX) ? -1 : 1;
						}
						else{
							// The line through both points is y = m·x + c, and (-m, 1) is
							// perpendicular to it; if bodyA's position lies below the line, (m,
							// -1) is used. Example: points (0,0) and (2,2) give m 1 and c 0; bodyA
							// at (0,5) lies above, so the normal is (-0.707, 0.707).
							double m  = (c.impactY - d.impactY) / (c.impactX - d.impactX);
							double x_intercept = d.impactY - m * d.impactX;
							// y = x * m + x_intercept
							double im = -m;
							double mag = 1;
							if (d.bodyA.getPosition().getY() - d.bodyA.getPosition().getX() * m -x_intercept < 0 ) {
								mag = -1; 
								im = m;
							}
							double n2 = Math.sqrt(1+im * im);
							d.normalX = im/n2;
							d.normalY = mag/n2;
						}
						// The merged contact sits midway between the two points and takes the mean
						// depth.
						d.impactX = (d.impactX + c.impactX)/2;
						d.impactY = (d.impactY + c.impactY)/2;
						d.depth = (d.depth + c.depth)/2;
						
						a[j].firstBody = d.firstBody;
						a[j].secondBody = d.secondBody;
						a[j].rowCount = d.rowCount;
						a[j].active = d.active;
						a[j].kind = d.kind;
						a[j].isCollision = d.isCollision;
						a[j].normalX= d.normalX;
						a[j].normalY= d.normalY;
						a[j].impactX= d.impactX;
						a[j].impactY= d.impactY;
						a[j].bodyA= d.bodyA;
						a[j].bodyB= d.bodyB;
						a[j].corner= d.corner;
						a[j].depth= d.depth;
						a[j].leverAX= d.leverAX;
						a[j].leverAY= d.leverAY;
						a[j].leverBX= d.leverBX;
						a[j].leverBY= d.leverBY;
						
						a[j].updateNormal();
						a[j].updateFriction();
						add = false;
					}
				}
			}
			if (add){
				a[an].firstBody = c.firstBody;
				a[an].secondBody = c.secondBody;
				a[an].rowCount = c.rowCount;
				a[an].active = c.active;
				a[an].kind = c.kind;
				a[an].isCollision = c.isCollision;
				a[an].normalX= c.normalX;
				a[an].normalY= c.normalY;
				a[an].impactX= c.impactX;
				a[an].impactY= c.impactY;
				a[an].bodyA= c.bodyA;
				a[an].bodyB= c.bodyB;
				a[an].corner= c.corner;
				a[an].depth= c.depth;
				a[an].leverAX= c.leverAX;
				a[an].leverAY= c.leverAY;
				a[an].leverBX= c.leverBX;
				a[an].leverBY= c.leverBY;
				
				a[an].updateNormal();
				a[an].updateFriction();
				
				an++;
			}
		}
		return an;
	}
	
	private void addVertex(Vector3 v) {
		vertices[vertexCount] = v;
		vertexCount++;
	}

	private void updateNormal() {
		normalVector.set(normalX, normalY, 0);
	}

	/**
	 * Friction bound is 0.4 × mean mass × 9.81; masses 2 and 4 give about 11.77.
	 */
	private void updateFriction() {
		final double mu = 0.40;
		final double g =  9.81;
		frictionLimit = mu * (firstBody.getMass() + secondBody.getMass()) / 2.0 * g;
	}

	@Override
	public final void fillJacobian(int row, double[][] output) {
		normalVector.set(normalX, normalY, 0);
		impactVector.set(impactX, impactY, 0);

		relA = impactVector.subtractInto(firstBody.getPosition(), relA);
		relB = impactVector.subtractInto(secondBody.getPosition(), relB);

		// torque = relative cross normal
		torqueA = Vector3.cross(relA, normalVector, torqueA);
		torqueB = Vector3.cross(relB, normalVector, torqueB);

		final int arow = row;

		output[arow][0] = -this.normalX;
		output[arow][1] = -this.normalY;
		output[arow][2] = 0;
		output[arow][3] = -torqueA.getX();
		output[arow][4] = -torqueA.getY();
		output[arow][5] = -torqueA.getZ();

		output[arow][6] = this.normalX;
		output[arow][7] = this.normalY;
		output[arow][8] = 0;
		output[arow][9] = torqueB.getX();
		output[arow][10] = torqueB.getY();
		output[arow][11] = torqueB.getZ();

		// Resetting vertexCount makes the two addVertex calls fill slots 0 and 1; the friction row
		// uses slot 1, the normal crossed with its perpendicular.
		this.vertexCount = 0;
		this.tangent = this.normalVector.findPerpendicular(this.tangent);
		this.addVertex(this.tangent);
		this.tangentCross = Vector3.cross(this.normalVector, this.tangent, this.tangentCross);
		this.addVertex(this.tangentCross);

		final int brow = row + 1;

		frictionArmA = Vector3.cross(relA, vertices[1], frictionArmA);
		frictionArmB = Vector3.cross(relB, vertices[1], frictionArmB);

		// 0 (to node A)
		output[brow][0] = -vertices[1].getX();
		output[brow][1] = -vertices[1].getY();
		output[brow][2] = -vertices[1].getZ();
		output[brow][3] = -frictionArmA.getX();
		output[brow][4] = -frictionArmA.getY();
		output[brow][5] = -frictionArmA.getZ();
		// 1 (to node B)
		output[brow][6] = vertices[1].getX();
		output[brow][7] = vertices[1].getY();
		output[brow][8] = vertices[1].getZ();
		output[brow][9] = frictionArmB.getX();
		output[brow][10] = frictionArmB.getY();
		output[brow][11] = frictionArmB.getZ();

	}

	@Override
	public final void fillLowerLimits(int jointRow, double[] output) {
		assert jointRow >= 0 && this.rowCount + jointRow <= 25;
		output[jointRow] = 0;
		output[jointRow + 1] = -this.frictionLimit;
	}

	@Override
	public final void fillUpperLimits(int jointRow, double[] output) {
		assert jointRow >= 0 && this.rowCount + jointRow <= 25;
		output[jointRow] = Double.MAX_VALUE;
		output[jointRow + 1] = frictionLimit;
	}

	@Override
	protected final double computeDirectionalVelocity() {
		normalVector.set(normalX, normalY, 0);
		return Vector3.dot(normalVector, secondBody.getLinearVelocity());
	}

	@Override
	public final void fillBias(int jointRow, double[] output) {
		normalVector.set(normalX, normalY, 0);
		assert jointRow >= 0 && this.rowCount + jointRow <= 25;
		output[jointRow] = 0.5 * (firstBody.getDamping() + secondBody.getDamping()) * (normalVector.dotWith(firstBody.getLinearVelocity()) - normalVector.dotWith(secondBody.getLinearVelocity()));
		output[jointRow + 1] = 0;
	}

	/**
	 * Unlike updateFriction, this uses the first body's mass alone: mass 5 gives 0.4 × 5 × 9.81 =
	 * 19.62.
	 */
	public final void addContact(final PhysicsBody a, final PhysicsBody b) {
		this.setup(a, b, ContactKind.CONTACT);

		final double mu = 0.40;
		final double gravity = 9.81;
		frictionLimit = mu * firstBody.getMass() * gravity;
	}
	public final PhysicsBody getBodyA(){return bodyA;}
	public final PhysicsBody getBodyB(){return bodyB;}
	public final double getDepth(){return depth;}
	
	@Override
	public String toString() {

		NumberFormat formatter = NumberFormat.getNumberInstance();
		formatter.setMaximumFractionDigits(7);
		return (isCollision ? "Collision" : "Contact") + " object=" + bodyA + " normalObj=" + bodyB + " corner=" + corner + " depth=" + formatter.format(depth) + " impact=(" + formatter.format(impactX) + "," + formatter.format(impactY)
				+ ") normal=(" + formatter.format(normalX) + "," + formatter.format(normalY) + ")";
	}

}
