package game.likeorage;

/**
 * 3D Vector object representing a point in 3-space. Extends {@link Vector2}
 * to add z-axis functionality. Maintains both double and rounded long
 * values for all three dimensions.
 */
public final class Vector3 extends Vector2 {

	// -----------------------------------------------------------------------------------
	// Fields
	// -----------------------------------------------------------------------------------

	/** Double-precision z-coordinate. */
	double z;

	/** Rounded integer z-coordinate. */
	long zRounded;

	// -----------------------------------------------------------------------------------
	// Constructors
	// -----------------------------------------------------------------------------------

	/**
	 * Default constructor.
	 */
	public Vector3() {

	}

	/**
	 * Constructs a two-coordinate vector with z-axis initialized to zero.
	 * Inherits 2D component computations from {@link Vector2} superclass.
	 *
	 * @param xPos
	 *            x-axis position
	 * @param yPos
	 *            y-axis position
	 */
	public Vector3(double xPos, double yPos) {
		super(xPos, yPos);
		z = 0d;
		zRounded = Math.round(z);
	}

	/**
	 * Constructs a two-coordinate vector with zero z-axis using integer inputs.
	 * Inherits 2D component computations from {@link Vector2} superclass.
	 *
	 * @param xPos
	 *            x-axis position
	 * @param yPos
	 *            y-axis position
	 */
	public Vector3(long xPos, long yPos) {
		super(xPos, yPos);

		zRounded = 0;
		z = 0d;
	}

	// -----------------------------------------------------------------------------------
	// Computational Methods
	// -----------------------------------------------------------------------------------

	/**
	 * Computes the dot product of two 3D vectors.
	 *
	 * @param a first vector
	 * @param b second vector
	 * @return scalar result of f<sub>a</sub> &middot; f<sub>b</sub>
	 */
	public static double dot(Vector3 a, Vector3 b) {
		// Uses only the double fields, so the rounded fields never affect the result.
		return (a.fx * b.fx + a.fy * b.fy + a.z * b.z);
	}

	/**
	 * Computes the cross product of two 3D vectors.
	 *
	 * @param a first input vector
	 * @param b second input vector
	 * @param out container for the result
	 * @return the populated {@code out} vector
	 */
	public static Vector3 cross(Vector3 a, Vector3 b, Vector3 out) {
		// out must be a separate object from a and b, because fx is written before the y and z
		// rows read a.fx and b.fx. Example: (1, 0, 0) cross (0, 1, 0) gives (0, 0, 1).
		out.rx = a.ry * b.zRounded - a.zRounded * b.ry;
		out.fx = a.fy * b.z - a.z * b.fy;
		// Each rounded field is finally taken from its double result, so out keeps rx equal to
		// round(fx), and the same holds for y and z.
		out.rx = Math.round(out.fx);

		out.ry = a.zRounded * b.rx - a.rx * b.zRounded;
		out.fy = a.z * b.fx - a.fx * b.z;
		out.ry = Math.round(out.fy);

		out.zRounded = a.rx * b.ry - a.ry * b.rx;
		out.z = a.fx * b.fy - a.fy * b.fx;
		out.zRounded = Math.round(out.z);

		return out;
	}

	/**
	 * Computes the component-wise difference of two 3D vectors.
	 *
	 * @param a minuend vector
	 * @param b subtrahend vector
	 * @param out container for the result
	 * @return the populated {@code out} vector
	 */
	public static Vector3 subtract(Vector3 a, Vector3 b, Vector3 out) {
		// The rounded fields are subtracted as stored rather than re-rounded, so they can drift
		// from the doubles. Example: 0.5 - 0.4 gives fx 0.1 but rx 1 - 0 = 1. out may be a or b,
		// since each field reads only its own pair.
		out.fx = a.fx - b.fx;
		out.fy = a.fy - b.fy;
		out.z = a.z - b.z;

		out.rx = a.rx - b.rx;
		out.ry = a.ry - b.ry;
		out.zRounded = a.zRounded - b.zRounded;

		return out;
	}

	/**
	 * Computes the dot product of two 3D vectors.
	 *
	 * @param a first vector
	 * @param b second vector
	 * @return scalar result of f<sub>a</sub> &middot; f<sub>b</sub>
	 */
	public static double dotProduct(Vector3 a, Vector3 b) {
		// Gives the same result as dot, reading only the double fields.
		return (a.fx * b.fx + a.fy * b.fy + a.z * b.z);
	}

