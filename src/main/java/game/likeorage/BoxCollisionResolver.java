/*
 * Detects and classifies collisions between two rectangular physics bodies given through setBodyA
 * and setBodyB. getCollisionType tests each of bodyA's four corners against bodyB with
 * testVertexContact, which appends at most one contact per corner to the contacts pool. It then
 * merges contacts that share a body pair and segment index into mergedContacts. Finally it labels
 * the pair as none, contact or overlapping from contact depth and relative normal velocity. All
 * vectors and contacts are preallocated and reused, so results read through getContacts and
 * getCount hold only until the next getCollisionType call.
 */
package game.likeorage;

import android.util.Log;

public final class BoxCollisionResolver implements CollisionHandler {
	/**
	 * Scratch vectors reused on every call. Several are reassigned from the return value of the
	 * ...Into and cross methods, so a field may end up referring to whatever object that method
	 * returns.
	 */
	Vector3 contactPointA, contactPointB, tmpVector, tmpVectorB, tmpVectorC, tmpVectorD, axis, projection,
			offset, offsetDot, offsetAxis, edgeNormal, edgeOffset, edgeAxis, cornerAxisA, cornerAxisB,
			edgeVector, centerA, centerB;
	/**
	 * Set when testVertexContact records a candidate for the current corner. It decides whether a
	 * later side check may overwrite bestContact and whether currentContact replaces bestContact.
	 */
	boolean found;
	Vector3 separation;
	double separationX;
	double separationY;
	int vertexIndex;
	Vector3[] cornersA;
	Vector3[] cornersB;
	Segment transformA;
	Segment transformB;
	Segment transformC;
	Segment transformD;
	/**
	 * Shared by testVertexContact and getCollisionType. When any contact exists,
	 * getCollisionType's final classification loop overwrites whatever testVertexContact left
	 * here.
	 */
	CollisionType collisionType;
	PhysicsBody bodyA = null;
	PhysicsBody bodyB = null;
	/**
	 * currentContact and bestContact start as separate scratch objects but get reassigned.
	 * testVertexContact may point bestContact at currentContact, and getCollisionType points
	 * currentContact into the contact pools.
	 */
	Contact currentContact;
	Contact bestContact;
	Vector3 pointA;
	Vector3 normal;
	/**
	 * Fixed pools of 25 preallocated slots. contactCount and mergedCount say how many leading
	 * slots are valid for the current call.
	 */
	Contact[] contacts;
	Contact[] mergedContacts;
	int contactCount;
	int mergedCount;
	Vector3 tmpPointA, tmpPointB, tmpPointC, tmpPointD;

	/**
	 * Allocates every scratch object up front, so a collision test allocates nothing except the
	 * corner vectors created on first use. It fills both pools with Contact objects so the copy
	 * methods can write into existing slots.
	 */
	BoxCollisionResolver() {
		separation = new Vector3(0, 0);
		pointA = new Vector3(0, 0);
		normal = new Vector3(0, 0);
		contactPointA = new Vector3(0, 0);
		contactPointB = new Vector3(0, 0);
		tmpVector = new Vector3(0, 0);
		tmpVectorB = new Vector3(0, 0);
		tmpVectorC = new Vector3(0, 0);
		tmpVectorD = new Vector3(0, 0);
		axis = new Vector3(0, 0);
		projection = new Vector3(0, 0);
		offset = new Vector3(0, 0);
		offsetDot = new Vector3(0, 0);
		offsetAxis = new Vector3(0, 0);
		edgeNormal = new Vector3(0, 0);
		edgeOffset = new Vector3(0, 0);
		cornersA = new Vector3[4]; // vertices of polygon A
		cornersB = new Vector3[4]; // vertices of polygon B
		edgeAxis = new Vector3();
		cornerAxisA = new Vector3(0, 0);
		cornerAxisB = new Vector3(0, 0);
		edgeVector = new Vector3(0, 0);
		transformA = new Segment();
		transformB = new Segment();
		transformC = new Segment();
		transformD = new Segment();
		centerA = new Vector3(0, 0);
		centerB = new Vector3(0, 0);
		currentContact = new Contact();
		bestContact = new Contact();
		// Both pools are filled by one loop bounded by contacts.length, so they must stay the same
		// size.
		contacts = new Contact[25];
		mergedContacts = new Contact[25];
		contactCount = 0;
		mergedCount = 0;
		tmpPointA = new Vector3(0, 0);
		tmpPointB = new Vector3(0, 0);
		tmpPointC = new Vector3(0, 0);
		tmpPointD = new Vector3(0, 0);
		cornersOfA = new Vector2[4];
		cornersOfB = new Vector2[4];
		edgeAxes = new Vector2[4];
		boxTemp = new Vector2();

		contactCount = 0;
		mergedCount = 0;
		for (int i = 0; i < contacts.length; i++) {
			contacts[i] = new Contact();
			mergedContacts[i] = new Contact();
		}
	}

