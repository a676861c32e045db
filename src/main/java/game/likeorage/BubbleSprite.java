package game.likeorage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Sphere Sprite 
 *
 */
public class BubbleSprite extends PhysicsBody {

	Bitmap[] frames;                     // Animation Frames, One per Radius
	Paint fillPaint=new Paint(); // Current Fill
	Bitmap[] frameBuffer=new Bitmap[1]; // Current Frame Buffer
	boolean selected=false;              // If Selected, current Fill is Blue, else Clear
	boolean hidden=false;                // Hide / Show Sprite
	boolean animating=false;             // Animate Radius Frames
	int     animDirection=0;
	long timeStamp=0;
	long frameTime=0;
	Paint selectedFill;               //  Selected Sprite Fill Color
	Paint redFill;               // Red Fill Color
	Paint selectedGlow;          // Selected Sprite Glow Color
	Paint glow;                  // Default Sprite Glow Color
	Paint activePaint;			 // Inner Fill Paint
	Paint currentPaint;			 // Current Paint (TouchOn, Touch Off) Color Set by Selected
	Canvas drawCanvas;
	Bitmap  source;
	double radius;

	public BubbleSprite(){
		super();
	}
	
	// Size, Radius, Bitmap Source
	public BubbleSprite (Vector3 sz, int radius, Bitmap src){
		super(sz, radius);
		initPaints();
		this.selectedFill=new Paint();
		this.selectedFill.setARGB(155, 0, 155, 255);
		this.redFill=new Paint();
		this.redFill.setARGB(255, 218, 39, 37);
		this.selectedGlow=new Paint();
        this.selectedGlow.setARGB(255, 218, 39, 37);
    	this.selectedGlow.setShadowLayer(5f, 0.0f, 0.0f, 0xffff0000);

		this.glow=new Paint();
		this.glow.setARGB(155, 255, 255, 255);
    	this.glow.setShadowLayer(5f, 0.0f, 0.0f, 0xffffffff);
    	this.activePaint=selectedFill;
    	this.currentPaint=glow;
		    	
    	// Set Frame Index 
        this.frameIndex=0;
    	// Init Draw Canvas
		drawCanvas= new Canvas();

		this.radius=30;
		if (frameBuffer[0] != null)
		{
			frameBuffer[0]=null;
			frameBuffer[0].recycle();
		}
		// The frame is fixed at 60x60 pixels, twice the hard-coded radius of 30 set just above.
		// The radius argument only goes to the base constructor.
		frameBuffer[0]= Bitmap.createBitmap(Math.round(30f)*2,  Math.round(2*30f), Bitmap.Config.ARGB_8888);           // Create Frame1
		bitmaps=frameBuffer;
		
		// Width and height are read back from the buffer, so the drawn size is 60x60 whatever
		// radius was passed.
		width =frameBuffer[frameIndex].getWidth();                   // ReSet Drawn Sprite Dimensions, Inadjusted Image
		height=frameBuffer[frameIndex].getHeight();

		// Re-Position, Set Source Image
		syncPosition();
		this.source=src;
	}

	// Construct Sphere Body from Bitmap Array
	public BubbleSprite(Vector3 size, Bitmap[] snapshot){		
		super(size, snapshot, (byte) 0);
		initPaints();
	}


	// Construct Sphere Body from Bitmap Array
	public BubbleSprite(Vector3 size, Bitmap[] snapshot, byte sn){		
		super(size, snapshot);
		initPaints();
	}
	
