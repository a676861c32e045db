/*
 * Draws a circle of radius toIndex into the bitmap at frameIndex and fills its inside with the
 * part of source around position. setFrame needs frames, canvas, paint and source set first, since
 * it reads them all. It then makes frames the drawn bitmaps and refreshes position and bounds.
 * drawSprite centers the result on position, and update advances rotation only while isMirrored
 * holds.
 */
package game.likeorage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Represents a 2D, rotating circle
 * as a textured sprite and implements
 * functions specific to rendering and manipulating sprite bitmaps.
 */
public final class CircleBody extends RotatingSprite {
	Paint paint;
	Bitmap[] frames;
	Bitmap source;
	boolean invisible;
	Canvas canvas;
	double radius;

	@Override
	public final void setFrame(int toIndex) {
		size = toIndex;
		radius = toIndex;

		if (frames[frameIndex] != null) {
			frames[frameIndex].recycle();
			frames[frameIndex] = null;
		}
		// Side is 2 × round(radius) + 10, so radius 20 gives a 50×50 bitmap with a 5-pixel margin
		// on each side.
		frames[frameIndex] = Bitmap.createBitmap((int) Math.round(this.radius) * 2 + 10, (int) Math.round(this.radius) * 2 + 10, Bitmap.Config.ARGB_8888);
		width = ((int) radius) * 2;
		height = ((int) radius) * 2;
		canvas.setBitmap(frames[frameIndex]);
		canvas.drawCircle(Math.round(this.radius) + 5, Math.round(this.radius) + 5, toIndex, paint);
		Bitmap cropped = Bitmap.createBitmap(width - 4, height - 4, Bitmap.Config.ARGB_8888);

		int startX, startY;
		// The window is centered on position and clamped at zero; its far edges are clamped per
		// pixel in the loop.
		startX = (int) position.rx - (width - 4) / 2;
		if (startX < 0) {
			startX = 0;
		}

		startY = (int) position.ry - (height - 4) / 2;
		if (startY < 0) {
			startY = 0;
		}

		// Copy the part of the source that lies inside the circle.
		for (int cy = 0; cy < (width - 4); cy++) {
			for (int cx = 0; cx < (height - 4); cx++) {
				// With radius 20 the crop is 36×36 and centered at 18, so a pixel is kept within
				// distance 18 of it.
				if (Math.sqrt((cy - (width - 4) / 2) * (cy - (width - 4) / 2)
								+ (cx - (height - 4) / 2) * (cx - (height - 4) / 2)) <= size - 2) {
					int pixelX = Math.min(startX + cy, source.getWidth() - 1);
					if (startY + cx < source.getHeight()) {
						cropped.setPixel(cy, cx, source.getPixel(pixelX, startY + cx));
					}
					else {
						cropped.setPixel(cy, cx, source.getPixel(pixelX, source.getHeight() - 1));
					}
				}
			}
		}
		canvas.drawBitmap(cropped, 7, 7, null);
		cropped.recycle();

		bitmaps = frames;
		syncPosition();
		updateBounds();
	}

	@Override
	public final void drawSprite(Canvas c) {
		if (!invisible) {
			// The -5 offsets undo the bitmap margin so that the circle centers on position.
			c.drawBitmap(bitmaps[frameIndex], position.rx - width / 2 - 5, position.ry - height / 2 - 5, null);

		}
	}

	@Override
	public final boolean update() {
		if (isMirrored()) {
			advanceAngle();
			applyRotation();
		}
		updateBounds();
		return true;
	}
}
