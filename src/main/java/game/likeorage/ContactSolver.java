/*
 * Solves the world's active constraints for one time step with projected Gauss-Seidel iteration
 * over static, fixed-size buffers shared by every solver instance. step gathers the active
 * constraints, gives each involved body a slot through its mode, and totals their rows.
 * prepareConstraints fills Jacobians, limits, biases, velocity snapshots and inverse masses;
 * computeRhs forms each row's target, the builders scale Jacobians by inverse mass, and the solve
 * loops iterate lambdas. Results return to the constraints as next step's starting lambdas and to
 * per-slot appliedVelocity and appliedImpulse; contact rows get their own pass only when warmStart
 * is set.
 */
package game.likeorage;

public class ContactSolver {

	int jointCount;
	int bodyCount;
	int contactCount;
	World world;
	/**
	 * Capacity is 25 rows and 50 body slots.
	 */
	static Constraint[] constraints = new Constraint[25];
	int constraintCount;
	int jointIterations;
	int contactIterations;
	boolean warmStart;

	static PhysicsBody [] pendingBodies = new PhysicsBody[50];
	static int pendingCount; 
	static PhysicsBody jointPairs[][] = new PhysicsBody[25][2];
	static PhysicsBody contactPairs[][] = new PhysicsBody[25][2];
	/**
	 * Columns 0–2 are the first body's linear part and 3–5 its angular part; columns 6–11 repeat
	 * this for the second body.
	 */
	static double[][] jointJacobians = new double[25][6*2]; // 6 components each side for jacobian
	static double[][] contactJacobians = new double[25][6*2]; // 6 components each side for jacobian
	/**
	 * [side][row*6 + k]: the Jacobian row scaled by inverse mass (linear part) and invInertias
	 * (angular part).
	 */
	static double[][] jointMatrix = new double[2][25*6]; 
	static double[][] contactMatrix = new double[2][25*6]; 
	static double[] rhs = new double[25]; 
	/**
	 * Per body slot, six values of M⁻¹Jᵀλ accumulated during the solve.
	 */
	static double[] jointMassBuffer = new double[50*6]; // 6 components per body
	static double[] contactMassBuffer = new double[50*6]; // 6 components per body
	/**
	 * J M⁻¹ Jᵀ per row, the divisor of each Gauss-Seidel update.
	 */
	static double[] diagonal = new double[25]; 
	static double[] jointLambda = new double[25]; 
	static double[] contactLambda = new double[25]; 
	/**
	 * Indexed by slot, not slot × 6.
	 */
	static double[] invMass = new double[25*2];
	/**
	 * Starting lambdas, copied from each constraint's lambdas of the previous step.
	 */
	static double[] jointBias = new double[25];

	static double[] contactDepth = new double[25];
	static double[] contactBias = new double[25];
	static double[] contactLowerLimit = new double[25]; 
	static double[] prevVelocity = new double[50*6]; // 6 components per body
	static double[] jointMinImpulse = new double[25];
	static double[] jointMaxImpulse= new double[25];
	static double[] contactMinImpulse= new double[25];
	static double[] contactMaxImpulse = new double[25]; 
	/**
	 * appliedVelocity receives joint results and appliedImpulse contact results; the getPrev and
	 * getImpulse helpers read them.
	 */
	static double[] appliedVelocity = new double[50*6]; // 6 components per body
	static double[] appliedImpulse = new double[50*6]; // 6 components per body
	static double[] externalForces = new double[50*6]; // 6 components per body
	static Matrix3 [] invInertias = new Matrix3[50];
	static int nextIndex ; // assign indices to bodies
	static int spareCount;

	/**
	 * A body is ready once addPendingBody has marked it in the current step.
	 */
	static boolean isReady(PhysicsBody b) {return b.isPending();}

	/**
	 * Reads the joint velocity change from slots mode × 6 to mode × 6 + 2; the angular part sits
	 * at + 3 to + 5.
	 */
	static Vector3 getPrevLinear(PhysicsBody pb, Vector3 r){
	  assert isReady(pb);
	  final int index = pb.getMode() * 6;
	  r.set(appliedVelocity[index + 0], appliedVelocity[index + 1], appliedVelocity[index + 2]);
	  return r;
	}