	private Bitmap renderFrame(int radius){
		
		Bitmap  frame=null;                                                           // Bitmap Buffer
		this.currentRadius=radius;
		this.width=(int) this.radius*2;
		this.height=(int)this.radius*2;
		// The canvas is 10 pixels wider than the diameter, leaving a 5-pixel border on each side
		// for the glow shadow; radius 30 gives a 70x70 frame.
		int canvasSize=(int) Math.round(this.radius)*2+10;   // Fill + Glow
		// Create Internal Graphics Device for Drawing
		frame= Bitmap.createBitmap(canvasSize, canvasSize, Bitmap.Config.ARGB_8888);// Create Frame
		drawCanvas.setBitmap(frame);

		// Draw Glow
		drawCanvas.drawCircle(Math.round(this.radius)+5, Math.round(this.radius)+5,radius,currentPaint);     // Draw Glow, Offset by Canvas Border
		// Draw Fill
		// The fill sample is 4 pixels smaller than the sprite box, e.g. 56x56 for radius 30.
		final int xdim = this.width-4;
		final int ydim = this.height-4;
		Bitmap temp = Bitmap.createBitmap(xdim,ydim, Bitmap.Config.ARGB_8888);
		// The sample origin is the sprite position minus half the fill size, so the fill copies
		// the source region under the bubble.
		final int screen_x= (int)this.position.rx - xdim/2;
		int       screen_y= (int)this.position.ry - ydim/2;
		// Boundary Adjust
		if (screen_y < 0){
			// Clamped so sampling never starts above the source's top row.
			screen_y = 0;
		}
		// Boundary Adjust
		int screen_xt;
		if (screen_x < 0){
			// Clamped so sampling never starts left of the source's first column.
			screen_xt=0;
		}
		else screen_xt=screen_x;
		// Sample Source
		
		for(int x=0; x < xdim; x++ ){
			for(int y=0; y < ydim; y++ ){
				double distance=Math.sqrt((x-xdim/2)*(x-xdim/2)+(y-ydim/2)*(y-ydim/2));
				// Only pixels within currentRadius-2 of the sample center are copied; the rest
				// stay transparent, giving a disc.
				if ( distance <= this.currentRadius-2){
					int xs = screen_xt+x;
					int ys = screen_y+y;
					
					// Adjust Final Screen Y
					if (ys >= this.source.getHeight()-1){
						// Rows past the bottom repeat the last source row.
						ys = this.source.getHeight()-1;
					}
					// Columns past the right edge repeat the last source column.
					if (xs >= this.source.getWidth()-1){
						xs = this.source.getWidth()-1;
					}

					temp.setPixel(x, y, this.source.getPixel(xs, ys));
				}
			}
		}
		// 7 is the 5-pixel glow border plus the 2-pixel inset of the fill, which centers the fill
		// inside the glow.
		drawCanvas.drawBitmap(temp, 7, 7, null);     // Offset (7,7)
		// The temporary bitmap is only needed until drawn into the frame; recycling frees its
		// pixels now.
		temp.recycle();

		return frame;     // Return Bitmap
	}
	
	// Initialize Paints
	private void initPaints(){
        this.shapeType=BoundingType.BOUNDING_SPHERE;

        // Create Fill
        fillPaint.setColor(0xff00ffff);
        // Update Inertia
        this.updateInertia();
	}
	
	// Re-Size Ball and Draw Border
	@Override
	public void setFrame(int radius){
		this.currentRadius=radius;
		this.radius=radius;
		// Remove Frame
		if (frameBuffer[frameIndex] != null)
		{
			// An own old frame is recycled before it is replaced so its pixel memory is freed at
			// once; an animation frame in the buffer is shared with frames and stays.
			if (frames == null || !java.util.Arrays.asList(frames).contains(frameBuffer[frameIndex])){
				frameBuffer[frameIndex].recycle();
			}
			frameBuffer[frameIndex]=null;
		}
		// Set New Frame
		frameBuffer[frameIndex]=renderFrame(radius);
		// bitmaps shares this array, so drawSprite picks up the new frame.
		bitmaps=frameBuffer;
		// Re-Position
		syncPosition();
		// Update Bounding Box
		this.updateBounds();
	}

	// Set Time Stamp
	public final void setTimeStamp(long value){
		this.timeStamp=value;
	}
	

