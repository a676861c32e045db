/*
 * SurfaceView that forwards surface, focus, touch and lifecycle events to a RenderThread drawing
 * on this view's own holder. The holder callback is registered at construction, but the thread
 * exists only after setRenderer runs. Each surface callback and control method dereferences the
 * thread, so setRenderer must be called before any of them.
 */
package game.likeorage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder holder;
	private RenderThread renderThread; 
	
	
	public GameSurfaceView(Context context) {
		super(context);
		initHolder();
	}

	public GameSurfaceView(Context context, AttributeSet attrs) {
		super(context,attrs);
		initHolder();
	}
	
	boolean sizeChanged = true;
  
	/**
	 * Both constructors end here so the view receives its own surfaceCreated, surfaceChanged and
	 * surfaceDestroyed callbacks.
	 */
	private void initHolder()
	{
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
	}
	
	
	public final void pauseRendering()
	{
		renderThread.pauseRendering();
	}

	public final void resumeRendering()
	{
		renderThread.resumeRendering();
	}
	
	public final void stopRendering()
	{
		renderThread.clearTask();
	}
	
	protected final void destroyRendering()
	{
		renderThread.shutdown();
	}
	
	@Override
	protected void onDetachedFromWindow() {
	   super.onDetachedFromWindow();
	   renderThread.shutdown();
	}

	
	/**
	 * The event's contents are ignored; the touch counts as handled only while
	 * LevelController.canAnimate() is true.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		
		Runnable r = renderThread.pendingTask;
		return LevelController.canAnimate();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    renderThread.setVisible(hasFocus);
	}

	public void setEvent(Runnable event)
	{
		renderThread.setTask(event);
	}
	
	/**
	 * Builds and starts a new thread on every call; Main calls it once in onCreate, before the
	 * surface is created.
	 */
	public void setRenderer(CanvasRenderer renderer)
	{
		renderThread = new RenderThread(this, holder, renderer);
        renderThread.start();
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		renderThread.setSize(width, height);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		renderThread.requestDraw();
	
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		renderThread.pauseDrawing();
	}
	
	
	
	
}
