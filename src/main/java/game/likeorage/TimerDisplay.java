/*
 * Layer that draws the text held in timeBuffer at a fixed point, starting as "0:00". The text's
 * vertical offset is measured once in the constructor from the bounds of the string "0".
 */
package game.likeorage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class TimerDisplay implements Layer 
{
	StringBuffer timeBuffer;
	StringBuffer minuteBuffer;
	StringBuffer minutesText;
	StringBuffer secondsText;
	StringBuffer millisText;
	Paint paint;
	boolean started;
	boolean running;
	boolean paused;
	long startTime;
	long limit;
	int x;
	int y;
	int width;
	int height;
	long elapsed;
	Rect bounds;
	
	public TimerDisplay( int _x, Paint _p )
	{
		timeBuffer = new StringBuffer();
		minuteBuffer = new StringBuffer();
		minutesText = new StringBuffer();
		secondsText = new StringBuffer();
		millisText = new StringBuffer();
		paint = _p;
		started = false;
		startTime = 0;
		limit = 300000;
		x = _x;
		y = 20;
		// width starts equal to the x position.
		width = _x;
		height = 20;
		bounds = new Rect();
		elapsed=0;
		// Bounds are relative to the baseline, so their centre is above it. Subtracting centerY in
		// draw centres the text vertically on y.
		paint.getTextBounds(String.valueOf(elapsed),0,String.valueOf(elapsed).length(),bounds);
		timeBuffer =  new StringBuffer("0:00");
	}
	
	/**
	 * timeBuffer is left alone, so draw keeps showing the last text after a reset.
	 */
	public final void reset()
	{
		paused = false;
		running = false;
		startTime = 0;
	}
	
	@Override
	public final void draw( Canvas c )
	{
		if( timeBuffer != null)
		{
			c.drawText(timeBuffer.toString(), x, y-(bounds.centerY()), paint);
		}
	}
}