	static Vector3 getPrevAngular(PhysicsBody pb, Vector3 r){
	  assert isReady(pb);
	  final int index = pb.getMode() * 6;
	  r.set(appliedVelocity[index + 3], appliedVelocity[index + 4], appliedVelocity[index + 5]);
	  return r;
	}

	static Vector3 getImpulseLinear(PhysicsBody pb, Vector3 r){
	  final int index = pb.getMode() * 6;
	  r.set(appliedImpulse[index + 0], appliedImpulse[index + 1], appliedImpulse[index + 2]);
	  return r;
	}

	static Vector3 getImpulseAngular(PhysicsBody pb, Vector3 r){
	  final int index = pb.getMode() * 6;
	  r.set(appliedImpulse[index + 3], appliedImpulse[index + 4], appliedImpulse[index + 5]);
	  return r;
	}

	/**
	 * Rows are packed in constraint order, so constraints with rowCount 2, 1, 2 start at rows 0, 2 and
	 * 3.
	 */
	private void prepareConstraints(double inverseTime) {
		// Position-correction factor 0.1/dt: at 60 steps per second it is 6, so depth 0.2 adds 1.2
		// to the normal row's bias.
		double velocityBias = .1 * inverseTime;
		
		int jointRow = 0 , contactRow = 0;
		for (int i = 0; i < constraintCount; i++) {
			Constraint s = constraints[i];
			s.fillJacobian(jointRow, jointJacobians);
			for (int j = 0; j < s.rowCount; j++) {
				jointPairs[jointRow + j][0] = s.getFirstBody();
				jointPairs[jointRow + j][1] = s.secondBody;
			}

			s.fillLowerLimits(jointRow, jointMinImpulse);
			s.fillUpperLimits(jointRow, jointMaxImpulse);
			// Bias lands in contactBias at the joint row index, where computeRhs reads it.
			s.fillBias(jointRow, contactBias);
			for (int j = 0; j < s.rowCount; j++) {
				jointBias[jointRow + j] = s.lambdas[j];
			}

			// Only the contact's first, normal row is copied into the contact arrays, packed at
			// contactRow.
			if (s.kind == ContactKind.CONTACT) {
				double depth = ((Contact)s).getDepth();
					
				if (warmStart) {
					contactMinImpulse[contactRow] = jointMinImpulse[jointRow];
					contactMaxImpulse[contactRow] = jointMaxImpulse[jointRow];
					for (int k = 0; k < 12; k++) {
						contactJacobians[contactRow][k] = jointJacobians[jointRow][k];
					}
					contactPairs[contactRow][0] = s.getFirstBody();
					contactPairs[contactRow][1] = s.secondBody;
					contactDepth[contactRow] = depth;
					// With warmStart, contacts shallower than 0.5 are corrected through the bias,
					// and deeper ones through computeContactLimits.
					if (depth < .5) {
						contactBias[jointRow] += velocityBias * depth;
					}
					contactRow++;
				} else {
					contactBias[jointRow] += velocityBias * depth;
				}
			}
			jointRow += s.rowCount;
		}

		// Per-body snapshot in slots mode*6: linear velocity in 0-2 and spin in 3-5, which
		// computeRhs dots with the Jacobian.
		for (int i = 0; i < pendingCount; i++) {
			PhysicsBody pb = pendingBodies[i];
			int index = pb.getMode();
			Vector3 linearVelocity = pb.getLinearVelocity();
			Vector3 spin = pb.getSpin();
			index *= 6;
			prevVelocity[index + 0] = linearVelocity.getX();
			prevVelocity[index + 1] = linearVelocity.getY();
			prevVelocity[index + 2] = linearVelocity.getZ();
			prevVelocity[index + 3] = spin.getX();
			prevVelocity[index + 4] = spin.getY();
			prevVelocity[index + 5] = spin.getZ();

			appliedVelocity[index + 0] = 0;
			appliedVelocity[index + 1] = 0;
			appliedVelocity[index + 2] = 0;
			appliedVelocity[index + 3] = 0;
			appliedVelocity[index + 4] = 0;
			appliedVelocity[index + 5] = 0;

			if (warmStart) {
				appliedImpulse[index + 0] = 0;
				appliedImpulse[index + 1] = 0;
				appliedImpulse[index + 2] = 0;
				appliedImpulse[index + 3] = 0;
				appliedImpulse[index + 4] = 0;
				appliedImpulse[index + 5] = 0;
			}

			Vector3 force, torque;
			force = pb.getAppliedForce().getStart();
			torque = pb.getAppliedTorque().getStart();
			externalForces[index + 0] = force.getX();
			externalForces[index + 1] = force.getY();
			externalForces[index + 2] = force.getZ();
			externalForces[index + 3] = torque.getX();
			externalForces[index + 4] = torque.getY();
			externalForces[index + 5] = torque.getZ();

			// A body that is not awake keeps zero inverse mass and inertia, so its scaled Jacobian
			// entries are zero and the solve does not move it.
			invInertias[index/6].set(0,0,0,0,0,0,0,0,0);
			invMass[index/6] = 0;
			if (pb.isAwake()){
				invInertias[index/6].copyFrom(pb.getInvInertia());
				invMass[index/6] = pb.getInverseMass();
			}
		}
	}

