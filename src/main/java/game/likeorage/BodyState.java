package game.likeorage;

/**
 * Holds a pair of positions and a small buffer of points.
 */
public final class BodyState {
	/**
	 * Previous position vector. Initialized to zero.
	 */
	Vector2 previous;

	// Three points, initialized to zero.
	Vector2[] points;

	int length = 0;

	/**
	 * Current position vector. Initialized to zero.
	 */
	Vector2 current;
	int cursor = 0;

	/**
	 * previous and current start at zero in both their double and rounded fields, and points
	 * always holds three non-null entries.
	 */
	public BodyState() {
		this.previous = new Vector2();
		this.current = new Vector2();
		this.points = new Vector2[3];

		this.previous.fx = this.previous.rx;
		this.previous.fy = this.previous.ry;
		this.current.fx = this.current.rx;
		this.current.fy = this.current.ry;
		points[0] = new Vector2(0, 0);
		points[1] = new Vector2(0, 0);
		points[2] = new Vector2(0, 0);
	}
}