	/**
	 * Fills currentContact for an impact at (x, y). The normal is the negated projection field, so
	 * the caller must set projection first. It sets neither found nor collisionType, so the
	 * caller's later comparison with bestContact decides whether this contact is kept.
	 */
	private void setupContact(double x, double y, double depth) {
		currentContact.addContact(this.bodyA, this.bodyB);
		currentContact.isCollision = true;
		currentContact.depth = depth;
		currentContact.impactX = x;
		currentContact.impactY = y;
		currentContact.bodyB = this.bodyB;
		currentContact.bodyA = this.bodyA;
		currentContact.segmentIndex = 0;
		// The four lever fields receive lever arms: impact minus A's center (x, y), then impact
		// minus B's center (x, y). The velocity check in getCollisionType reads them that way.
		currentContact.leverAX = x - this.bodyA.getPosition().getX();
		currentContact.leverAY = y - this.bodyA.getPosition().getY();
		currentContact.leverBX = x - this.bodyB.getPosition().getX();
		currentContact.leverBY = y - this.bodyB.getPosition().getY();
		currentContact.normalX = -projection.getX();
		currentContact.normalY = -projection.getY();
	}

	/**
	 * Tests bodyA's corner vertexNumber, read from the flat vertices array at indices 2n and 2n+1,
	 * against bodyB and appends at most one contact. A box bodyB is treated as axis-aligned, with
	 * bounds taken from its vertices 0 and 2. Any other bodyB is handled by rotating the corner
	 * into bodyB's frame and measuring its distance to each edge.
	 */
	private void testVertexContact(int vertexNumber) {
		found = false;
		// determine whether overlapping:
		bestContact.isCollision = false;

		float bubbleX = bodyA.vertices[vertexNumber * 2];
		float bubbleY = bodyA.vertices[vertexNumber * 2 + 1];
		float minX = bodyB.vertices[0];
		float minY = bodyB.vertices[1];
		float maxX = bodyB.vertices[4];
		float maxY = bodyB.vertices[5];

		if (bodyB.isBox()) {
			    for (int v = 0; v < 4; v++) {
			    	// If the corner coincides with a corner of bodyB after rounding, the result is
			    	// a zero-depth contact added at once. Its normal is the negated unit vector
			    	// from B's position to A's.
			    	if (Math.round(bubbleX) == Math.round(bodyB.vertices[v * 2]) && Math.round(bubbleY) == Math.round(bodyB.vertices[v * 2 + 1])) {
						tmpVector = bodyA.getPosition().subtractInto(bodyB.getPosition(), tmpVector);
						projection = tmpVector.normalizedInto(projection);
					  currentContact.addContact(this.bodyA, this.bodyB);
					  currentContact.isCollision = true;
					  currentContact.depth = 0;
					  currentContact.impactX = bubbleX;
					  currentContact.impactY = bubbleY;
					  currentContact.bodyB = this.bodyB;
					  currentContact.bodyA = this.bodyA;
					  currentContact.segmentIndex = 0;
					  currentContact.leverAX = bubbleX - this.bodyA.getPosition().getX();
					  currentContact.leverAY = bubbleY - this.bodyA.getPosition().getY();
					  currentContact.leverBX = bubbleX - this.bodyB.getPosition().getX();
					  currentContact.leverBY = bubbleY - this.bodyB.getPosition().getY();
					  currentContact.normalX = -projection.getX();
					  currentContact.normalY = -projection.getY();
					  addContact(currentContact);
					  return;
					}
			  }
			  // Each of the four side checks measures how far the corner lies beyond one bound. A
			  // positive value is a candidate, and a later side replaces an earlier one only when
			  // it is larger. Example with bounds x 0..10, y 0..10 and corner (12, 5): only
			  // depthPastMaxX is positive (2), giving normal (-1, 0), segment 1 and
			  // COLLISION_OVERLAPPING, since 2 exceeds 0.1.
			  double depthPastMaxX = bubbleX - maxX;
			  if (depthPastMaxX > 0) {
					bestContact.addContact(this.bodyA, this.bodyB);
					bestContact.depth = depthPastMaxX;
					bestContact.normalX = -1;
					bestContact.normalY = 0;
					bestContact.bodyA = this.bodyA;
					bestContact.bodyB = this.bodyB;
					bestContact.segmentIndex = 1;
					found = true;
					// A depth of 0.1 or less counts as touching rather than overlapping, here and
					// in every other depth check in this class.
					if (depthPastMaxX <= 0.1f) {
						collisionType = CollisionType.COLLISION_CONTACT;
					}
					else {
						collisionType = CollisionType.COLLISION_OVERLAPPING;
					}
				}

			  double depthPastMinX = minX - bubbleX;
			  if (depthPastMinX > 0 && (!found || bestContact != null && depthPastMinX > bestContact.depth)) {
					bestContact.addContact(this.bodyA, this.bodyB);
					bestContact.depth = depthPastMinX;
					bestContact.normalX = 1;
					bestContact.normalY = 0;
					bestContact.bodyB = this.bodyB;
					bestContact.bodyA = this.bodyA;
					bestContact.segmentIndex = 3;
					found = true;
					if (depthPastMinX <= 0.1f) {
						collisionType = CollisionType.COLLISION_CONTACT;
					}
					else {
						collisionType = CollisionType.COLLISION_OVERLAPPING;
					}
				}

				double depthPastMinY = minY - bubbleY;
				if (depthPastMinY > 0 && (!found || bestContact != null && depthPastMinY > bestContact.depth)) {
					bestContact.addContact(this.bodyA, this.bodyB);
					bestContact.depth = depthPastMinY;
					bestContact.normalX = 0;
					bestContact.normalY = 1;
					bestContact.bodyB = this.bodyB;
					bestContact.bodyA = this.bodyA;
					bestContact.segmentIndex = 2;
					found = true;
					if (depthPastMinY <= 0.1f) {
						collisionType = CollisionType.COLLISION_CONTACT;
					}
					else {
						collisionType = CollisionType.COLLISION_OVERLAPPING;
					}
				}

				double depthPastMaxY = bubbleY - maxY;
				if (depthPastMaxY > 0 && (!found || bestContact != null && depthPastMaxY > bestContact.depth)) {
					bestContact.addContact(this.bodyA, this.bodyB);
					bestContact.depth = depthPastMaxY;
					bestContact.normalX = 0;
					bestContact.normalY = -1;
					bestContact.bodyB = this.bodyB;
					bestContact.bodyA = this.bodyA;
					bestContact.segmentIndex = 0;
					found = true;
					if (depthPastMaxY <= 0.1f) {
						collisionType = CollisionType.COLLISION_CONTACT;
					}
					else {
						collisionType = CollisionType.COLLISION_OVERLAPPING;
					}
				}
			// The impact point is written once, after the largest side has been chosen.
			if(found) {
			  bestContact.isCollision = true;
			  bestContact.impactX = bubbleX;
			  bestContact.impactY = bubbleY;
			}
		}
		else {
			currentContact.isCollision = false;

			double x1 = bodyA.vertices[vertexNumber * 2];
			double y1 = bodyA.vertices[vertexNumber * 2 + 1];

			separationX = 0;
			separationY = 0;
			vertexIndex = 0;
			boolean isCircularCollision = false;
			// Quick reject: the corner must lie within a circle around B's center whose squared
			// radius is the sum of B's squared half extents, each padded by 0.1.
			double circR = bodyB.width / 2.0 + 0.1f;
			double circR2 = bodyB.height / 2.0 + 0.1f;
			double dist1 = (x1 - bodyB.getPosition().fx) * (x1 - bodyB.getPosition().fx) + (y1 - bodyB.getPosition().fy) * (y1 - bodyB.getPosition().fy);
			if (dist1 <= (circR * circR + circR2 * circR2)) {
				isCircularCollision = true;
			}

			// check if the vertex is actually inside of the box
			vertexTest:
			if (isCircularCollision) {
				// Rotating by minus B's roll and shifting by the half extents maps B onto the
				// rectangle 0..width by 0..height, so containment becomes four comparisons.
				// Example: with B unrotated at (5, 5) and sized 10 by 10, corner (7, 3) maps to
				// (2, -2) and then to (7, 3), which is inside.
				double px = bodyA.vertices[vertexNumber * 2] - bodyB.getPosition().fx;
				double py = bodyA.vertices[vertexNumber * 2 + 1] - bodyB.getPosition().fy;
				double vector5x = 0;
				double vector5y = 0;
				double theta = bodyB.orientation.getRoll();
				double rx = px * Math.cos(-theta) - py * Math.sin(-theta);
				double ry = px * Math.sin(-theta) + py * Math.cos(-theta);
				px = rx;
				py = ry;
				px += bodyB.width / 2.0;
				py += bodyB.height / 2.0;
				vector5x = px;
				vector5y = py;
				// see if x and y are in the box...
				boolean inRect1 = false;
				if (vector5y >= 0 && vector5y <= bodyB.height && vector5x >= 0 && vector5x <= bodyB.width) {
					inRect1 = true;
				}
				if (inRect1) {
					// we have a collision
					// determine the impact point...
					double x = bodyA.vertices[vertexNumber * 2];
					double y = bodyA.vertices[vertexNumber * 2 + 1];
					// When the two positions agree in rx or ry, depth is the overlap of half
					// extents along one axis: widths when rx differs, heights otherwise. Example:
					// widths 4 and 6 with fx 0 and 4 give 2 + 3 - 4 = 1. A negative result falls
					// through to the checks below.
					if (bodyA.getPosition().rx == bodyB.getPosition().rx || bodyA.getPosition().ry == bodyB.getPosition().ry) {
						tmpVector = bodyA.getPosition().subtractInto(bodyB.getPosition(), tmpVector);
						projection = tmpVector.normalizedInto(projection);
						double separation = 0;
						if (bodyA.getPosition().rx != bodyB.getPosition().rx) {
							separation += bodyA.width / 2.0 + bodyB.width / 2.0 - Math.abs(bodyA.getPosition().fx - bodyB.getPosition().fx);
						}
						else {
							separation += bodyA.height / 2.0 + bodyB.height / 2.0 - Math.abs(bodyA.getPosition().fy - bodyB.getPosition().fy);
						}
						if (separation >= 0) {
							setupContact(x, y, separation);
							break vertexTest;
						}
					}

					// the vertex sits on a corner of the box
					for (int i = 0; i < 4; i++) {
						if (Math.round(x) == Math.round(bodyB.vertices[i * 2]) && Math.round(y) == Math.round(bodyB.vertices[i*2+1])) {
							tmpVector = bodyA.getPosition().subtractInto(bodyB.getPosition(), tmpVector);
							projection = tmpVector.normalizedInto(projection);
							setupContact(x, y, 0);
							break vertexTest;
						}
					}
					double edgeY1 = 0;
					double edgeY2 = bodyB.height;
					if (bodyB.width - vector5x < vector5y && vector5x > bodyB.width / 2) {
						edgeY1 = bodyB.width;
						edgeY2 = 0;
					}
					else if (bodyB.height - vector5y < vector5x && vector5y > bodyB.height / 2) {
						edgeY1 = bodyB.height;
						edgeY2 = 0;
					}
					// These checks only write verbose log messages when the local point lands
					// exactly on one of B's corners; they do not change the result.
					if (vector5x == 0 && vector5y == 0) {
						String msg = "Vertex 1 collsion";
						Log.v(getClass().getName(), msg);
					}
					if (vector5x == bodyB.width && vector5y == 0) {
						String msg = "Vertex 2 collsion";
						Log.v(getClass().getName(), msg);
					}
					if (vector5x == bodyB.width && vector5y == bodyB.height) {
						String msg = "Vertex 3 collsion";
						Log.v(getClass().getName(), msg);
					}
					if (vector5x == 0 && vector5y == bodyB.height) {
						String msg = "Vertex 4 collsion";
						Log.v(getClass().getName(), msg);
					}
					x1 = bodyA.vertices[vertexNumber * 2];
					y1 = bodyA.vertices[vertexNumber * 2 + 1];
					dist1 = (x1 - bodyB.getPosition().fx) * (x1 - bodyB.getPosition().fx) + (y1 - bodyB.getPosition().fy) * (y1 - bodyB.getPosition().fy);
					double circR3 = (bodyB.width / 2.0 + 0.1f);
					double circR4 = (bodyB.height / 2.0 + 0.1f);
					if (dist1 <= (circR3 * circR3 + circR4 * circR4)) {
						// we have a collision at the vertex we are testing
						// perform the SAT here
						// create a square...
						for(int i = 0; i < cornersA.length; i++) {
						if(cornersA[i] == null) {
							cornersA[i] = new Vector3();
							cornersB[i] = new Vector3();
						}}

						double theta1 = bodyA.orientation.getRoll();
						double rotatedX;
						double rotatedY;
						double w = bodyA.width;
						double h = bodyA.height;
						cornersA[0].set(w / 2, h / 2, 0);
						cornersA[1].set(w / 2, -h / 2, 0);
						cornersA[2].set(-w / 2, -h / 2, 0);
						cornersA[3].set(-w / 2, h / 2, 0);
						w = bodyB.width;
						h = bodyB.height;
						cornersB[0].set(w / 2, h / 2, 0);
						cornersB[1].set(w / 2, -h / 2, 0);
						cornersB[2].set(-w / 2, -h / 2, 0);
						cornersB[3].set(-w / 2, h / 2, 0);

						for (int i = 0; i < cornersA.length; i++) {
							rotatedX = cornersA[i].getX() * Math.cos(theta1) - cornersA[i].getY() * Math.sin(theta1);
							rotatedY = cornersA[i].getX() * Math.sin(theta1) + cornersA[i].getY() * Math.cos(theta1);
							cornersA[i].set(rotatedX, rotatedY);
							cornersA[i].addInPlace(bodyA.getPosition());
						}
						theta1 = bodyB.orientation.getRoll();
						for (int i = 0; i < cornersB.length; i++) {
							rotatedX = cornersB[i].getX() * Math.cos(theta1) - cornersB[i].getY() * Math.sin(theta1);
							rotatedY = cornersB[i].getX() * Math.sin(theta1) + cornersB[i].getY() * Math.cos(theta1);
							cornersB[i].set(rotatedX, rotatedY);
							cornersB[i].addInPlace(bodyB.getPosition());
						}
						// The edge loop below reads these corners, taken straight from each body's
						// vertices array.
						cornersA[0].set(bodyA.vertices[0], bodyA.vertices[1], 0);
						cornersA[1].set(bodyA.vertices[2], bodyA.vertices[3], 0);
						cornersA[2].set(bodyA.vertices[4], bodyA.vertices[5], 0);
						cornersA[3].set(bodyA.vertices[6], bodyA.vertices[7], 0);
						cornersB[0].set(bodyB.vertices[0], bodyB.vertices[1], 0);
						cornersB[1].set(bodyB.vertices[2], bodyB.vertices[3], 0);
						cornersB[2].set(bodyB.vertices[4], bodyB.vertices[5], 0);
						cornersB[3].set(bodyB.vertices[6], bodyB.vertices[7], 0);
						// smallestDepth starts high so the first qualifying edge is accepted.
						// Edges are walked 0-1, 1-2, 2-3 and 3-0.
						double smallestDepth = 99999;
						double depth = -1;
						boolean hasDepth = false;
						for (int j = 0; j < 4; j++) {
							if (j == 3) {
								Vector3.subtract(cornersB[0],cornersB[j], edgeAxis);
							}
							else {
								Vector3.subtract(cornersB[j + 1], cornersB[j], edgeAxis);
							}

							axis.copyFrom(edgeAxis);
							axis.normalize();

							// offset runs from the edge start j to the tested corner. Its
							// component along the unit edge axis gives offsetAxis. The length of
							// its cross product with the axis is the perpendicular distance from
							// the corner to the edge line, which is used as depth.
							Vector3.subtract(cornersA[vertexNumber], cornersB[j], offset);

							double offsetAxisDot = Vector3.dotProduct(offset, axis);
							axis.scaleInto(offsetAxisDot, offsetAxis);

							offsetDot = Vector3.cross(offset, axis, offsetDot);
							depth = offsetDot.length();
							tmpVector = Vector3.cross(axis, offset, tmpVector);
							// The double cross product removes the along-edge part of offset,
							// leaving the perpendicular direction between the edge line and the
							// corner. After normalizing, its negation becomes the contact normal.
							projection = Vector3.cross(tmpVector, axis, projection);
							projection.normalize();

								// An edge qualifies when the distance along it is positive and
								// within the edge length, the depth is below both 11 and the best
								// so far, and the normal is non-zero. The nearest qualifying edge
								// wins. Example: with B corners (0,0), (10,0), (10,10), (0,10) and
								// corner (3,1), edge 0-1 gives depth 1 and edges 1-2, 2-3 and 3-0
								// give 7, 9 and 3, so edge 0-1 is kept.
								if (offsetAxis.length() > 0 && offsetAxis.length() <= edgeAxis.length() && depth >= 0 && depth < smallestDepth && depth < 11 && projection.length() > 0) {
									smallestDepth = depth;
									found = true;
									hasDepth = true;
									currentContact.isCollision = true;
									currentContact.depth = depth;
									currentContact.impactX = x1;
									currentContact.impactY = y1;
									currentContact.bodyB = this.bodyB;
									currentContact.bodyA = this.bodyA;
									currentContact.segmentIndex = 0;
									currentContact.leverAX = x1 - this.bodyA.getPosition().getX();
									currentContact.leverAY = y1 - this.bodyA.getPosition().getY();
									currentContact.leverBX = x1 - this.bodyB.getPosition().getX();
									currentContact.leverBY = y1 - this.bodyB.getPosition().getY();
									currentContact.normalX = -projection.getX();
									currentContact.normalY = -projection.getY();

								}
						}
						// Contact.addContact runs once, after the nearest edge has been chosen.
						if(hasDepth) {

							currentContact.addContact(this.bodyA, this.bodyB);
							if (depth <= 0.1f) {
								collisionType = CollisionType.COLLISION_CONTACT;
							}
							else {
								collisionType = CollisionType.COLLISION_OVERLAPPING;
							}
						}
					}
					else {
						currentContact.isCollision = false;
					}

				}
			}

			// Assigning currentContact to bestContact makes both fields refer to one object, so
			// later writes through either change the same contact. A contact built by setupContact
			// leaves found false, so it replaces bestContact only when it is deeper.
			if(currentContact.isCollision) {
				if (bestContact != null) {
					 if(found || currentContact.depth > bestContact.depth) {
						 bestContact = currentContact;
					 }
				}
				else if(found) {
					bestContact = currentContact;
				}
				
			}

		}

		// This calls the class's own addContact, which copies the winner into the next slot of the
		// contacts pool.
		if (bestContact.isCollision) {
			addContact(bestContact);
		}
	}

