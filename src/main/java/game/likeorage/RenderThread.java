/*
 * Drives drawing on a surface at most about sixty times a second. On each due frame run executes
 * any pending task, waits on its own monitor while paused, hidden, not asked to draw or marked
 * dirty, then passes size changes to the renderer and draws one frame through the surface holder.
 * Other threads change that state only through the synchronized setters, and those that can end a
 * wait call notify. shutdown sets the stop flag, wakes the loop and joins it, so the caller blocks
 * until the thread ends.
 */
package game.likeorage;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.SurfaceHolder;

final class RenderThread extends Thread {
	private boolean stopped = false;
	private boolean paused;
	private boolean visible;
	private boolean drawRequested;
	private boolean drawDirty;
	final GameSurfaceView surfaceView;
	private long lastFrameTime;
	Runnable pendingTask;
    private int width = 0;
    private int height = 0;
	private SurfaceHolder holder;
	private CanvasRenderer renderer;
    
    /**
     * Waiting is never chosen once stopped is set, so shutdown always gets the loop out of wait.
     */
    private boolean shouldWait() {
        return (paused || !visible
                || !drawRequested || drawDirty) && !stopped;
    }

	public final void run() {
        lastFrameTime = SystemClock.uptimeMillis();

        while (!stopped) {
            long currentTime = SystemClock.uptimeMillis();
            long elapsed = currentTime - lastFrameTime;
            boolean sizeChanged = false;
            int passWidth = 0;
            int passHeight = 0;
            
            // 1000/60 is integer division, 16, so a frame is due once more than 16 ms have passed;
            // until then the loop spins without sleeping.
            if (elapsed > 1000 / 60) {
                lastFrameTime = currentTime;
                
                synchronized (this) {
                    // The pending task stays set and runs again on every due frame until clearTask
                    // removes it.
                    if (pendingTask != null) {
                    	pendingTask.run();
                    }

                    if (shouldWait()) {
                    	
                        // The condition is rechecked after each wake, since notify is also sent
                        // for changes that still forbid drawing, such as pauseDrawing.
                        while (shouldWait()) {
                            try {
                                wait();
                            } catch (InterruptedException e) {
                            }
                        }
                        
                    }

                    if (stopped) {
                        return;
                    }
                    
                    // surfaceView.sizeChanged is the size-changed flag set by setSize. It is
                    // read and cleared under the lock, so a resize during a draw is picked up next
                    // frame.
                    sizeChanged = surfaceView.sizeChanged;
                    passWidth = width;
                    passHeight = height;
                    surfaceView.sizeChanged = false;
                }
    
                // The renderer is called outside the lock so setters on other threads are not
                // blocked while it draws.
                if (sizeChanged) {
                    renderer.onSizeChanged(passWidth, passHeight);
                }
                
                if (passWidth > 0 && passHeight > 0) {
                	// lockCanvas can return null when the surface is not ready, in which case the
                	// frame is skipped.
                	Canvas c = holder.lockCanvas();
	                if (c != null) {
	                	renderer.drawFrame(c);
				
	                	holder.unlockCanvasAndPost(c);
	                }
                }
            }
        }
    }

    public final void requestDraw() {
        synchronized (this) {
            drawRequested = true;
            drawDirty = false;
            notify();
        }
    }

    public final void setSize(int w, int h) {
        synchronized (this) {
            width = w;
            height = h;
            surfaceView.sizeChanged = true;
        }
    }

    public final void setTask(Runnable r) {
        synchronized (this) {
            pendingTask = r;
        }
    }
    
    public final void clearTask() {
        synchronized (this) {
            pendingTask = null;
        }
    }

    public final void setVisible(boolean v) {
        synchronized (this) {
            visible = v;
            if (visible) {
            	notify();
            }
        }
    }
    
    public final void pauseDrawing() {
        synchronized (this) {
            drawRequested = false;
            notify();
        }
    }

    public final void pauseRendering() {
        synchronized (this) {
            paused = true;
        }
    }

    public final void resumeRendering() {
        synchronized (this) {
            paused = false;
            notify();
        }
    }

    public final void shutdown() {
        synchronized (this) {
            stopped = true;
            notify();
        }
        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
    
    RenderThread(GameSurfaceView view, SurfaceHolder h, CanvasRenderer r) {
        super();
    	surfaceView = view;
        renderer = r;
        holder = h;
        setName("CanvasThread");
    }
}
