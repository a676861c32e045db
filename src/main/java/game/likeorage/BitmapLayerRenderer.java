/*
 * Draws each frame by painting the base bitmap at the canvas origin unscaled, then every non-null
 * layer in array order, so later layers appear over earlier ones.
 */
package game.likeorage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class BitmapLayerRenderer implements CanvasRenderer {
	@Override
	public final void onSizeChanged(int width, int height)
	{
		this.width = width ;
		this.height = height ;
	}

	@Override
	public final void drawFrame(Canvas canvas)
	{
		canvas.drawBitmap(bitmap, 0F, 0F, null) ;
		for (int i = 0; i < layers.length; ++ i) {
			Layer curLayer ;
			// Empty slots are skipped, so the array may contain gaps.
			if ((curLayer = layers[i]) != null) {
				curLayer.draw(canvas) ;
			}
		}
	}

	Bitmap bitmap ;
	int width, height ;
	Layer [] layers ;
	Paint paint ;
}
