package game.likeorage;

import android.graphics.Canvas;

/**
 * RenderThread calls both methods on its own thread. After each resize, onSizeChanged comes before
 * the next drawFrame.
 */
public interface CanvasRenderer {
    /**
     * Called when the surface size has changed. After this is called,
     * {@link #drawFrame(Canvas)} will be called to draw frames at the new
     * size.<br/><br/>
     * This method is called on the rendering thread.
     *
     * @param width The new surface width.
     * @param height The new surface height.
     */
    void onSizeChanged(int width, int height);

    /**
     * Draw the next frame.<br/><br/>
     * This method is called on the rendering thread.
     *
     * @param canvas The canvas to draw on.
     */
    void drawFrame(Canvas canvas);
}
