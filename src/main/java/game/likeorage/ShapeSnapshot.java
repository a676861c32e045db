package game.likeorage;

// Snapshot of a Rotating Sprite's Corner Points, Normals and Contacts

public final class ShapeSnapshot {
	FrameState state;							 // FrameState
	RotatingSprite body;
	int        centerX;
	int        centerY;
	Vector2    corners[]=new Vector2[4];         // Actual tile Corners in Screen Space
	Vector2    tempPoints[]=new Vector2[4];      // Temporary Points 
	Vector2    tempNormals[]=new Vector2[4];
	Vector2    center=new Vector2(0,0);
	
	/**
	 * Three axes are allocated; only as many as the shapes need are used.
	 */
	Vector2    axes[]=new Vector2[3];                 // Potentially 2 to 3 Axes
	Vector2    projections[]=new Vector2[4];     // Multiple ProjectionVectors
	int        index=0;
	BodyState  contacts[]=new BodyState[4];                     // Associated Contacts
	int        contactCount=0;
	// Create Scratch Space
	Vector2    scratchA=new Vector2();
	Vector2    scratchB=new Vector2();
	Vector2    scratchC=new Vector2(0,0);

	public ShapeSnapshot(RotatingSprite sprite){
		this.body=sprite;
		state=new FrameState();
		axes[0]=new Vector2();
		axes[1]=new Vector2();
		axes[2]=new Vector2();
		// Populate from Sprite Position and Vertices
		corners[0]=new Vector2();
		corners[1]=new Vector2();
		corners[2]=new Vector2();
		corners[3]=new Vector2();
		// Center and corners are rounded to whole pixels.
		centerX=Math.round(sprite.position.rx);
		centerY=Math.round(sprite.position.ry);
		// vertices holds four x,y pairs; indices 0-7 fill corners 0 to 3 in order.
		corners[0].rx=Math.round(sprite.vertices[0]);
		corners[0].ry=Math.round(sprite.vertices[1]);
	    corners[1].rx=Math.round(sprite.vertices[2]);
	    corners[1].ry=Math.round(sprite.vertices[3]);
	    corners[2].rx=Math.round(sprite.vertices[4]);
	    corners[2].ry=Math.round(sprite.vertices[5]);
	    corners[3].rx=Math.round(sprite.vertices[6]);
	    corners[3].ry=Math.round(sprite.vertices[7]);
	    
	    // tempPoints' length of 4 also sizes the normals and projections. Everything is
	    // preallocated so reuse allocates nothing.
	    for (int i=0; i<tempPoints.length; i++){
	    	tempPoints[i]=new Vector2();                 // Add Just 4 Points 
	    	tempNormals[i]=new Vector2();              // Add Just 4 Normals
	    	projections[i]=new Vector2();
	    }
		contacts[0]=new BodyState();
		contacts[1]=new BodyState();
		contacts[2]=new BodyState();
		contacts[3]=new BodyState();
	}
	
	// Re-Load Snapshot
	public final void updateFrom(RotatingSprite sprite){
		// Populate from Sprite Position and Vertices
	    centerX=Math.round(sprite.position.rx);
	    centerY=Math.round(sprite.position.ry);
		corners[0].rx=Math.round(sprite.vertices[0]);
		corners[0].ry=Math.round(sprite.vertices[1]);
	    corners[1].rx=Math.round(sprite.vertices[2]);
	    corners[1].ry=Math.round(sprite.vertices[3]);
	    corners[2].rx=Math.round(sprite.vertices[4]);
	    corners[2].ry=Math.round(sprite.vertices[5]);
	    corners[3].rx=Math.round(sprite.vertices[6]);
	    corners[3].ry=Math.round(sprite.vertices[7]);       
	}
	
}