	/**
	 * Overwrites merged slot index field by field with part's values. The lever fields are not
	 * copied, so when part is that same slot, any levers already set on it are kept.
	 */
	private void storeMerged(int index, Contact part) {

		mergedContacts[index].firstBody = part.firstBody;
		mergedContacts[index].secondBody = part.secondBody;
		mergedContacts[index].rowCount = part.rowCount;
		mergedContacts[index].active = part.active;
		mergedContacts[index].kind = part.kind;
		mergedContacts[index].segmentIndex = part.segmentIndex;
		mergedContacts[index].isCollision = part.isCollision;
		mergedContacts[index].normalX = part.normalX;
		mergedContacts[index].normalY = part.normalY;
		mergedContacts[index].impactX = part.impactX;
		mergedContacts[index].impactY = part.impactY;
		mergedContacts[index].bodyA = part.bodyA;
		mergedContacts[index].bodyB = part.bodyB;
		mergedContacts[index].corner = part.corner;
		mergedContacts[index].depth = part.depth;

	}

	private void addContact(Contact contact) {
		contactCount++;

		// Only the listed fields are copied. The four lever fields are not, which is why
		// getCollisionType recomputes them before the velocity check. At most 25 entries fit; a
		// 26th throws ArrayIndexOutOfBoundsException.
		contacts[contactCount - 1].firstBody = contact.firstBody;
		contacts[contactCount - 1].secondBody = contact.secondBody;
		contacts[contactCount - 1].rowCount = contact.rowCount;
		contacts[contactCount - 1].active = contact.active;
		contacts[contactCount - 1].kind = contact.kind;
		contacts[contactCount - 1].segmentIndex = contact.segmentIndex;
		contacts[contactCount - 1].isCollision = contact.isCollision;
		contacts[contactCount - 1].normalX = contact.normalX;
		contacts[contactCount - 1].normalY = contact.normalY;
		contacts[contactCount - 1].impactX = contact.impactX;
		contacts[contactCount - 1].impactY = contact.impactY;
		contacts[contactCount - 1].bodyA = contact.bodyA;
		contacts[contactCount - 1].bodyB = contact.bodyB;
		contacts[contactCount - 1].corner = contact.corner;
		contacts[contactCount - 1].depth = contact.depth;
	}

