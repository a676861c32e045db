package game.likeorage;

//Simple Body Collision Type
public enum CollisionType  {
	/**
	 * Ordered from no contact to full overlap; reordering changes ordinal() and compareTo results.
	 */
	COLLISION_NONE,
    COLLISION_CONTACT,
    COLLISION_TOUCHING,
    COLLISION_OVERLAPPING
	}