	// -----------------------------------------------------------------------------------
	// State Update Methods
	// -----------------------------------------------------------------------------------

	/**
	 * Sets z-coordinate value and performs integer rounding operation.
	 *
	 * @param zInput
	 *            z-axis double value
	 */
	private void setZ(double zInput) {
		z = zInput;
		zRounded = Math.round(z);
	}

	/**
	 * Helper function that computes whether the input lies within a small
	 * epsilon of zero.
	 *
	 * @return true if the input value is close enough to be treated as zero,
	 *         otherwise false
	 */
	private static boolean isNearZero(double val) {
		// The interval is open, so 1e-7 and -1e-7 count as non-zero, while 5e-8 counts as zero.
		final double EPSILON_ZERO = 0.0000001;
		return val - 0.0 < EPSILON_ZERO && val - 0.0 > -EPSILON_ZERO;
	}

	/**
	 * Assigns the x, y, and z-values of this vector to the result vector's
	 * components, scaled by argument {@code multiplier}.
	 *
	 * @param multiplier the scalar product requested
	 * @param out container for the result
	 * @return the populated {@code out} vector
	 */
	public final Vector3 scaleInto(double multiplier, Vector3 out) {
		// x and y come from scaledCopy; only z is handled here. Example: z of 2.5 times 3 gives
		// 7.5, which rounds to 8.
		super.scaledCopy(multiplier, out);
		out.z = z * multiplier;
		out.zRounded = Math.round(out.z);
		return out;
	}

	/**
	 * Resets all coordinates to zero.
	 */
	public final void reset() {
		super.set(0d, 0d);
		zRounded = 0;
		z = 0d;
	}

	/**
	 * Sets x, y, and z to specified values.
	 *
	 * @param newX new x value
	 * @param newY new y value
	 * @param newZ new z value
	 */
	public final void set(double newX, double newY, double newZ) {
		super.set(newX, newY);
		z = newZ;
		zRounded = Math.round(z);
	}

	/**
	 * Copies all coordinates from another vector to this vector.
	 * Clones both integer and float components from specified object.
	 *
	 * @param vector source vector to copy coordinates from
	 */
	public final void copyFrom(Vector3 vector) {
		// Both the double and the rounded fields are copied as stored, so any difference between
		// them carries over.
		super.assign(vector);
		zRounded = vector.zRounded;
		z = vector.z;
	}

	/**
	 * Returns the z-axis component of this vector.
	 */
	public final double getZ() {
		return z;
	}

	/**
	 * Divides this vector's coordinates by the scalar and assigns the result
	 * into the input parameter container.
	 *
	 * @param divisor
	 *            the scalar divisor by which to divide this vector's coordinates
	 * @param out
	 *            vector result container
	 * @return assigned out vector
	 */
	public final Vector3 divideInto(double divisor, Vector3 out) {
		// When the divisor is not above the epsilon, the matching fields of out keep their old
		// values instead of being divided.
		if (Math.abs(divisor) > Vector2.EPSILON) {
			out.fx = fx / divisor;
			out.fy = fy / divisor;
			out.rx = Math.round(out.fx);
			out.ry = Math.round(out.fy);
		}
		if (Math.abs(divisor) > EPSILON) {
			out.z = z / divisor;
			out.zRounded = Math.round(out.z);
		}
		return out;
	}

	/**
	 * Adds the x, y, and z components of a second vector to the x, y, and z
	 * components of this vector.
	 *
	 * @param vector
	 *            the additive vector to sum with this vector
	 */
	public final Vector3 add(Vector3 vector) {
		this.rx += vector.rx;
		this.ry += vector.ry;
		this.fx += vector.fx;
		this.fy += vector.fy;
		this.zRounded += vector.zRounded;
		this.z += vector.z;
		return this;
	}

