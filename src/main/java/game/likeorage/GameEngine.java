/*
 * Advances every counted body in World's static arrays with a fixed-step rigid-body loop. The
 * constructor fills static collaborators (stopwatch, contact finder, contact solver), so all state
 * is shared class-wide and a second instance replaces the first one's. start must run before
 * update, which otherwise returns at once. update applies forces, then repeats collision, solving
 * and integration one stopwatch step at a time, and finally hands the stopwatch's alpha to each
 * body as its blend factor. The static scratch vectors are reused for each body and step, so calls
 * must not overlap.
 */
package game.likeorage;

public class GameEngine {
   
   static Contacts contacts;
   static Stopwatch stopwatch;
   static ContactSolver solver;
   static LevelController controller;
   protected static World world;

   
   /**
    * Scratch values reused for every body. updateBodies resets or overwrites them before each use,
    * and some are replaced by the objects that the solver and vector methods return.
    */
   static Vector3 prevLinear=new Vector3();
   static Vector3 prevAngular=new Vector3();
   static Vector3 impulseLinear=new Vector3();
   static Vector3 impulseAngular=new Vector3();
   static Vector3 tmpA=new Vector3();
   static Vector3 tmpB=new Vector3();
   static Vector3 tmpC=new Vector3();
   static Vector3 tmpD=new Vector3();
   static Matrix3 rotation=new Matrix3();
   static Vector3 tmpVec=new Vector3();

   public GameEngine(World world, LevelController controller) {
      this.world=world;
      this.controller=controller;
      this.stopwatch=new Stopwatch();
      this.contacts=new Contacts(this.controller,this.world);
      this.solver=new ContactSolver(this.world);
   }

   /**
    * Runs fixed physics steps until 0.15 of time has been consumed,
    * then interpolates the bodies.
    */
   static void update() {
      assert GameEngine.stopwatch.isRunning();
      boolean coll=false;
      if(!GameEngine.stopwatch.isRunning()) return;
      GameEngine.stopwatch.tick();
      prepareBodies();
      double time = 0;
      stopwatch.resetLag();
      // time counts a step before that step runs, so the loop stops on the first step that reaches
      // 0.15 and may pass it: a step of 0.1 gives two iterations (0.1, then 0.2).
      while (time < 0.15) {
         time+=GameEngine.stopwatch.getStep();
         coll=false;
         if (contacts.collideAll()) {
            coll=true;
            // Solver data for a step exists only when contacts were found. reset comes after
            // integration so that updateBodies can still read that data.
            solver.step(GameEngine.stopwatch.getStep());
         }
         GameEngine.stopwatch.advance();
         updateBodies();
         if(coll){
            solver.reset();
         }
         // Contact lists are cleared after every step, whether or not a collision happened.
         World.clearLists();
      }
      applyInterpolation();
   }

   static void start() {
      GameEngine.stopwatch.start();
   }
   
   static void stopAndClear() {
      // stopAndClear empties the object count, so objects must be added again with World.addObject.
      GameEngine.stopwatch.stop();
      World.resetObjectCount();
   }
   
   /**
    * Stops the clock but, unlike stopAndClear, keeps the object count.
    */
   static void reset(){
      GameEngine.stopwatch.stop();
   }   

