/*
 * Sprite carrying rigid-body state for the game's physics: mass, inverse mass, inertia, velocity,
 * forces, damping, orientation and a four-corner vertex box around its position. Every constructor
 * except the empty one calls init, which sets the mass, copies the position, allocates the vertex
 * arrays and computes the initial bounds. Drawing centres the current bitmap frame on the rounded
 * position. onUpdate refreshes the bounds, then rotates the bitmap to the orientation's roll.
 * Callers read and write the state through getters and setters. For example, setVelocity fills
 * linearVelocity, and step turns that into velocity and momentum.
 */
package game.likeorage;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class PhysicsBody extends RotatingSprite
{
	/**
	 * applyForce adds this vector into appliedForce's anchor each time it is called.
	 */
	protected Vector3 externalForce = new Vector3();
	
	protected float[] vertexBuffer;
	BoundingType shapeType;
	Segment velocityPair = new Segment(new Vector3(0.0,0.0),new Vector3(0.0,0.0));
	Segment forcePair = new Segment(new Vector3(0.0,0.0),new Vector3(0.0,0.0));
	Segment impulsePair = new Segment(new Vector3(0.0,0.0),new Vector3(0.0,0.0));
	Segment appliedForce = new Segment(new Vector3(0.0,0.0),new Vector3(0.0,0.0));
	Segment appliedTorque = new Segment(new Vector3(0.0,0.0),new Vector3(0.0,0.0));
	Segment targetPair = new Segment(new Vector3(0.0,0.0),new Vector3(0.0,0.0));
	Matrix3 inertia = new Matrix3();
	Matrix3 invInertia = new Matrix3();
	/**
	 * Only the roll is used here: setPose sets it, and onUpdate rotates the bitmap by it.
	 */
	AngleTracker orientation = new AngleTracker();
	boolean pending;
	/**
	 * Set to 1 by init and BoundingBox, to 0.5 by setHeavyDamping and to 0.01 by setLightDamping.
	 */
	double damping;
	/**
	 * Always 1 divided by mass as set in init, so a zero mass gives infinity.
	 */
	double inverseMass;
	Vector3 spin = new Vector3(0.0,0.0);
	Vector3 lastVelocity = new Vector3(0.0,0.0);
	Vector3 lastForce = new Vector3(0.0,0.0);
	Vector3 lastImpulse = new Vector3(0.0,0.0);
	Vector3 lastTorque = new Vector3(0.0,0.0);
	Vector3 tempA = new Vector3(0.0,0.0);
	Vector3 tempB = new Vector3(0.0,0.0);
	Vector3 tempC = new Vector3(0.0,0.0);
	Vector3 accumulator = new Vector3();
	Vector3 prevPosition = new Vector3();
	Vector3 prevVelocity = new Vector3();
	Vector3 gravity = new Vector3();
	Vector3 center = new Vector3();
	Vector3 halfExtent = new Vector3();
	Vector3 minBound = new Vector3();
	Vector3 maxBound = new Vector3();
	Vector3 normal = new Vector3();
	Vector3 contact = new Vector3();
	Vector3 offset = new Vector3();
	Vector3 scratch = new Vector3();
	Vector3 anchor = new Vector3();
	Vector3 anchorB = new Vector3();
	Vector3 axis = new Vector3();
	Vector3 pivot = new Vector3();
	Vector3 rotation = new Vector3();
	Vector3 torque = new Vector3();
	Vector3 impulse = new Vector3();
	Vector3 force = new Vector3();
	Vector3 drag = new Vector3();
	Vector3 lift = new Vector3();
	Vector3 sweepStart = new Vector3();
	Vector3 sweepEnd = new Vector3();
	Vector3 pointA = new Vector3();
	Vector3 pointB = new Vector3();
	Vector3 momentum = new Vector3();
	boolean modeSet;
	int mode;
	/**
	 * Set true by init, but isAwake and setAwake use active, not this field.
	 */
	boolean awake;
	double blendFactor;
	int layer;
	boolean dirty;
	boolean active;
	float mass;
	/**
	 * Written only by setSize.
	 */
	float currentRadius;
	Vector3 linearVelocity = new Vector3();

	
	public PhysicsBody()
	{
		super();
	}
	
	public PhysicsBody(Vector3 _position, float _mass)
	{
		super(_position, _mass);
		init(_position, _mass);
	}
	
	/**
	 * Uses a fixed mass of 500 and sets the size after init, so init's first bounds use the width
	 * and height held before the assignment.
	 */
	public PhysicsBody(Vector3 _position,int w,int h)
	{
		super(_position, 500.0f);
		init(_position,500.0f);
		width = w;
		height = h;
	}
	
	/**
	 * Mass 100. The size is taken from the frame at frameIndex, so the array must hold that index.
	 */
	public PhysicsBody(Vector3 _position, Bitmap[] _frames)
	{
		super(_position, 100.0f);
		init(_position, 100.0f);
		width = _frames[frameIndex].getWidth();
		height = _frames[frameIndex].getHeight();
		bitmaps = _frames;
	}
	
	/**
	 * Mass 25; the byte argument is not read.
	 */
	public PhysicsBody(Vector3 _p, Bitmap[] bf, byte br)
	{
		super(_p, bf);
		init(_p,25.0f);
	}
	
	/**
	 * Corners run top-left, top-right, bottom-right, bottom-left around the double position. For
	 * example, position (100,50), width 20 and height 10 give (90,45), (110,45), (110,55),
	 * (90,55).
	 */
	protected void updateVertices()
	{
		vertices[0] = (float) (position.fx - width / 2);
		vertices[1] = (float) (position.fy - height / 2);
		vertices[2] = (float) (position.fx + width / 2);
		vertices[3] = (float) (position.fy - height / 2);
		vertices[4] = (float) (position.fx + width / 2);
		vertices[5] = (float) (position.fy + height / 2);
		vertices[6] = (float) (position.fx - width / 2);
		vertices[7] = (float) (position.fy + height / 2);
	}

	@Override
	protected void updateBounds()
	{
		updateVertices();
	}
	
	/**
	 * vertices must be allocated before updateBounds, because updateVertices writes straight into
	 * it.
	 */
	private void init(Vector3 _pos, float _mass)
	{
        mass = _mass;
        position. copyFrom (  _pos );
        vertices = new float[4 * 2];
        vertexBuffer = new float[4 * 2];
        awake = true;
        active = true;
        blendFactor = 0.0;
        // The inverse is computed from whatever inertia holds at this point. BoundingBox
        // recomputes it after setting its own inertia.
        invInertia = inertia.invert();
        inverseMass = 1.0 / _mass;
        damping = 1.0f;
        updateBounds();
	}
	
	public final BoundingType getShapeType()
	{
		return shapeType;
	}
	
	final boolean isBox()
	{
		return shapeType == BoundingType.BOUNDING_BOX2D;
	}
	
	public final float getMass()
	{
		return mass;
	}
	
	/**
	 * Sets the collision radius and hands the size to setFrame, which each sprite draws its own way.
	 */
	public final void setSize(int s)
	{
		currentRadius = s;
		setFrame(s);
	}

	public final void resetForce()
	{
		appliedForce.getAnchor().set(0,0,0);
	}
	
	/**
	 * Mutates the caller's pos by zeroing its z values before copying. Yaw and pitch are reset,
	 * and only the z of rot is used, as roll.
	 */
	public final void setPose( Vector3 pos, Vector3 rot)
	{
		pos.z = pos.zRounded = 0;
		position. copyFrom ( pos );
		orientation.resetYaw();
		orientation.resetPitch();
		orientation .setRoll(rot.getZ());
		
	}
	
	public final Segment getAppliedForce() 
	{
		return appliedForce;
	}

	public final AngleTracker getOrientation() 
	{
		return orientation;
	}

	public final Segment getAppliedTorque() 
	{
		return appliedTorque;
	}
	
	protected void makeDeadly() 
	{
	}
	
	/**
	 * velocity becomes linearVelocity divided by dt, and momentum becomes that velocity scaled by
	 * mass.
	 */
	public void step(double dt) 
	{
		velocity.copyFrom(linearVelocity);
		velocity =  velocity .divideInto(dt, velocity);
	    momentum.copyFrom(velocity);
	    momentum = momentum.scaleInto(mass, momentum);
	}
	
	public final Vector3 getSpin() 
	{
		return spin;
	}
	
	/**
	 * Accumulates rather than replaces; resetForce zeroes the anchor, and setForce overwrites it.
	 */
	public final void applyForce(  )
	{
        appliedForce.getAnchor().addInto( externalForce, appliedForce.getAnchor());
	}
	
	public final void clearFlags()
	{
		modeSet=false;
		dirty=false;
		pending=false;
	}
	
	public final void markPending(  )
	{
		pending=true;
	}
	
	public final boolean isPending()
	{
		return pending;
	}
	
	public final void setHeavyDamping(  )
	{
		damping=0.5f;
	}
	
	public final void setLightDamping(  )
	{
		damping=0.01f;
	}
	
	public final boolean isModeSet()
	{
		return modeSet;
	}
	
	public final int getMode(  )
	{
		return mode;
	}
	
	public final Vector3 getLinearVelocity() 
	{
		return linearVelocity;
	}
	
	public final int getLayer()
	{
		return layer;
	}
	
	public final Vector3 getPosition() 
	{
		return position;
	}
	
	public final double getInverseMass()
	{
		return inverseMass;
	}
	
	/**
	 * Copies field by field, so later changes to p do not alter the applied force.
	 */
	public final void setForce( Vector3 p  )
	{
		appliedForce.getAnchor().fx = p.fx;
		appliedForce.getAnchor().fy = p.fy;
		appliedForce.getAnchor().z = p.z;
		appliedForce.getAnchor().rx = p.rx;
		appliedForce.getAnchor().ry = p.ry;
		appliedForce.getAnchor().zRounded = p.zRounded;
	}
	
	public final void resetInertia()
	{
		invInertia = inertia.invert();
	}
	
	public final Matrix3 getInvInertia()
	{
		return invInertia;
	}
	
	public final double getDamping()
	{
		return damping;
	}
	
	/**
	 * Reports active, the flag setAwake changes, not the awake field.
	 */
	public final boolean isAwake()
	{
		return active;
	}
	
	protected void onUpdate() 
	{
		updateBounds();
		// Bounds are refreshed before the bitmap is rotated to the orientation's roll.
		rotateBitmap(orientation.getRoll());
	}
	
	@Override
	public void drawSprite(Canvas canvas)
	{
		// Subtracting half the size places the bitmap's centre on the rounded position.
		canvas.drawBitmap(bitmaps[frameIndex], position.rx - width / 2, position.ry - height / 2, null);
	}
	
	protected void oscillate() 
	{
	}
	
	   
	/**
	 * Stores into linearVelocity, the value step divides by dt and getLinearVelocity returns. z is
	 * forced to zero.
	 */
	public final void setVelocity( Vector3 v )
	{
		linearVelocity.fx = v.fx;
		linearVelocity.fy = v.fy;
		linearVelocity.z = 0;
		linearVelocity.rx = v.rx;
		linearVelocity.ry = v.ry;
		linearVelocity.zRounded = 0;
	}
	
	public final void setBlendFactor( double a )
	{
		blendFactor = a;
	}
	
	/**
	 * Copies field by field, so later changes to a do not move spin.
	 */
	public final void setSpin( Vector3 a )
	{
		spin.fx = a.fx;
		spin.fy = a.fy;
		spin.z = a.z;
		spin.rx = a.rx;
		spin.ry = a.ry;
		spin.zRounded = a.zRounded;
	}
	
	/**
	 * clearFlags later clears modeSet but leaves mode as it was.
	 */
	public final void setMode( int m )
	{
		modeSet = true;
		mode = m;
	}
	
	/**
	 * invInertia is not updated here; call resetInertia afterwards so it matches.
	 */
	public final void setInertia(Matrix3 a)
	{
		inertia = a;
	}
	
	public final void setAwake(boolean a) 
	{
		active = a;
	}


}