	/**
	 * This vector's coordinates are added to the input vector's coordinates.
	 * The sum is assigned into the input vector {@code out}.
	 *
	 * @param vec input vector
	 * @param out output vector result
	 *
	 * @return the populated {@code out} vector
	 */
	public final Vector3 addInto(Vector3 vec, Vector3 out) {
		// Unlike sumInto, the rounded fields are recomputed from the double sums. Example: 0.4 +
		// 0.4 gives rx 1, where adding the rounded fields would give 0 + 0.
		out.fx = this.fx + vec.fx;
		out.fy = this.fy + vec.fy;
		out.z = this.z + vec.z;

		out.rx = Math.round(out.fx);
		out.ry = Math.round(out.fy);
		out.zRounded = Math.round(out.z);

		return out;
	}

	/**
	 * Multiplies each coordinate of this vector by the input argument and
	 * returns the result.
	 *
	 * @param multiplier multiplicand scalar value
	 */
	@Override
	public final Vector2 scale(double multiplier) {
		// Routes the inherited call through scaleInPlace so that z is scaled as well.
		return scaleInPlace(multiplier);
	}

	/**
	 * Adds the components of the specified vector to this vector.
	 *
	 * @param vector the other input vector
	 * @return result of vector addition
	 */
	public final Vector3 addInPlace(Vector3 vector) {
		this.fx += vector.fx;
		this.fy += vector.fy;
		this.rx = Math.round(this.fx);
		this.ry = Math.round(this.fy);
		this.z += vector.z;
		this.zRounded = Math.round(this.z);

		return this;
	}

	/**
	 * Computes the component-wise difference
	 * of this vector minus another vector,
	 * writing the result into the provided output vector.
	 *
	 * @param vec
	 *            subtrahend vector
	 * @param out
	 *            output vector container
	 * @return the populated {@code out} vector
	 */
	public final Vector3 subtractInto(Vector3 vec, Vector3 out) {
		out.fx = fx - vec.fx;
		out.fy = fy - vec.fy;
		out.rx = Math.round(out.fx);
		out.ry = Math.round(out.fy);
		out.z = z - vec.z;
		out.zRounded = Math.round(out.z);

		return out;
	}

	/**
	 * Multiplies each coordinate in this vector by the input argument, updating
	 * this vector in place.
	 *
	 * @param multiplier
	 *            scale value
	 */
	public final Vector3 scaleInPlace(double multiplier) {
		// super.scale reaches the Vector2 version directly, so this call does not loop back
		// through the override above.
		super.scale(multiplier);
		this.z *= multiplier;
		this.zRounded = Math.round(this.z);

		return this;
	}

	/**
	 * Normalizes the components of this vector into the result vector.
	 *
	 * @param out output vector result
	 * @return the populated {@code out} vector
	 */
	public final Vector3 normalizedInto(Vector3 out) {
		// A zero-length vector leaves out unchanged. Example: (3, 0, 4) has length 5 and gives
		// (0.6, 0, 0.8), which rounds to (1, 0, 1).
		final double len = this.length();
		if (len > 0) {
			out.fx = fx / len;
			out.fy = fy / len;
			out.z = z / len;

			out.rx = Math.round(out.fx);
			out.ry = Math.round(out.fy);
			out.zRounded = Math.round(out.z);
		}
		return out;
	}

	/**
	 * Writes the sum of this vector and the input vector {@code v}
	 * into {@code out}.
	 *
	 * @param v input vector
	 * @param out vector to store result
	 */
	public final Vector3 sumInto(Vector3 v, Vector3 out) {
		// Adds the stored rounded fields instead of rounding the double sum; addInto is the form
		// that recomputes them.
		out.rx = this.rx + v.rx;
		out.ry = this.ry + v.ry;
		out.fx = this.fx + v.fx;
		out.fy = this.fy + v.fy;
		out.zRounded = this.zRounded + v.zRounded;
		out.z = this.z + v.z;

		return out;
	}

	/**
	 * Computes the dot product of two vectors f<sub>1</sub> &middot; f<sub>2</sub>
	 *
	 * @param otherVec
	 *            second 3D vector
	 * @return scalar product result
	 */
	public final double dotWith(Vector3 otherVec) {
		return (this.fx * otherVec.fx + this.fy * otherVec.fy + this.z * otherVec.z);
	}