   /**
    * For each awake body, the new linear velocity is the solver's previous velocity plus force
    * times inverse mass times step plus the current velocity. Angular velocity is built the same
    * way from step times inverse inertia times torque, plus spin. Without solver data the previous
    * terms stay zero: inverse mass 0.5, force x 10, step 0.1 and velocity x 2 give 0.5 + 2 = 2.5.
    * onUpdate runs for every counted body, awake or not.
    */
   private static void updateBodies() {
      int count;
      PhysicsBody body;
      PhysicsBody[] objects;
      double k1,k2;
      k1=GameEngine.stopwatch.getStep();
      count=World.getObjectCount();
      objects=World.getObjects();
      for (int i=0;i<count;i++) {
         body=objects[i];
         if(body.isAwake()){
            prevLinear.reset();
            prevAngular.reset();
            impulseLinear.reset();
            impulseAngular.reset();
            if (solver.isReady(body)) {
               prevLinear = solver.getPrevLinear(body, prevLinear);
               prevAngular = solver.getPrevAngular(body, prevAngular);
               impulseLinear = solver.getImpulseLinear(body, impulseLinear);
               impulseAngular = solver.getImpulseAngular(body, impulseAngular);
            }
            tmpVec.copyFrom(body.getAppliedForce().getStart());
            tmpVec.scaleInto(body.getInverseMass()*k1, tmpVec);
            prevLinear=prevLinear.addInto(tmpVec, prevLinear);
            // rotation is overwritten with step times the inverse inertia tensor, then applied to
            // the torque.
            tmpVec=Matrix3.transform(rotation=Matrix3.scaleInto(k1, body.getInvInertia(), rotation),body.getAppliedTorque().getStart(),tmpVec);
            prevAngular=prevAngular.addInto(tmpVec, prevAngular);
            prevLinear=prevLinear.addInto(body.getLinearVelocity(),prevLinear);
            prevAngular=prevAngular.addInto(body.getSpin(),prevAngular);
            k2=stopwatch.getStep();
            body.setVelocity(prevLinear);
            body.setSpin(prevAngular);
            body.step(k2);
            // Read after body.step, so the pose built below starts from the stepped position:
            // position plus impulse times step plus new velocity times step, and yaw, pitch, roll
            // plus angular impulse times step plus spin times step.
            Vector3 position=body.getPosition();
            AngleTracker tracker=body.getOrientation();
            tmpVec=impulseLinear.scaleInto(k2,tmpVec);
            tmpA.copyFrom(position);
            tmpA.addInto(tmpVec,tmpA);
            tmpB.set(tracker.getYaw(),tracker.getPitch(),tracker.getRoll());
            tmpVec=impulseAngular.scaleInto(k2,tmpVec);
            tmpB.addInto(tmpVec,tmpB);
            tmpVec.copyFrom(prevLinear);
            tmpVec=tmpVec.scaleInto(k2,tmpVec);
            tmpC=tmpA.addInto(tmpVec,tmpC);
            tmpVec.copyFrom(prevAngular);
            tmpVec=tmpVec.scaleInto(k2,tmpVec);
            tmpD=tmpB.addInto(tmpVec,tmpD);
            body.setPose(tmpC,tmpD);
         }
         body.onUpdate();        
      }
   }
   
   /**
    * Sets each counted body's blend factor to the stopwatch alpha, expected in 0 to 1. Slots
    * beyond the count are left alone.
    */
   private static void applyInterpolation() {
      PhysicsBody body;
      double alpha;
      PhysicsBody[] objects;
      int count;
      alpha=GameEngine.stopwatch.getAlpha();
      assert(alpha>=0d && alpha<=1d);
      count=GameEngine.world.getObjectCount();
      objects=GameEngine.world.getObjects();
      for (int i=0;i<count;i++) {
         body=objects[i];
         body.setBlendFactor(alpha);
      }
   }

   /**
    * Forces are cleared first. While the world runs, the gravity scaled by the body's mass is
    * copied in before applyForce.
    */
   private static void prepareBodies() {
      int count;
      PhysicsBody body;
      PhysicsBody[] objects;
      count=GameEngine.world.getObjectCount();
      objects=GameEngine.world.getObjects();      
      for (int i=0;i<count;i++) {
         body=objects[i];
         body.resetForce();
         // tmpVec is shared, so the scaled gravity handed to setForce is overwritten when the next
         // body is scaled.
         if(world.isRunning())
            body.setForce(world.getGravity().scaleInto(body.getMass(), tmpVec));
         body.applyForce();
      }
   }

}