	// Draw
	@Override
	public void drawSprite(Canvas canvas){
		if (hidden == false){
			// The extra -5 skips the glow border so the disc centers on position.
			canvas.drawBitmap(this.bitmaps[frameIndex],this.position.rx-this.width/2-5, this.position.ry-this.height/2-5, null);
		}
	}
	
	public final void setAnimating(boolean solveAll)
	{
		this.animating=solveAll;
	}
	

	
	@Override
	public boolean update(){
		// Get Physics Position
		if (this.isMirrored()){
			advanceAngle();
			// Update Graphic		      
			applyRotation();
		}
		if (animating == true){
			// Adjust Current  Radius
			if (this.currentRadius < 5){
				this.animDirection=1;
			}
			else if(this.currentRadius >= this.radius){
				this.animDirection=-1;
			}
			this.currentRadius=this.currentRadius+this.animDirection;
			// Preform Frame Change
			this.frameBuffer[frameIndex]=this.frames[(int) (this.currentRadius)-4];
		}
		// Update Bounding Box
		this.updateBounds();
		return true;
	}
	
	// SetSelected
	public final void setSelected(boolean value){
		this.selected=value;
		if (this.selected == true){
			this.currentPaint=this.selectedGlow;
	    	this.selectedFill.setARGB(255, 0, 155, 255); // Blue
		}
		else {
			this.currentPaint=this.glow;
	    	this.selectedFill.setARGB(155, 0, 155, 255); // Translucent
		}
		// Draw Frame
		Canvas mBall = new Canvas(this.frameBuffer[0]);
		mBall.drawCircle(this.currentRadius+5, this.currentRadius+5,this.currentRadius,this.currentPaint);
		mBall.drawCircle(this.currentRadius+5, this.currentRadius+5,this.currentRadius-2,this.activePaint);
	}

	@Override
	protected void onUpdate(){

	}

	// Sphere Inertia
	public final void updateInertia(){
		  double m;
		  // Skipped for zero or negative radius, which keeps the previous inertia and its inverse.
		  if (this.currentRadius > 0){
			  // For r=10 and mass 1: about 8.33 on x and y, and 16.67 on z.
			  m=(1.0/12)*this.mass * this.currentRadius * this.currentRadius;
			  this.inertia=new Matrix3(m, 0, 0, 0, m, 0, 0, 0, (1.0/12)*this.mass*(this.currentRadius*this.currentRadius+this.currentRadius*this.currentRadius));  // Inertia Matrix
			  this.invInertia = this.inertia.invert();  // Take Inverse

		  }
	}

	// Animate Ball
	// Re-Build Sphere Frames
	public final void buildFrames(){
		// Frames are built only while animating is on, so setAnimating(true) must come first.
		if (animating == true){
			if (frames != null){
				// The old frames are recycled, except one the buffer still shows until the next update.
				for (Bitmap old : frames){
					if (old != null && old != frameBuffer[frameIndex]) old.recycle();
				}
				this.frames=null;
			}
			// One frame per whole pixel of radius; radius 30 gives frames of radius 4 through 33.
			this.frames=new Bitmap[(int) radius];
			for(int i=0;i<radius;i++){
				if(this.frames[i] != null){
					this.frames[i].recycle();
					this.frames[i]=null;
				}
				this.frames[i]=renderFrame(i+4);
			}
		}
	}
	// Release Memory
	public final void releaseFrames(){
		// Release Current Frame
		if (frameBuffer != null){
			if (frameBuffer[this.frameIndex] != null)
			{
				frameBuffer[this.frameIndex].recycle();
				frameBuffer[this.frameIndex]=null;
			}
		}
		// Release Alt Frame Buffer
		for(int i=0;i<radius;i++){
			if(frames != null){
				if(frames[i] != null){
					frames[i].recycle();
					frames[i]=null;
				}
			}
		}
	}

	
}
