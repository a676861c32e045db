/*
 * A drawable sprite that keeps its position both rounded (rx, ry) and fractional (fx, fy), an
 * axis-aligned corner list in vertices, and a snapshot refreshed from the sprite whenever the
 * position moves. update computes a per-step delta from velocity and speed. applyPosition or
 * syncPosition then adds that delta to the position and rebuilds the corners and snapshot.
 * Separately, applyRotation places the sprite on a circle around a center, using lastPosition and
 * the angle that advanceAngle moves in degrees. Drawing centers bitmaps[frameIndex] on the rounded
 * position, and rotateBitmap redraws frame 0 turned about its middle.
 */
package game.likeorage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;

public class RotatingSprite implements Layer {

   protected Matrix matrixA;
   protected Matrix matrixB;
   protected Matrix matrixC;
   protected Matrix matrixD;
   private Vector3 center;
   private Vector3 rotationPoint;
   /**
    * Degrees. advanceAngle adds angularVelocity to it.
    */
   protected float angle;
   
   protected float angularVelocity;
   /**
    * Subtracted from angle in applyRotation and set through setRotationPoint.
    */
   protected float angleOffset;
   Vector2 lastPosition;
   protected float speed;
   private Vector3 rotated=new Vector3();
   
   boolean visible;
   
   protected Bitmap[] bitmaps;
   protected int frameIndex;
   protected Bitmap rotatedBitmap;
   public int width;
   public int height;
   
   protected Vector3 step;
   protected Vector3 temp;
   
   private SoundManager soundPlayer;
   protected ShapeSnapshot snapshot;
   /**
    * Four corners as x, y pairs: top-left, top-right, bottom-right, bottom-left.
    */
   public float[] vertices;
   boolean paused;
   private boolean mirrored;
   protected boolean finished;
   Vector2 origin;
   /**
    * Set by setFrame. Drawing picks the bitmap by frameIndex instead.
    */
   float frame;
   protected Vector3 scratch;
   float scale = 1f;
   int ticks = 0;
   
   protected float scaleY=1f;
   int soundKey;
   int size;
   protected Vector3 delta;
   protected Vector3 position;
   protected Vector3 velocity;
   
   /**
    * Constructor
    * 
    * @param vectorB A position vector
    * @param f A float describing initial speed
    */
   public RotatingSprite(Vector3 vectorB, float f){
      init(vectorB, f);
   }
   
   /**
    * Speed starts at 25 and width and height come from the first frame. syncPosition adds the zero
    * initial delta, so it only fills the corners and the snapshot.
    */
   public RotatingSprite(Vector3 vector3, Bitmap[] frames){
      init(vector3, 25f);
      this.position.fx=this.position.rx;
      this.position.fy=this.position.ry;
      this.frameIndex=0;
      this.width = frames[this.frameIndex].getWidth();
      this.height = frames[this.frameIndex].getHeight();
      this.bitmaps=frames;
      this.syncPosition();
   }

   /**
    * Leaves every vector, matrix and the snapshot null, and the position methods need them.
    */
   public RotatingSprite(){
      
   }

   /**
    * Allocates all working vectors and matrices and sets angularVelocity and scaleY to 1. It
    * copies the given position, drops its fraction by copying rx and ry into fx and fy, and starts
    * lastPosition at the same point.
    */
   private void init(Vector3 vector3, float f) {
      position = new Vector3();
      center=new Vector3();
      rotationPoint=new Vector3();
      lastPosition=new Vector3();
      origin=new Vector3();
      matrixA = new Matrix();
      matrixB = new Matrix();
      matrixC = new Matrix();
      matrixD = new Matrix();
      delta=new Vector3(0L,0L);
      step = new Vector3(0L,0L);
      velocity=new Vector3(0L,0L);
      temp=new Vector3();
      vertices=new float[8];
      snapshot=new ShapeSnapshot(this);
      this.scratch=new Vector3();
      this.angularVelocity=1f;
      this.scaleY=1f;
      position.copyFrom(vector3);
      position.fx=position.rx;
      position.fy=position.ry;
      lastPosition.rx=position.rx;
      lastPosition.ry=position.ry;
      lastPosition.fx=position.fx;
      lastPosition.fy=position.fy;
      speed=f;
   }
   
