package game.likeorage;

// Maintains a List of Values for Contacts
public interface BubbleHost {

  /**
   * Any PhysicsBody can be attached, including BubbleSprite.
   */
  public void  attach(PhysicsBody linkable); // Attach Body
  public void  detach(PhysicsBody linkable);  // Detach Body
  public void  reset();               // Reset State
  public int   getCount();            // Part Count
  public Contact[] getParts();        // Gets Array of Objects or Object Refs
  // Collision Intersect, Touch, Or Null
  public CollisionType getCollisionType();
}
