package game.likeorage;

// Base Physics Bounding Shapes
public enum BoundingType {
	/**
	 * BubbleSprite sets this type in initPaints.
	 */
	BOUNDING_SPHERE,
	BOUNDING_BOX2D,
	BOUNDING_SCREEN,
}
