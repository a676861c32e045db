package game.likeorage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.WindowManager;

/**
 * A body that is steered by input and pulled toward other bodies.
 */
public final class Ship extends BubbleSprite {
	/**
	 * Inputs with magnitude up to 0.2 are zeroed, and larger ones pass unchanged, not rescaled.
	 * Example: 0.15 gives 0, and 0.25 gives 0.25.
	 */
	private static float deadZone = 0.2f;
	private static float forceScale = 8.700001f;
	boolean fading, resetPending, stopped;
	Vector3 inputForce = new Vector3();
	Vector3 dragForce = new Vector3(0L, 0L);
	Vector3 displacement = new Vector3(0L, 0L);
	Vector3 acceleration = new Vector3();
	Vector3 step = new Vector3();
	Vector3 attractionForce = new Vector3(0.0, 0.0);
	Vector3 scratch = new Vector3(0.0, 0.0);
	int offsetX = 0, offsetY = 0, startX, startY;
	int[] pixelBuffer;
	private double screenScale = 0.0;

	public Ship() {

	}

	public Ship(Vector3 pos, Context context, Bitmap[] sprites) {
		super(pos, sprites, (byte) 0);

		startX = (int) pos.rx;
		startY = (int) pos.ry;
		screenScale = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getHeight() / LevelController.refHeight;
		// A mutable copy, so the fade in update can set pixels without changing sprites[0].
		bitmaps[0] = sprites[0].copy(Bitmap.Config.ARGB_8888, true);

		// At reset, setPixels writes this buffer over the whole sprite, so it needs width * height
		// entries.
		pixelBuffer = new int[width * height];
		bitmaps[0].getPixels(pixelBuffer, 0, width, 0, 0, width, height);
	}

	@Override
	public final void step(double dT) {
		super.step(dT);

		// Apply drag while the ship is moving.
		if (linearVelocity.length() > 0.1) {
			// Drag is -0.012 times momentum, divided by mass, scaled by dT and added to
			// linearVelocity. With mass within epsilon of zero, divideInto leaves acceleration as
			// it was.
			dragForce.copyFrom(momentum);
			dragForce.scaleInPlace(-0.012000000104308128);
			acceleration = dragForce.divideInto(mass, acceleration);
			step = acceleration.scaleInto(dT, step);
			linearVelocity = linearVelocity.addInto(step, linearVelocity);
		}
	}

	/**
	 * Applies deflection from input to ship.
	 *
	 * @param xDeflection
	 *            x-axis force ratio from input
	 * @param yDeflection
	 *            y-axis force ratio from input
	 */
	public final void applyInput(float xDeflection, float yDeflection) {

		// Clamp force with dead zone
		float xTrimmed = Math.abs(xDeflection) <= deadZone ? 0f : xDeflection;
		float yTrimmed = Math.abs(yDeflection) <= deadZone ? 0f : yDeflection;
		// Don't touch z axis, will be 0 anyway
		inputForce.set(xTrimmed, yTrimmed, 0.0);

		// Scale by mass and screen size, then add to the accumulated force.
		inputForce.scaleInPlace(mass);
		// Example: x of 0.5, mass 10 and screenScale 1 give 0.5 * 10 * 8.7 = 43.5.
		inputForce.scaleInPlace(screenScale * forceScale);
		externalForce.addInPlace(inputForce);
	}

	@Override
	public final void setFrame(int toIndex) {
		size = toIndex;
	}

	@Override
	public final void drawSprite(Canvas c) {
		c.drawBitmap(bitmaps[frameIndex], position.rx - width / 2, position.ry - height / 2, null);
	}

	public final boolean isFading() {
		return fading;
	}

	public final void applyAttraction(PhysicsBody[] bodies) {
		// externalForce is rebuilt from zero on each call, and every non-null entry must be a
		// BubbleSprite for the cast below.
		externalForce.reset();
		BubbleSprite body;
		float D, F;			// Distance and force scalar
		Vector3 attraction = scratch;

		for (int i = 0; i < bodies.length; i++) {
			body = (BubbleSprite) bodies[i];
			if (body == null || body.hidden) {
				continue;
			}

			if (body.mass <= 0.0001f) {
				continue;
			}
			// F = (m * M) / r sq, scaled to the screen
			body.position.subtractInto(position, attraction);

			D = (float) attraction.length();
			F = (float) ((mass * body.mass) / (D * D) * (screenScale * forceScale));

			// Scale the unit direction by the force magnitude:
			attraction.normalize().scaledCopy(F, attractionForce);
			// Clamp each component of the force:
			double scale = 5000;
			// Only fx and fy are clamped, each to plus or minus 5000 * screenScale.
			scale *= screenScale;
			if (attractionForce.fx > scale) {
				attractionForce.fx = scale;
			}
			if (attractionForce.fx < -scale) {
				attractionForce.fx = -scale;
			}
			if (attractionForce.fy > scale) {
				attractionForce.fy = scale;
			}
			if (attractionForce.fy < -scale) {
				attractionForce.fy = -scale;
			}
			externalForce.addInPlace(attractionForce);
		}
	}

	@Override
	protected final void onUpdate() {

	}

	@Override
	public final boolean update() {
		if (fading) {
			boolean needsReset = true;
			int overallAlpha, alpha, red, green, blue, widthPos = 0;
			int heightPos;

			while (widthPos < width) {

				heightPos = 0;
				while (heightPos < height) {
					// Lower each visible pixel's alpha by 5.
					overallAlpha = bitmaps[0].getPixel(widthPos, heightPos);
					alpha = Color.alpha(overallAlpha);
					red = Color.red(overallAlpha);
					green = Color.green(overallAlpha);
					blue = Color.blue(overallAlpha);

					// Pixels at alpha 5 or below are left alone, and needsReset stays true only
					// when a full pass changes nothing. From alpha 255, reaching 5 takes 50
					// passes, and the 51st pass triggers the reset.
					if (alpha > 5) {
						alpha = alpha - 5;
						overallAlpha = Color.argb(alpha, red, green, blue);
						bitmaps[0].setPixel(widthPos, heightPos, overallAlpha);
						needsReset = false;
					}
					heightPos++;
				}

				widthPos++;
			}

			if (needsReset) {
				// Reset player position
				resetPending = true;
			}

			// Restores the sprite from pixelBuffer, and returns false on this frame only.
			if (resetPending) {
				position.rx = 20;
				position.ry = 20;
				setPosition(position.rx, position.ry);
				bitmaps[0].setPixels(pixelBuffer, 0, width, 0, 0, width, height);
				stopped = false;
				fading = false;
				resetPending = false;
				return false;
			}
		}
		return true;
	}

	public final void startFade() {
		fading = true;
	}

	public final boolean isStopped() {
		return stopped;
	}

	/**
	 * Builds the sphere inertia once setSize has given the radius.
	 */
	public final void prepare() {
		updateInertia();
	}
}
