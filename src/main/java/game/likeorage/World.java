package game.likeorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Static storage with fixed capacity: 50 objects and 25 constraints. The constructor fills every
 * slot with a fresh instance and replaces the static gravity. Slots beyond the counts are
 * placeholders.
 */
public final class World {
   
   static long elapsed;
   
   static Vector3 gravity=new Vector3();
   
   private static PhysicsBody[] objects=new PhysicsBody[50];
   private static List<PhysicsBody> objectList=new ArrayList<PhysicsBody>(50);
   private static List<PhysicsBody> pendingObjects=new ArrayList<PhysicsBody>(50);
   
   private static Constraint[] constraints=new Constraint[25];

   static int constraintCount=0;
   static int auxCount=0;
   static int objectCount=0;
   static boolean running;
   
   
   /**
    * objectCount is not reset here; resetObjectCount does that.
    */
   static void clearCounters(){
      constraintCount=0;
      auxCount=0;
   }
   
   /**
    * There is no bound check: the 51st object, or the 26th constraint in addConstraint, throws
    * ArrayIndexOutOfBoundsException.
    */
   static void addObject(PhysicsBody body){
      objects[objectCount]=body;
      objectCount++;
   }
   
   static void addConstraint(Constraint body){
      constraints[constraintCount]=body;
      constraintCount++;
   }
   
   static void clearLists(){
      objectList.clear();
      pendingObjects.clear();
   }

   static void resetObjectCount() {
      objectCount=0;
   }
   
   public World(Vector3 gravity){
      // Stores the reference, so changes to the caller's vector move the gravity.
      World.gravity=gravity;
      running=true;
      World.elapsed=0l;
      for(int i=0; i<50; i++){
         objects[i]=new PhysicsBody();
      }
      for(int i=0; i<25; i++){
         constraints[i]=new Constraint();
      }
   }

   
   /**
    * @return The gravity.
    */
   static Vector3 getGravity() {
      return World.gravity;
   }
   
   static boolean isRunning(){
      return World.running;
   }
   
   static void stopRunning(){
      World.running=false;
   }

   /**
    * @return The constraintCount.
    */
   static int getConstraintCount() {
      return World.constraintCount;
   }
   
   /**
    * @return The objectCount.
    */
   static int getObjectCount() {
      return World.objectCount;
   }

   /**
    * @return The constraints.
    */
   static Constraint[] getConstraints() {
      return World.constraints;
   }

   /**
    * @return The objects.
    */
   static PhysicsBody[] getObjects() {
      return World.objects;
   }
}