	/**
	 * Linear part is multiplied by invMass, indexed by mode directly rather than mode*6. Angular
	 * part is row i of invInertias times the angular Jacobian.
	 */
	private void buildJointJacobians() {
		for (int row = 0; row < jointCount; row++) {
			// Pair indices are body slots; index is this row's offset into jointMatrix.
			int index = row * 3 * 2;
			int pairIndex0 = jointPairs[row][0].getMode();
			int pairIndex1 = jointPairs[row][1].getMode();

			jointMatrix[0][index + 0] = invMass[pairIndex0] * jointJacobians[row][0];
			jointMatrix[0][index + 1] = invMass[pairIndex0] * jointJacobians[row][1];
			jointMatrix[0][index + 2] = invMass[pairIndex0] * jointJacobians[row][2];
			jointMatrix[1][index + 0] = invMass[pairIndex1] * jointJacobians[row][6];
			jointMatrix[1][index + 1] = invMass[pairIndex1] * jointJacobians[row][7];
			jointMatrix[1][index + 2] = invMass[pairIndex1] * jointJacobians[row][8];

			for (int i = 0; i < 3; i++) {
				// Tables persist across steps, so the angular entries are zeroed before
				// accumulating.
				jointMatrix[0][index + 3 + i] = 0;
				jointMatrix[1][index + 3 + i] = 0;
				for (int j = 0; j < 3; j++) {
					jointMatrix[0][index + 3 + i] += invInertias[pairIndex0].get(i, j) * jointJacobians[row][j + 3];
					jointMatrix[1][index + 3 + i] += invInertias[pairIndex1].get(i, j) * jointJacobians[row][j + 3 + 6];
				}
			}
		}
	}

	/**
	 * Same as the joint builder, over the contact rows.
	 */
	private void buildContactJacobians() {
		for (int row = 0; row < contactCount; row++) {
			int index = row * 3 * 2;
			int pairIndex0 = contactPairs[row][0].getMode();
			int pairIndex1 = contactPairs[row][1].getMode();

			contactMatrix[0][index + 0] = invMass[pairIndex0] * contactJacobians[row][0];
			contactMatrix[0][index + 1] = invMass[pairIndex0] * contactJacobians[row][1];
			contactMatrix[0][index + 2] = invMass[pairIndex0] * contactJacobians[row][2];
			contactMatrix[1][index + 0] = invMass[pairIndex1] * contactJacobians[row][6];
			contactMatrix[1][index + 1] = invMass[pairIndex1] * contactJacobians[row][7];
			contactMatrix[1][index + 2] = invMass[pairIndex1] * contactJacobians[row][8];

			for (int i = 0; i < 3; i++) {
				contactMatrix[0][index + 3 + i] = 0;
				contactMatrix[1][index + 3 + i] = 0;
				for (int j = 0; j < 3; j++) {
					contactMatrix[0][index + 3 + i] += invInertias[pairIndex0].get(i, j) * contactJacobians[row][j + 3];
					contactMatrix[1][index + 3 + i] += invInertias[pairIndex1].get(i, j) * contactJacobians[row][j + 3 + 6];
				}
			}
		}
	}