	/**
	 * Copies into the next merged slot and then advances mergedCount. There is no bound check, so
	 * a 26th merged entry throws ArrayIndexOutOfBoundsException.
	 */
	private void addMergedContact(Contact contact) {
		mergedContacts[mergedCount].firstBody = contact.firstBody;
		mergedContacts[mergedCount].secondBody = contact.secondBody;
		mergedContacts[mergedCount].rowCount = contact.rowCount;
		mergedContacts[mergedCount].active = contact.active;
		mergedContacts[mergedCount].kind = contact.kind;
		mergedContacts[mergedCount].segmentIndex = contact.segmentIndex;
		mergedContacts[mergedCount].isCollision = contact.isCollision;
		mergedContacts[mergedCount].normalX = contact.normalX;
		mergedContacts[mergedCount].normalY = contact.normalY;
		mergedContacts[mergedCount].impactX = contact.impactX;
		mergedContacts[mergedCount].impactY = contact.impactY;
		mergedContacts[mergedCount].bodyA = contact.bodyA;
		mergedContacts[mergedCount].bodyB = contact.bodyB;
		mergedContacts[mergedCount].corner = contact.corner;
		mergedContacts[mergedCount].depth = contact.depth;
		mergedCount++;
	}

	/**
	 * Returns the normal component of the relative velocity at the impact, A minus B. Each body's
	 * point velocity is its linear velocity plus its spin crossed with the lever from its
	 * position. The impact point is read from currentContact, not from contact; both callers pass
	 * currentContact, so the normal and the point come from the same contact.
	 */
	private double computeNormalVelocity(Contact contact) {
		normal.set(contact.normalX, contact.normalY, 0);

		centerB.set(currentContact.impactX, currentContact.impactY, 0);

		contactPointA = centerB.subtractInto(bodyA.getPosition(), contactPointA);
		contactPointB = centerB.subtractInto(bodyB.getPosition(), contactPointB);

		// compute velocities...

		cornerAxisA = Vector3.cross(bodyA.getSpin(), contactPointA, cornerAxisA);
		cornerAxisA.addInto(bodyA.getLinearVelocity(), cornerAxisA);

		cornerAxisB = Vector3.cross(bodyB.getSpin(), contactPointB, cornerAxisB);
		cornerAxisB.addInto(bodyB.getLinearVelocity(), cornerAxisB);

		separation.copyFrom(cornerAxisA);
		separation = separation.subtractInto(cornerAxisB, separation);

		return normal.dotWith(separation);

	}