	/**
	 * Computes the component-wise difference
	 * of this vector minus another vector,
	 * writing the result into the provided output vector.
	 *
	 * @param vec
	 *            subtrahend vector
	 * @param out
	 *            output vector container
	 * @return the populated {@code out} vector
	 */
	public final Vector3 differenceInto(Vector3 vec, Vector3 out) {
		// As in subtract, the rounded fields are differenced as stored, not recomputed from the
		// new doubles.
		out.rx = this.rx - vec.rx;
		out.ry = this.ry - vec.ry;
		out.fx = this.fx - vec.fx;
		out.fy = this.fy - vec.fy;
		out.zRounded = this.zRounded - vec.zRounded;
		out.z = this.z - vec.z;

		return out;
	}

	/**
	 * Divides this vector's coordinates by the scalar and returns the result.
	 *
	 * @param divisor
	 *            the scalar divisor by which to divide this vector's components
	 * @return result of vector division
	 */
	public final Vector3 divide(double divisor) {
		// Always returns a new vector. For a divisor within EPSILON of zero it comes back as the
		// default-constructed vector.
		Vector3 toReturn = new Vector3();

		if (Math.abs(divisor) > EPSILON) {
			toReturn.fx = this.fx / divisor;
			toReturn.fy = this.fy / divisor;
			toReturn.z = this.z / divisor;

			toReturn.rx = Math.round(toReturn.fx);
			toReturn.ry = Math.round(toReturn.fy);
			toReturn.zRounded = Math.round(toReturn.z);
		}
		return toReturn;
	}

	/**
	 * Returns the length of this vector using integer precision.
	 *
	 * @return L = sqrt(rx &middot; rx + ry &middot; ry + zRounded &middot; zRounded)
	 */
	@Override
	public final double intLength() {
		// Uses only the rounded fields, which are squared as long products before sqrt. Example:
		// (3, 4, 0) gives 5.
		return Math.sqrt(rx * rx + ry * ry + zRounded * zRounded);
	}

	/**
	 * Writes into {@code out} a vector perpendicular to this one, solving the
	 * remaining components around the first component that is not near zero.
	 * Leaves {@code out} unchanged when all components are near zero.
	 *
	 * @param out container for the result
	 * @return perpendicular vector relative to this 3D vector.
	 */
	public final Vector3 findPerpendicular(Vector3 out) {
		// out must not be this, because the first set call overwrites a component that later lines
		// still read from this. Each denominator is a sum of squares that includes the non-zero
		// component, so it is positive. Example: (1, 0, 0) gives y 1, then z 0, then x 0, i.e. (0,
		// 1, 0).
		if (!isNearZero(fx)) {
			// The x component is non-zero; solve x so that the dot product is zero:
			out.setY(fx);
			// z must be set before x because the x line reads out.z. Since x is solved from
			// whatever out.z holds, the dot product comes out zero for any value.
			out.setZ((-2 * fx * fy * z + 2 * fx * z) / (2 * (fx * fx + z * z)));
			out.setX((-fx * fy - z * out.z) / fx);
		}
		else if (!isNearZero(fy)) {
			// The y component is non-zero; solve y so that the dot product is zero:
			out.setZ(fy);
			out.setX((-2 * fx * fy * z + 2 * fx * fy) / (2 * (fx * fx + fy * fy)));
			// Likewise, x must be set before y, which reads out.fx.
			out.setY((-z * fy - fx * out.fx) / fy);
		}
		else if (!isNearZero(z)) {
			// The z component is non-zero; solve z so that the dot product is zero:
			out.setX(z);
			out.setY((-2 * fx * fy * z + 2 * fy * z) / (2 * (z * z + fy * fy)));
			// Likewise, y must be set before z, which reads out.fy.
			out.setZ((-fx * z - fy * out.fy) / z);
		}

		return out;
	}

	/**
	 * Returns the length of this vector. Overrides default {@link Vector2#length()} implementation.
	 */
	@Override
	public final double length() {
		return (Math.sqrt(fx * fx + fy * fy + z * z));
	}

	// -----------------------------------------------------------------------------------
	// Miscellaneous Methods
	// -----------------------------------------------------------------------------------

	/**
	 * Abbreviated string representation of vector coordinates.
	 */
	@Override
	public final String toString() {
		// The format is (fx fy z)-(rx ry zRounded).
		return "(" + fx + " " + fy + " " + z + ")-(" + rx + " " + ry + " " + zRounded + ")";
	}
}
