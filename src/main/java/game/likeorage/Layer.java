package game.likeorage;

import android.graphics.Canvas;

/** Something that is rendered onto the canvas. */
public interface Layer {
	/** Renders the layer onto the specified canvas. */
	abstract public void draw(Canvas canvas) ;
	}
