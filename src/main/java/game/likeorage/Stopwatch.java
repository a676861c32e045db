/*
 * Fixed-step timer for a game loop. tick adds the real seconds since the last tick or start to
 * remaining. Each advance spends one 0.05-second step from it, and getAlpha gives the leftover as
 * a fraction of a step. For example, a tick 120 ms after start gives 0.12; two advances leave
 * 0.02, so the alpha is 0.4.
 */
package game.likeorage;

import android.os.SystemClock;

public class Stopwatch
{
	boolean running;
	double startTime;
	double delta;
	private double step = 0.05;
	double remaining;
	double accumulated;
	double now;
	double lag;
	
	final double getStep()
	{
		return step;
	}
	
	final boolean isRunning()
	{
		return running;
	}
	
	final void start()
	{
		// A second start while running keeps the original start time and the leftover.
		if( !running )
		{
			startTime = SystemClock.uptimeMillis();
			remaining = 0.0;
			running = true;
		}
	}
	
	final void stop()
	{
		running=false;
	}
	
	final void advance()
	{
		assert(running);
		accumulated  += step;
		remaining += -step;		
	}
	
	final double getAlpha()
	{
		return remaining / step;
	}
	
	final void tick()
	{
		now = SystemClock.uptimeMillis();
		delta = (now - startTime)/1000;
		startTime = now;
				remaining += delta;
	}
	
	public final void resetLag()
	{
		lag = 0;
	}
}