   /**
    * Sets the Position
    * 
    * @param x A double describing new x coordinate
    * @param y A double describing new y coordinate
    */
   public final void setPosition(double x, double y){
      // Rounded coordinates are used for drawing and the exact ones are kept in fx and fy: x =
      // 10.6 stores rx 11 and fx 10.6.
      this.position.rx=Math.round(x);
      this.position.ry=Math.round(y);
      this.position.fx=x;
      this.position.fy=y;
      this.updateBounds();
      this.snapshot.updateFrom(this);
   }
   
   public final void setAngle(float angle){
      this.angle=angle;
   }
   
   /**
    * Sets the current frame of animation.
    * 
    */
   public void setFrame(int frameNumber){
      this.frame = frameNumber;
   }
   
   public void drawSprite(Canvas g){
      g.drawBitmap(
            this.bitmaps[this.frameIndex], 
            (this.position.rx-width/2), 
            (this.position.ry-height/2), 
            null);
   }
   
/**
 * @param soundPlayer the sound player to set
 */
public final void setSoundPlayer(SoundManager soundPlayer) {
      this.soundPlayer = soundPlayer;
   }
   
   public final void setPivot(Vector2 vector2){
     this.rotationPoint.assign(vector2);
   }

   /**
    * Sets the center.
    * 
    * @param center the center to set
    */
   public final void setCenter(Vector3 vecA) {
      // Keeps the caller's vector itself, so moving that vector later moves the rotation center.
      this.center = vecA;
   }
   
   /**
    * Takes radians. The first call keeps in rotatedBitmap a bitmap made from frame 0 before
    * anything is erased. Each call clears frame 0 to transparent and draws that kept bitmap turned
    * about its middle, so image rotations do not build up. The corners are mapped in place, so
    * they turn from whatever they already hold, and calling updateBounds first restarts them from
    * the upright box.
    */
   public void rotateBitmap(double angle){
      angle=Math.toDegrees(angle);
      Matrix matrix = new Matrix();
      if(rotatedBitmap==null)
         rotatedBitmap=Bitmap.createBitmap(this.bitmaps[0], 0, 0, this.bitmaps[0].getWidth(), this.bitmaps[0].getHeight(), matrix, true);
      Canvas g=new Canvas(this.bitmaps[0]);

      this.bitmaps[0].eraseColor(0);
      matrix.setRotate((float)angle, 
            (this.rotatedBitmap.getWidth()/2), 
            (this.rotatedBitmap.getHeight()/2));
      g.setMatrix(matrix);
      g.drawBitmap(this.rotatedBitmap, 0, 0, null);
      Log.v(this.getClass().getName(),"ROTATE:"+angle+" "+this.rotatedBitmap+" "+(this.rotatedBitmap.getWidth()/2));
      matrix.mapPoints(this.vertices);
   }

   /**
    * Sets the angularVelocity.
    * 
    * @param angularVelocity the angularVelocity to set
    */
   public final void setAngularVelocity(float angularVelocity) {
      this.angularVelocity = angularVelocity;
   }

   /* (non-Javadoc)
    * @see game.likeorage.Layer#draw(android.graphics.Canvas)
    */
   @Override
   public final void draw(Canvas canvas) {
      // Drawing goes through drawSprite so that subclasses can replace it.
      this.drawSprite(canvas);
   }
   
   /**
    * Sets the mirrored.
    * 
    * @param mirrored the mirrored to set
    */
   public final void setMirrored(boolean mirrored) {
      this.mirrored = mirrored;
   }
   
   public final void setRotationPoint(float angle){
      this.angleOffset=angle;
   }
   
   /**
    * Sets the scaleY.
    * 
    * @param scaleY the scaleY to set
    */
   public final void setScaleY(float scaleY) {
      this.scaleY = scaleY;
   }
   
   @Override
   public String toString(){
      return super.toString()+" rotation point:"+this.rotationPoint.rx+" "+this.rotationPoint.ry+" "+this.angleOffset;
   }

   
   
