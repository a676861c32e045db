package game.likeorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Static storage with fixed capacity: 50 objects and 25 bodies. The constructor fills every slot
 * with a fresh instance and replaces the static gravity. Slots beyond the counts are placeholders.
 */
public final class World {
   
   static long elapsed;
   
   static Vector3 gravity=new Vector3();
   
   private static PhysicsBody[] objects=new PhysicsBody[50];
   private static List<PhysicsBody> objectList=new ArrayList<PhysicsBody>(50);
   private static List<PhysicsBody> pendingObjects=new ArrayList<PhysicsBody>(50);
   
   private static Body[] bodies=new Body[25];

   static int bodyCount=0;
   static int auxCount=0;
   static int objectCount=0;
   static boolean running;
   
   
   /**
    * objectCount is not reset here; resetObjectCount does that.
    */
   static void clearCounters(){
      bodyCount=0;
      auxCount=0;
   }
   
   /**
    * There is no bound check: the 51st object, or the 26th body in addBody, throws
    * ArrayIndexOutOfBoundsException.
    */
   static void addObject(PhysicsBody body){
      objects[objectCount]=body;
      objectCount++;
   }
   
   static void addBody(Body body){
      bodies[bodyCount]=body;
      bodyCount++;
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
         bodies[i]=new Body();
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
    * @return The bodyCount.
    */
   static int getBodyCount() {
      return World.bodyCount;
   }
   
   /**
    * @return The objectCount.
    */
   static int getObjectCount() {
      return World.objectCount;
   }

   /**
    * @return The bodies.
    */
   static Body[] getBodies() {
      return World.bodies;
   }

   /**
    * @return The objects.
    */
   static PhysicsBody[] getObjects() {
      return World.objects;
   }
}
