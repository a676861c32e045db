package game.likeorage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Represents a box that can move back and forth between two bounds
 * and shows a part of a background bitmap inside its border.
 */
public final class OscillatingBody extends RotatingBox {
	// -----------------------------------------------------------------------------------
	// Fields
	// -----------------------------------------------------------------------------------

	/** Paint parameters for object.*/
	Paint normalPaint, activePaint, shadowPaint, fillPaint, borderPaint;

	/** Background reference. */
	Bitmap background;

	Canvas canvas;
	Bitmap cachedBitmap;
	boolean flipped;
	Bitmap[] frames = new Bitmap[1];
	boolean oscillating, oscillateX, oscillateY;
	Vector2 lowerBound = new Vector2(), upperBound = new Vector2();

	/** Direction of travel while {@code oscillateX} is set. */
	int dirX;

	/** Direction of travel while {@code oscillateY} is set. */
	int dirY;

	// -----------------------------------------------------------------------------------
	// Constructors
	// -----------------------------------------------------------------------------------

	/**
	 * Default constructor.
	 */
	public OscillatingBody() {
	}

	/**
	 * Constructs a default {@link PhysicsBody} with specified position and
	 * width/height.
	 *
	 * Sets fill and border colors and instantiates bitmap canvas for drawing.
	 *
	 * @param position
	 *            initial position vector
	 * @param defaultWidth
	 *            initial width
	 * @param defaultHeight
	 *            initial height
	 * @param bg
	 *            background bitmap shown inside the box
	 */
	public OscillatingBody(Vector3 position, int defaultWidth, int defaultHeight, Bitmap bg) {
		super(position, defaultWidth, defaultHeight);

		// Both directions start at -1, so an enabled axis moves toward smaller coordinates until a
		// bound turns it.
		dirX = -1;
		dirY = -1;

		shapeType = BoundingType.BOUNDING_BOX2D;

		normalPaint = new Paint();
		normalPaint.setARGB(255, 0, 155, 255);
		activePaint = new Paint();
		activePaint.setARGB(255, 218, 39, 37);
		activePaint.setShadowLayer(5.0f, 0.0f, 0.0f, Color.RED);
		shadowPaint = new Paint();
		shadowPaint.setARGB(255, 255, 255, 255);
		shadowPaint.setShadowLayer(5.0f, 0.0f, 0.0f, Color.WHITE);
		fillPaint = normalPaint;
		borderPaint = shadowPaint;

		// Snaps the double position to its rounded value so that both agree on whole pixels.
		this.position.assign(position);
		this.position.fx = this.position.rx;
		this.position.fy = this.position.ry;

		frameIndex = 0;

		mass = 500f;

		force = new Vector3();
		torque = new Vector3();

		width = defaultWidth;
		height = defaultHeight;

		if (frames[0] != null) {
			frames[0].recycle();
			frames[0] = null;
		}

		// The bitmap has a 5 px margin on every side. Example: width 40 gives a 50 px bitmap, a
		// border rect from 5 to 45 and a fill rect from 7 to 43, leaving a 2 px border.
		frames[0] = Bitmap.createBitmap(width + 10, height + 10, Bitmap.Config.ARGB_8888);

		canvas = new Canvas(frames[0]);

		canvas.drawRect(5, 5, width + 5, height + 5, borderPaint);
		canvas.drawRect(7, 7, width - 2 + 5, height - 2 + 5, fillPaint);

		bitmaps = frames;
		snapshot = new ShapeSnapshot(this);

		syncPosition();

		this.background = bg;

		updateBounds();
		syncPosition();
	}

	// -----------------------------------------------------------------------------------
	// Collision Callbacks
	// -----------------------------------------------------------------------------------

	/**
	 * Marks the box as flipped and redraws it with the active border.
	 */
	@Override
	public final void makeDeadly() {
		fillPaint = normalPaint;
		flipped = true;
		borderPaint = activePaint;

		canvas.setBitmap(bitmaps[0]);
		canvas.drawRect(5, 5, width + 5, height + 5, borderPaint);
		canvas.drawRect(7, 7, width - 2 + 5, height - 2 + 5, fillPaint);

		// cachedBitmap is created only in setFlipped, so that method must have run before this
		// one.
		canvas.drawBitmap(cachedBitmap, 7, 7, null);
	}

	@Override
	public final void oscillate() {

		// Move back and forth between the bounds on each enabled axis.
		if (oscillating) {
			if (oscillateX) {
				// oscillateX moves the y coordinate and compares ry against the bounds; oscillateY
				// below does the same for x. The bounds may be given in either order. Direction
				// changes only at or past a bound, and between the bounds the last direction is
				// kept.
				if (lowerBound.ry > upperBound.ry) {
					if (position.ry >= lowerBound.ry) {
						dirX = -1;
					}
					else if (position.ry <= upperBound.ry) {
						dirX = 1;
					}
				}
				else {
					if (position.ry <= lowerBound.ry) {
						dirX = 1;
					}
					else if (position.ry >= upperBound.ry) {
						dirX = -1;
					}
				}
				position.fy += speed * dirX;
			}
			if (oscillateY) {
				if (lowerBound.rx > upperBound.rx) {
					if (position.rx >= lowerBound.rx) {
						dirY = -1;
					}
					else if (position.rx <= upperBound.rx) {
						dirY = 1;
					}
				}
				else {
					if (position.rx <= lowerBound.rx) {
						dirY = 1;
					}
					else if (position.rx >= upperBound.rx) {
						dirY = -1;
					}
				}
				position.fx += speed * dirY;
			}
			setPosition(position.fx, position.fy);
		}
	}