	/**
	 * Each row's target is bias/dt, minus the current relative velocity J·v over dt, minus the
	 * velocity change external forces would cause, J·M⁻¹·F. a collects the first body's terms and
	 * b the second's.
	 */
	private void computeRhs(double inverseTime) {

		// (-J dot V) * (1/dt)
		for (int row = 0; row < jointCount; row++) {
			rhs[row] = contactBias[row] * inverseTime;

			int pairIndex0 = jointPairs[row][0].getMode();
			int pairIndex1 = jointPairs[row][1].getMode();
			pairIndex0 *= 6;
			pairIndex1 *= 6;

			double a = 0;
			for (int i = 0; i < 6; i++) {
				a += jointJacobians[row][i] * prevVelocity[pairIndex0 + i];
				a += jointJacobians[row][i + 6] * prevVelocity[pairIndex1 + i];
			}

			rhs[row] -= a * inverseTime;

			final double invMass0 = invMass[pairIndex0 / 6];
			final double invMass1 = invMass[pairIndex1 / 6];

			a = 0;
			a += jointJacobians[row][0] * invMass0 * externalForces[pairIndex0 + 0];
			a += jointJacobians[row][1] * invMass0 * externalForces[pairIndex0 + 1];
			a += jointJacobians[row][2] * invMass0 * externalForces[pairIndex0 + 2];

			double b = 0;
			b += jointJacobians[row][0 + 6] * invMass1 * externalForces[pairIndex1 + 0];
			b += jointJacobians[row][1 + 6] * invMass1 * externalForces[pairIndex1 + 1];
			b += jointJacobians[row][2 + 6] * invMass1 * externalForces[pairIndex1 + 2];

			for (int i = 0; i < 3; i++) {
				double a0 = 0;
				double a1 = 0;
				for (int j = 0; j < 3; j++) {
					// Uses column i of invInertias (get(j, i)), whereas the Jacobian builders use
					// row i.
					a0 += jointJacobians[row][j + 3] * invInertias[pairIndex0 / 6].get(j, i);
					a1 += jointJacobians[row][j + 3 + 6] * invInertias[pairIndex1 / 6].get(j, i);
				}
				a += a0 * externalForces[pairIndex0 + i + 3];
				b += a1 * externalForces[pairIndex1 + i + 3];
			}
			rhs[row] -= a + b;
		}
	}

	private void computeContactLimits(double inverseTime) {
		for (int row = 0; row < contactCount; row++) {
			double a = contactDepth[row];
			// Deep contacts aim to remove their whole depth in one step: depth 0.6 at 60 steps per
			// second gives 36. solveContacts uses this value as each contact row's target.
			if (a >= .5) {
				contactLowerLimit[row] = a * inverseTime;
			} else {
				contactLowerLimit[row] = 0;
			}
		}
	}

	/**
	 * λ starts from the previous step's values and massBuffer is rebuilt from them. Each iteration
	 * moves one row's λ by (rhs − J·massBuffer)/diagonal, clamps it to its limits, and adds back
	 * only the clamped change. This keeps the buffer matched to the current λ.
	 */
	private void solveJoints() {
		for (int row = 0; row < jointCount; row++) {
			jointLambda[row] = jointBias[row];
		}
		// Clears only slots below bodyCount, which step sets to the number of slots handed out.
		for (int i = 0; i < bodyCount; i++) {
			int index = i * 6;
			for (int j = 0; j < 6; j++) {
				jointMassBuffer[index + j] = 0;
			}
		}
		for (int row = 0; row < jointCount; row++) {
			int idx0 = jointPairs[row][0].getMode();
			int idx1 = jointPairs[row][1].getMode();
			idx0 *= 6;
			idx1 *= 6;
			int index = row * 6;
			for (int i = 0; i < 6; i++) {
				jointMassBuffer[idx0 + i] += jointMatrix[0][index + i] * jointLambda[row];
				jointMassBuffer[idx1 + i] += jointMatrix[1][index + i] * jointLambda[row];
			}
		}
		for (int row = 0; row < jointCount; row++) {
			int index = row * 3 * 2;
			diagonal[row] = 0;
			for (int j = 0; j < 6; j++) {
				diagonal[row] += jointJacobians[row][j] * jointMatrix[0][index + j] + jointJacobians[row][j + 6] * jointMatrix[1][index + j];
			}
		}

		for (int it = 0; it < jointIterations; it++) {
			for (int row = 0; row < jointCount; row++) {
				int idx0 = jointPairs[row][0].getMode();
				int idx1 = jointPairs[row][1].getMode();
				idx0 *= 6;
				idx1 *= 6;
				int index = row * 6;

				double delta = rhs[row];
				for (int i = 0; i < 6; i++) {
					delta -= jointJacobians[row][i] * jointMassBuffer[idx0 + i] + jointJacobians[row][i + 6] * jointMassBuffer[idx1 + i];
				}
				// Example: rhs 3, J·massBuffer 1 and diagonal 0.5 give delta 4; from λ 2 with max
				// 5, λ clamps from 6 to 5 and the applied delta becomes 3.
				delta /= diagonal[row];
				double prev = jointLambda[row];
				jointLambda[row] += delta;
				jointLambda[row] = Math.max(jointMinImpulse[row], Math.min(jointLambda[row], jointMaxImpulse[row]));
				delta = jointLambda[row] - prev;

				for (int i = 0; i < 6; i++) {
					jointMassBuffer[idx0 + i] += jointMatrix[0][index + i] * delta;
					jointMassBuffer[idx1 + i] += jointMatrix[1][index + i] * delta;
				}
			}
		}

	}