   /**
    * Calculates the corners of the bounding box around the position.
    */
   protected void updateBounds(){
      // Half-sizes use integer division: width 31 at rx 100 spans 85 to 115.
      this.vertices[0]=this.position.rx-this.width/2;
      this.vertices[1]=this.position.ry-this.height/2;
      this.vertices[2]=this.position.rx+this.width/2;
      this.vertices[3]=this.position.ry-this.height/2;
      this.vertices[4]=this.position.rx+this.width/2;
      this.vertices[5]=this.position.ry+this.height/2;
      this.vertices[6]=this.position.rx-this.width/2;
      this.vertices[7]=this.position.ry+this.height/2;
   }
   
   /**
    * Applies physics step to current position and updates 
    * sprite's snapshot.
    */
   public final void applyPosition() {
      // Unlike syncPosition, this always refreshes the snapshot, so the snapshot must exist.
      this.position.add(this.delta);
      this.updateBounds();
      this.snapshot.updateFrom(this);
   }
   
   
   public final void syncPosition() {
      this.position.addInPlace(this.delta);
      this.updateBounds();
      if(this.snapshot!=null)
         this.snapshot.updateFrom(this);
   }

   
   
   public final void playSound() {
      // setSoundPlayer must have been called first. The sound plays only while the player is
      // enabled.
      if(this.soundPlayer.enabled)
         this.soundPlayer.play(soundKey);
   }
   
   public final float getSpeed() {
      return this.speed;
   }
   
   public final void setSpeed(float speed) {
      this.speed=speed;
   }
   
   public final void resetSpeed(){
      // Resets to 100, not the 25 that the frames constructor starts with.
      this.speed=100f;
   }
   
   public final boolean isFinished() {
      return this.finished;
   }
   
   public final void markFinished() {
      this.finished=true;
   }
   
   /**
    * Rotates the last position around the center by the current angle
    * and stores the result as the new position.
    */
   public final void applyRotation(){
      // Rotates about center. The y offset is negated so that, with screen y growing downward, a
      // positive angle turns counterclockwise on screen, and it is negated back afterwards. With
      // an offset of (10, 0) in fx, fy and an angle of 90, xn is 0 and yn is -10, so the sprite
      // lands 10 above the center.
      float angle=this.angle-this.angleOffset;
      this.rotated.assign(this.lastPosition);
      this.rotated=rotated.differenceInto(this.center,this.rotated);
      float ctheta = (float) Math.cos(Math.toRadians(angle));
      float stheta = (float) Math.sin(Math.toRadians(angle));
      this.rotated.fy*=-1;
      double xn=ctheta*this.rotated.fx-stheta*this.rotated.fy;
      double yn=stheta*this.rotated.fx+ctheta*this.rotated.fy;
      yn*=-1;
      rotated.set(xn, yn, 0);
      this.position=rotated.sumInto(this.center, this.position);
   }
   
   public final void advanceAngle() {
      // Wraps only at the top, with one subtraction: 359.5 plus 1 gives 0.5.
      this.angle+=this.angularVelocity;
      if(this.angle>=360)
         this.angle-=360;
   }
   
   public final boolean isMirrored() {
      return this.mirrored;
   }
   
/**
 * @return the angularVelocity
 */
public final float getAngularVelocity() {
   return this.angularVelocity;
}

/**
 * @return the scaleY
 */
public final float getScaleY() {
   return this.scaleY;
}
   

   public boolean update() {
      Vector2 vector2;
      // While moving, a velocity.ry of 0 or less gets (0, 100) added, and a velocity already
      // moving downward keeps its value. While paused, any downward part is zeroed.
      if(!this.paused){
         vector2=new Vector2(0,100);
         if(this.velocity.ry<=0) this.velocity.add(vector2);
      }else{
         if(this.velocity.ry>0) this.velocity.ry=0;
      }
      // delta takes the speed-scaled velocity, and its ry is capped at 10 per step. The method
      // always returns true.
      this.step=this.velocity.divide(this.speed);
      this.delta.copyFrom(this.step);
      
      if(this.delta.ry>10) this.delta.ry=10;
      return true;
   }

}