	public final void setFlipped(boolean flipped) {
		fillPaint = normalPaint;
		this.flipped = flipped;
		if (flipped) {
			borderPaint = activePaint;
		}
		else {
			borderPaint = shadowPaint;
		}

		canvas.setBitmap(bitmaps[0]);
		canvas.drawRect(5, 5, width + 5, height + 5, borderPaint);
		canvas.drawRect(7, 7, width - 2 + 5, height - 2 + 5, fillPaint);


		// The image area is 4 px smaller than the box, so when drawn at 7 it ends at width + 3,
		// the fill rect's edge.
		int paintWidth = width - 4;
		int paintHeight = height - 4;
		cachedBitmap = Bitmap.createBitmap(paintWidth, paintHeight, Bitmap.Config.ARGB_8888);

		int imageX = (int) position.rx, imageY = (int) position.ry;

		// This is the top-left of the sampled area, shifted by the 5 px margin. Example: rx 100
		// with paintWidth 36 gives 100 - 18 + 5 = 87.
		imageX -= (paintWidth / 2);
		imageY -= (paintHeight / 2);
		imageX += 5;
		imageY += 5;

		// An origin left of the background or past its edge is replaced by one centered on the
		// background.
		if (imageX < 0) {
			imageX = (background.getWidth() / 2) - (paintWidth / 2);
		}

		if (imageX > background.getWidth()) {
			imageX = (background.getWidth() / 2) - (paintWidth / 2);
		}

		if (imageY < 0) {
			imageY = (background.getHeight() / 2) - (paintHeight / 2);
		}

		if (imageY > background.getHeight()) {
			imageY = (background.getHeight() / 2) - (paintHeight / 2);
		}

		int pixColor;

		for (int i = 0; i < paintWidth; i++) {
			for (int j = 0; j < paintHeight; j++) {
				// Pixels that still fall outside the background take the color of its center
				// pixel.
				if (imageX + i < 0 || imageX + i >= background.getWidth()
						|| imageY + j < 0 || imageY + j >= background.getHeight()) {
					pixColor
							= background.getPixel((background.getWidth() / 2), (background.getHeight() / 2));
				}
				else {
					pixColor = background.getPixel(imageX + i, imageY + j);
				}

				cachedBitmap.setPixel(i, j, pixColor);
			}
		}
		canvas.drawBitmap(cachedBitmap, 7, 7, null);
	}

	// -----------------------------------------------------------------------------------
	// State Update Methods
	// -----------------------------------------------------------------------------------

	/**
	 * Toggles oscillation on and off.
	 */
	public final void toggleOscillation() {
		if (oscillating == false) {
			oscillating = true;
		}
		else {
			oscillating = false;
		}
	}

	/**
	 * Sets lower bound in X-axis.
	 */
	public final void setLowerBoundX(int breakpoint) {
		// The breakpoint goes into y, matching oscillateX, which moves along y.
		lowerBound.set(position.rx, breakpoint);
	}

	/**
	 * Refreshes the bounding vertices.
	 */
	@Override
	protected final void onUpdate() {
		updateBounds();
	}

	/**
	 * Sets upper bound in X-axis.
	 */
	public final void setUpperBoundX(int breakpoint) {
		upperBound.set(position.rx, breakpoint);
	}

	public final void releaseBitmaps() {
		if (frames != null && frames[frameIndex] != null) {
			frames[frameIndex].recycle();
		}
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
		}
	}

	/**
	 * Sets lower bound in Y-axis.
	 */
	public final void setLowerBoundY(int breakpoint) {
		// The breakpoint goes into x, matching oscillateY, which moves along x.
		lowerBound.set(breakpoint, position.ry);
	}

	/**
	 * Sets upper bound in Y-axis.
	 */
	public final void setUpperBoundY(int breakpoint) {
		upperBound.set(breakpoint, position.ry);
	}

	/**
	 * Places the bounding vertices around the center, offset by the border.
	 */
	@Override
	protected final void updateBounds() {
		// Corners are shifted by the same 5 px margin as the bitmap, and width / 2 is integer
		// division.
		vertices[0] = position.rx - (width / 2) + 5;
		vertices[1] = position.ry - (height / 2) + 5;
		vertices[2] = position.rx + (width / 2) + 5;
		vertices[3] = position.ry - (height / 2) + 5;
		vertices[4] = position.rx + (width / 2) + 5;
		vertices[5] = position.ry + (height / 2) + 5;
		vertices[6] = position.rx - (width / 2) + 5;
		vertices[7] = position.ry + (height / 2) + 5;
	}
}