	/**
	 * Same iteration as solveJoints over contact rows, but λ starts at zero and the target is
	 * contactLowerLimit instead of rhs.
	 */
	private void solveContacts() {
		for (int row = 0; row < contactCount; row++) {
			contactLambda[row] = 0;
		}
		for (int i = 0; i < bodyCount; i++) {
			int index = i * 6;
			for (int j = 0; j < 6; j++) {
				contactMassBuffer[index + j] = 0;
			}
		}
		for (int row = 0; row < contactCount; row++) {
			int idx0 = contactPairs[row][0].getMode();
			int idx1 = contactPairs[row][1].getMode();
			idx0 *= 6;
			idx1 *= 6;
			int index = row * 6;
			for (int i = 0; i < 6; i++) {
				contactMassBuffer[idx0 + i] += contactMatrix[0][index + i] * contactLambda[row];
				contactMassBuffer[idx1 + i] += contactMatrix[1][index + i] * contactLambda[row];
			}
		}
		for (int row = 0; row < contactCount; row++) {
			int index = row * 3 * 2;
			diagonal[row] = 0;
			for (int j = 0; j < 6; j++) {
				diagonal[row] += contactJacobians[row][j] * contactMatrix[0][index + j] + contactJacobians[row][j + 6] * contactMatrix[1][index + j];
			}
		}

		for (int it = 0; it < contactIterations; it++) {
			for (int row = 0; row < contactCount; row++) {
				int idx0 = contactPairs[row][0].getMode();
				int idx1 = contactPairs[row][1].getMode();
				idx0 *= 6;
				idx1 *= 6;
				int index = row * 6;

				double delta = contactLowerLimit[row];
				for (int i = 0; i < 6; i++) {
					delta -= contactJacobians[row][i] * contactMassBuffer[idx0 + i] + contactJacobians[row][i + 6] * contactMassBuffer[idx1 + i];
				}
				delta /= diagonal[row];
				double prev = contactLambda[row];
				contactLambda[row] += delta;
				contactLambda[row] = Math.max(contactMinImpulse[row], Math.min(contactLambda[row], contactMaxImpulse[row]));
				delta = contactLambda[row] - prev;

				for (int i = 0; i < 6; i++) {
					contactMassBuffer[idx0 + i] += contactMatrix[0][index + i] * delta;
					contactMassBuffer[idx1 + i] += contactMatrix[1][index + i] * delta;
				}
			}
		}

	}

	/**
	 * Must use the same packed row order as prepareConstraints, since the next step reads these
	 * values back as starting lambdas.
	 */
	private void writeBack() {
		int index = 0;
		for (int i = 0; i < constraintCount; i++) {
			Constraint s = constraints[i];

			for (int j = 0; j < s.rowCount; j++) {
				s.lambdas[j] = jointLambda[index + j];
			}
			index += s.rowCount;
		}
	}

	/**
	 * Converts joint λ into a per-slot velocity change, M⁻¹Jᵀλ times the step length; contact
	 * impulses are added without that factor.
	 */
	private void applyJointImpulses(double time) {
		for (int row = 0; row < jointCount; row++) {
			int idx0 = jointPairs[row][0].getMode();
			int idx1 = jointPairs[row][1].getMode();
			idx0 *= 6;
			idx1 *= 6;
			int index = row * 6;
			for (int i = 0; i < 6; i++) {
				appliedVelocity[idx0 + i] += jointMatrix[0][index + i] * jointLambda[row] * time;
				appliedVelocity[idx1 + i] += jointMatrix[1][index + i] * jointLambda[row] * time;
			}
		}
	}

