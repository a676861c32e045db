/*
 * Builds a heavy (mass 1000) rectangular body the size of the given area, centred at half its
 * width and height, and draws it as a white outline. Its vertices are set once in the constructor
 * and never refreshed, since onUpdate does nothing. The body starts inactive, so isAwake reports
 * false.
 */
package game.likeorage;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class BoundingBox extends PhysicsBody 
{
	Paint paint;

	@Override
	public final void drawSprite(Canvas canvas) 
	{
		// drawLines reads four floats per segment, so the eight vertices give two sides: 0,1 to
		// 2,3 and 4,5 to 6,7. The next two calls draw the remaining two sides.
		canvas.drawLines(vertices,paint);
        canvas.drawLine(vertices[0], vertices[1], vertices[6], vertices[7], paint);
        canvas.drawLine(vertices[2], vertices[3], vertices[4], vertices[5], paint);
	}
	
	@Override
	protected final void onUpdate() 
	{
	}
	
	public BoundingBox(int _width,int _height)
	{
		super(new Vector3(_width/2,_height/2),1000F);
		shapeType = BoundingType.BOUNDING_BOX2D;
		paint = new Paint();
		vertices = new float[4*2];
		paint.setColor(Color.WHITE);
		width = _width;
		height = _height;
		
		// The rounded and double coordinates are both set to the centre, e.g. 480 by 800 gives
		// (240, 400).
		position.rx=width/2;
		position.ry=height/2;
		position.fx = position.rx;
		position.fy = position.ry;
		
		vertices[0] = 0;
		vertices[1] = 0;
		vertices[2] = width-1;
		vertices[3] = 1;
		vertices[4] = width-1;
		vertices[5] = height-1;
		vertices[6] = 1;
		vertices[7] = height-1;
		
		Segment s = new Segment( new Vector3(0.0,0.0), new Vector3(0.0,0.0) );
		impulsePair.getAnchor().fx = s.getStart().fx;
		impulsePair.getAnchor().fy = s.getStart().fy;
		impulsePair.getAnchor().z = s.getStart().z;
		impulsePair.getAnchor().zRounded = s.getStart().zRounded;
		impulsePair.getAnchor().rx = s.getStart().rx;
		impulsePair.getAnchor().ry = s.getStart().ry;
		impulsePair.setEnd( s.getEnd() );
		s.setEnd(new Vector3(0L,0L));
		
		markFinished();
		// Box inertia is mass/12 times the squared side lengths. For example, mass 1000 with a
		// height of 6 gives 1000/12*36 = 3000 on the first diagonal entry.
		inertia = new Matrix3(mass*(1.0/12.0f)*height*height, 0, 0, 
				0, mass*(1.0/12.0f)*width*width, 0, 
				0, 0, mass*(1.0/12.0f)*(height*height + width*width));
		awake = true;
		active = false;
		blendFactor = 0.0;
		// The inverse is taken only after the box inertia above is in place, so it matches this
		// shape rather than the default matrix.
		invInertia = inertia.invert();
		inverseMass = 1.0 / mass;
		damping = 1.0f;
	}
}
