package game.likeorage;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Represents a 2D rectangle body with a box inertia tensor
 * and corner vertices that can be rotated about its center.
 */
public class RotatingBox extends PhysicsBody {
	// -----------------------------------------------------------------------------------
	// Fields
	// -----------------------------------------------------------------------------------

	// Shared scratch vectors.
	static Vector3 scratchA = new Vector3();
	/**
	 * Being static, these are shared by every box. rotateBitmap reassigns scratchB for each
	 * corner, so a value left in it does not survive another box's rotation.
	 */
	static Vector3 scratchB = new Vector3();
	Paint paint;

	// -----------------------------------------------------------------------------------
	// Constructors
	// -----------------------------------------------------------------------------------

	/**
	 * Default constructor. Instantiates inertia and inverse inertia matrices.
	 */
	public RotatingBox() {
		paint = new Paint();
		initBody();
	}

	/**
	 * Constructs a default {@link PhysicsBody} with specified position and
	 * width/height.
	 *
	 * Instantiates inertia and inverse inertia matrices.
	 *
	 * @param position
	 *            initial position vector
	 * @param defaultWidth
	 *            initial width
	 * @param defaultHeight
	 *            initial height
	 */
	public RotatingBox(Vector3 position, int defaultWidth, int defaultHeight) {
		super(position, defaultWidth, defaultHeight);
		paint = new Paint();
		initBody();
	}

	private void initBody() {
		shapeType = BoundingType.BOUNDING_BOX2D;

		paint.setColor(Color.CYAN);

		// Inertia tensor of a flat rectangle.
		inertia = new Matrix3((1.0 / 12.0) * mass * height * height, 0, 0, 0,
				(1.0 / 12.0) * mass * width * width, 0, 0, 0,
				(1.0 / 12.0) * mass * (height * height + width * width));
		// The tensor is built from mass, width and height as they are when this runs. Later
		// changes, such as OscillatingBody setting mass to 500 afterwards, leave it as built here.
		// Example: mass 12, width 2 and height 1 give a diagonal of 1, 4, 5.
		invInertia = inertia.invert();

		updateVertices();
	}

	// -----------------------------------------------------------------------------------
	// Geometry Update Methods
	// -----------------------------------------------------------------------------------

	/**
	 * Rotates the stored corner points about the center by the given angle
	 * and writes the results to the vertices.
	 */
	@Override
	public final void rotateBitmap(double angle) {

		Vector3 center = position;

		// Rotate each corner about the center:
		scratchB.set(vertexBuffer[0], vertexBuffer[1], 0.0);
		// c and s are computed once for all four corners. Each corner starts from the unrotated
		// vertexBuffer, so angle is absolute rather than added to an earlier turn. Example: a
		// corner 1 right of center turned by pi / 2 ends 1 below it on screen.
		double c = Math.cos(angle);
		double s = Math.sin(angle);
		double rotatedX, rotatedY;

		accumulator = scratchB.subtractInto(center, accumulator);
		rotatedX = (accumulator.fx * c) - (accumulator.fy * s);
		rotatedY = (accumulator.fy * c) + (accumulator.fx * s);
		accumulator.fx = rotatedX;
		accumulator.fy = rotatedY;

		scratchB = accumulator.addInto(center, scratchB);

		vertices[0] = (float) scratchB.getX();
		vertices[1] = (float) scratchB.getY();

		scratchB.set(vertexBuffer[2], vertexBuffer[3], 0.0);

		accumulator = scratchB.subtractInto(center, accumulator);
		rotatedX = (accumulator.fx * c) - (accumulator.fy * s);
		rotatedY = (accumulator.fy * c) + (accumulator.fx * s);
		accumulator.fx = rotatedX;
		accumulator.fy = rotatedY;
		scratchB = accumulator.addInto(center, scratchB);

		vertices[2] = (float) scratchB.getX();
		vertices[3] = (float) scratchB.getY();

		scratchB.set(vertexBuffer[4], vertexBuffer[5], 0.0);

		accumulator = scratchB.subtractInto(center, accumulator);
		rotatedX = (accumulator.fx * c) - (accumulator.fy * s);
		rotatedY = (accumulator.fy * c) + (accumulator.fx * s);
		accumulator.fx = rotatedX;
		accumulator.fy = rotatedY;

		scratchB = accumulator.addInto(center, scratchB);

		vertices[4] = (float) scratchB.getX();
		vertices[5] = (float) scratchB.getY();

		scratchB.set(vertexBuffer[6], vertexBuffer[7], 0.0);

		accumulator = scratchB.subtractInto(center, accumulator);
		rotatedX = (accumulator.fx * c) - (accumulator.fy * s);
		rotatedY = (accumulator.fy * c) + (accumulator.fx * s);
		accumulator.fx = rotatedX;
		accumulator.fy = rotatedY;

		scratchB = accumulator.addInto(center, scratchB);

		vertices[6] = (float) scratchB.getX();
		vertices[7] = (float) scratchB.getY();
	}

	/**
	 * Updates values for non-rotation bounding area of this rectangle bound.
	 */
	@Override
	protected final void updateVertices() {
		// Upper left corner:
		vertexBuffer[0] = (float) (position.fx - width / 2);
		// width / 2 and height / 2 are integer divisions, so an odd size loses a pixel. Example:
		// width 5 at fx 10 gives corners at 8 and 12.
		vertexBuffer[1] = (float) (position.fy - height / 2);

		// Upper right corner:
		vertexBuffer[2] = (float) (position.fx + width / 2);
		vertexBuffer[3] = (float) (position.fy - height / 2);

		// Lower right corner:
		vertexBuffer[4] = (float) (position.fx + width / 2);
		vertexBuffer[5] = (float) (position.fy + height / 2);

		// Lower left corner:
		vertexBuffer[6] = (float) (position.fx - width / 2);
		vertexBuffer[7] = (float) (position.fy + height / 2);

		// vertices starts equal to vertexBuffer. rotateBitmap later replaces vertices, while
		// vertexBuffer keeps the unrotated corners.
		vertices[0] = (float) (position.fx - width / 2);
		vertices[1] = (float) (position.fy - height / 2);

		// Upper right corner:
		vertices[2] = (float) (position.fx + width / 2);
		vertices[3] = (float) (position.fy - height / 2);

		// Lower right corner:
		vertices[4] = (float) (position.fx + width / 2);
		vertices[5] = (float) (position.fy + height / 2);

		// Lower left corner:
		vertices[6] = (float) (position.fx - width / 2);
		vertices[7] = (float) (position.fy + height / 2);
	}
}
