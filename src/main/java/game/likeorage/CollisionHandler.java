package game.likeorage;

// Tests one pair of bodies for collision and holds the contacts found
public interface CollisionHandler {

  /**
   * Any PhysicsBody can be set as either body, including BubbleSprite.
   */
  public void  setBodyA(PhysicsBody linkable); // Set Body A
  public void  setBodyB(PhysicsBody linkable);  // Set Body B
  public void  reset();               // Reset State
  public int   getCount();            // Part Count
  public Contact[] getContacts();      // Gets Array of Contacts
  // Collision Intersect, Touch, Or Null
  public CollisionType getCollisionType();
}