	@Override
	public final void setBodyA(PhysicsBody body) {
		bodyA = body;
	}

	@Override
	public final Contact[] getContacts() {
		// Returns the whole 25-slot pool; only the first getCount entries belong to the latest
		// call.
		return mergedContacts;
	}

	@Override
	public final int getCount() {
		return mergedCount;
	}

	Vector2[] edgeAxes;
	Vector2[] cornersOfA;
	Vector2[] cornersOfB;
	Vector2 boxTemp;

	/**
	 * Assigns bodyB, which getCollisionType reads alongside the bodyA set by setBodyA.
	 */
	@Override
	public final void setBodyB(PhysicsBody body) {
		bodyB = body;
	}

	/**
	 * Resets all counts first, so results from an earlier call are discarded. A box bodyA always
	 * yields COLLISION_NONE with no contacts. setBodyA and setBodyB must have set both bodies.
	 */
	@Override
	public final CollisionType getCollisionType() {
		collisionType = CollisionType.COLLISION_NONE;
		contactCount = 0;
		mergedCount = 0;
		// Zeroing both depths lets the first candidate of this call beat any depth an earlier call
		// left in these objects, which may now be pool slots.
		bestContact.depth = 0;
		currentContact.depth = 0;

		// determine the collision type
		if (bodyA.isBox()) {
			return collisionType;
		}
		// Both branches run the same four-corner test, because testVertexContact itself branches
		// on bodyB's shape.
		if (bodyB.isBox()) {
			for(int d = 0; d < 4; d++)
			testVertexContact(d);
		}
		else {
			for (int d = 0; d < 4; d++) {
				testVertexContact(d);
			}

		}

		// filter and store contacts...
		if (contactCount > 0) {

			if (contactCount > 1) {
				for (int c = 0; c < contactCount; c++) {
					// From here currentContact points into the pool, so the twin merge below edits
					// contacts[c] before copying it.
					currentContact = contacts[c];

					// if we have no recorded contacts at all yet,
					// record this one and continue the loop
					if (mergedCount <= 0) {

						addMergedContact(contacts[c]);
					}
					else {

						// examine the distinct collisions and determine whether to merge them...
						boolean isTwin = false;
						for (int m = 0; m < mergedCount && !isTwin; m++) {

							// if this is a fraternal twin, we combine them and average them together
							Contact candidate = currentContact;
							Contact merged = mergedContacts[m];
							// if the objects are both the same, and the segment index is equal on each side...
							// this is a fraternal twin collision
							if (candidate != null 
								&& (((candidate.getBodyA() == merged.getBodyA()) 
									&& (candidate.getBodyB() == merged.getBodyB())) 
									|| ((candidate.getBodyA() == merged.getBodyB()) 
									&& (candidate.getBodyB() == merged.getBodyA()))) 
								&& candidate.segmentIndex == merged.segmentIndex) {

								// combine the collisions into a single contact for the two

								if (candidate.impactX == merged.impactX) {
									// Equal x means the two impacts lie on a vertical line, so the
									// normal is horizontal. It is -1 when A's x is less than the
									// impact's x, which points toward A.
									candidate.normalY = 0;
									candidate.normalX = candidate.getBodyA().getPosition().getX() < candidate.impactX ? -1 : 1;
								}
								else {
									// The two impacts define a line, and the normal is that line's
									// unit perpendicular, chosen to point toward bodyA's position.
									// Example: impacts (0,0) and (2,2) give slope 1 and intercept
									// 0. A at (0,5) lies above the line, so the slope is negated
									// and the normal is (-0.707, 0.707).
									double slope = (merged.impactY - candidate.impactY) / (merged.impactX - candidate.impactX);
									double b = candidate.impactY - slope * candidate.impactX;
									double negatedSlope = -slope;
									double similarM2 = 0;
									if (candidate.getBodyA().getPosition().getY() - slope * candidate.getBodyA().getPosition().getX() - b < 0) {
										similarM2 = -1;
									}
									else {
										similarM2 = 1;
										slope = negatedSlope;
									}
									double len = Math.sqrt(slope * slope + 1);
									candidate.normalX = slope / len;
									candidate.normalY = similarM2 / len;

								}

								// The merged contact keeps the midpoint of both impacts and the
								// larger depth, then replaces slot m.
								candidate.impactX = (candidate.impactX + merged.impactX) / 2;
								candidate.impactY = (candidate.impactY + merged.impactY) / 2;
								double depth = merged.depth;
								if (depth > candidate.depth) {
									candidate.depth = depth;
								}
								isTwin = true;
								storeMerged(m, currentContact);
							}
						}
						if (!isTwin) {
							addMergedContact(currentContact);
						}
					}
				}
			}
			else {
				addMergedContact(contacts[0]);
			}

			// Classifies each merged contact in turn. The returned type comes from the last
			// contact examined, unless an OVERLAPPING result ends the loop early. Example: depth
			// 0.05 with slow relative motion, then depth 0.3 with s at or above 0, gives
			// COLLISION_CONTACT and then COLLISION_NONE, so NONE is returned.
			for (int p = 0; p < mergedCount; p++) {
				currentContact = mergedContacts[p];
				if (currentContact.depth <= 0.1f) {
					collisionType = CollisionType.COLLISION_CONTACT;
				}
				else {
					double s = computeNormalVelocity(currentContact);
					if (s < 0) {
						collisionType = CollisionType.COLLISION_OVERLAPPING;
						break;
					}
					collisionType = CollisionType.COLLISION_NONE;
				}
				if (collisionType == CollisionType.COLLISION_CONTACT) {
					currentContact.leverAX = currentContact.impactX - bodyA.getPosition().getX();
					currentContact.leverAY = currentContact.impactY - bodyA.getPosition().getY();
					currentContact.leverBX = currentContact.impactX - bodyB.getPosition().getX();
					currentContact.leverBY = currentContact.impactY - bodyB.getPosition().getY();
					// currentContact is mergedContacts[p] here, so this copies the slot onto
					// itself while the levers just set on it stay in place.
					storeMerged(p, currentContact);
					Contact cc = currentContact;

					// Relative normal speed at the impact comes from linear velocity plus
					// getSpin().getZ() times the perpendicular lever arm (-ry, rx). Below 0.5 it
					// stays a contact; otherwise the separation sign decides.
					double v1x = bodyA.getLinearVelocity().getX();
					double v1y = bodyA.getLinearVelocity().getY();
					double angularA = bodyA.getSpin().getZ();
					double v2x = bodyB.getLinearVelocity().getX();
					double v2y = bodyB.getLinearVelocity().getY();
					double angularB = bodyB.getSpin().getZ();
					double spinVelAx = -cc.leverAY * angularA;
					double spinVelAy = cc.leverAX * angularA;
					double spinVelBx = -cc.leverBY * angularB;
					double spinVelBy = cc.leverBX * angularB;
					double normalX = cc.normalX;
					double normalY = cc.normalY;
					double value1 = v1x + spinVelAx - v2x - spinVelBx;
					double value2 = v1y + spinVelAy - v2y - spinVelBy;
					double v = Math.abs(value1 * normalX + value2 * normalY);

					// The negated comparison also sends a NaN speed on to the separation check.
					if (!(v < 0.5)) {
						double s = computeNormalVelocity(currentContact);
						if (s < 0) {
							collisionType = CollisionType.COLLISION_OVERLAPPING;
							break;
						}
						collisionType = CollisionType.COLLISION_NONE;
					}

				}

			}

		}
		return collisionType;
	}

	@Override
	public final void reset() {
		// Clears only currentContact's flag and depth. The counts and pools are left unchanged,
		// since getCollisionType resets them itself.
		currentContact.isCollision = false;
		currentContact.depth = 0;

	}

}
