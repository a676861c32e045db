/*
 * Bubble sprite that records whether it has been flagged and plays its sound when flagged. It
 * draws the bitmap at frameIndex centred on the rounded position.
 */
package game.likeorage;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class FlagSprite extends BubbleSprite 
{
	boolean flagged;
	
	public FlagSprite()
	{
		super();
	}
	
	public FlagSprite(Vector3 _position, Bitmap[] _frames)
	{
		super(_position, _frames);
	}
	
	@Override
	public final void setFrame(int f)
	{
		// Only frame is stored. drawSprite reads frameIndex, so this call alone does not change
		// the picture drawn here.
		frame = f;
	}
	
	@Override
	public final void drawSprite(Canvas canvas)
	{
		canvas.drawBitmap(bitmaps[frameIndex], position.rx - width / 2, position.ry - height / 2, null);
	}

	public final boolean isFlagged()
	{
		return flagged;
	}

	/**
	 * Marks the sprite and plays its sound. The check below always passes.
	 */
	public final void flag()
	{
		flagged=true;
		if(flagged == true)
		{
			this.playSound();
		}
	}
}