	private void applyContactImpulses() {
		for (int row = 0; row < contactCount; row++) {
			int idx0 = contactPairs[row][0].getMode();
			int idx1 = contactPairs[row][1].getMode();
			idx0 *= 6;
			idx1 *= 6;
			int index = row * 6;
			for (int i = 0; i < 6; i++) {

				appliedImpulse[idx0 + i] += contactMatrix[0][index + i] * contactLambda[row];
				appliedImpulse[idx1 + i] += contactMatrix[1][index + i] * contactLambda[row];
			}
		}
	}

	/**
	 * Joints get 15 iterations and contacts 5, and warmStart starts off, which skips every
	 * contact-row pass. Because the arrays are static, building another solver replaces the shared
	 * constraint and inertia entries.
	 */
	ContactSolver(World ctx) {
		world = ctx;
		jointCount = 0;
		jointIterations = 15;
		contactIterations = 5;
		warmStart = false;
		constraintCount = 0;

		for (int i = 0; i < 50; i++) {
			invInertias[i] = new Matrix3();
		}

		for (int i = 0; i < 25; i++) {
			constraints[i] = new Constraint();
		}
		
		reset();
}

	/**
	 * step appends from the current constraintCount and nextIndex, so calling reset() between steps
	 * starts the lists empty.
	 */
	final void reset(){
		for (int i = 0; i < pendingCount; i++){
			pendingBodies[i].clearFlags();
		}
		pendingCount = 0;
		constraintCount = 0;
		nextIndex = 0;
		spareCount = 0;
	}
	
	/**
	 * The pending flag keeps a body shared by several constraints from being listed twice; reset
	 * clears the flags.
	 */
	private static void addPendingBody(PhysicsBody pb) {
	  if (!pb.isPending()) {
	    pb.markPending();
	    pendingBodies[pendingCount] = pb;
	    ++pendingCount;
	  }
	}

	/**
	 * A body whose mode is already set keeps its slot and does not advance nextIndex.
	 */
	private static void registerBody(PhysicsBody pb) {
	  if (!pb.isModeSet()) {
	    pb.setMode(nextIndex);
	    ++nextIndex;
	  }
	}

	/**
	 * prepareConstraints must run before the builders and the solve, because it fills invMass,
	 * invInertias and the row data they read.
	 */
	public final void step(double seconds) {
		jointCount = 0;
		contactCount = 0;

		// Active constraints are appended after any kept since the last reset; jointCount sums
		// their rows and contactCount counts those of kind CONTACT.
		int size = world.getConstraintCount();
		Constraint[] worldConstraints = world.getConstraints();
		for (int i = 0; i < size; i++) {
			Constraint b = worldConstraints[i];
			if (b.active) {
				constraints[constraintCount] = b;
				constraintCount++;

				addPendingBody(b.getFirstBody());
				addPendingBody(b.secondBody);
				// Slots must be assigned here, before prepareConstraints indexes per-body arrays by
				// getMode().
				registerBody(b.getFirstBody());
				registerBody(b.secondBody);

				jointCount += b.rowCount;
				if (b.kind == ContactKind.CONTACT) {
					contactCount++;
				}
			}
		}
		bodyCount = nextIndex;

		// With assertions enabled, a step needs at least one joint row and one contact.
		assert jointCount > 0 && jointCount <= 25;
		assert contactCount > 0 && contactCount <= 25;
		assert bodyCount > 0 && bodyCount <= 25 * 2;

		prepareConstraints(1d / seconds);
		computeRhs(1d / seconds);

		if (warmStart) {
			computeContactLimits(1d / seconds);
		}

		buildJointJacobians();
		if (warmStart) {
			buildContactJacobians();
		}

		solveJoints();
		if (warmStart) {
			solveContacts();
		}

		// writeBack and applyJointImpulses both read the final jointLambda.
		writeBack();

		applyJointImpulses(seconds);

		if (warmStart) {
			applyContactImpulses();
		}
	}
}
