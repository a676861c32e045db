package game.likeorage;

/** A line segment with two ends. */
public final class Segment extends Vector2 {
	/** Construct a segment with end points (0, 0) and (0, 0). */
	public Segment() {
		super() ;

		start = new Vector3(0.0, 0.0) ;
		end = new Vector3(0.0, 0.0) ;
		}

	/** Construct a segment with the given end points. */
	public Segment(Vector3 start, Vector3 end) {
		// Keeps the passed points, not copies, so moving them moves this segment.
		this.start = start ;
		this.end = end ;
		}

	/** Get the start point. */
	public final Vector3 getStart() { return start ; }

	/** Set the end point by copying the coordinates of the given point. */
	public final void setEnd(Vector3 coord) {
		// Copies into the existing end, so references from getEnd stay valid; the given point is
		// not kept.
		end.fx = coord.fx ;
		end.fy = coord.fy ;
		end.ry = coord.ry ;
		end.z = coord.z ;
		end.rx = coord.rx ;
		end.zRounded = coord.zRounded ;
		}

	/** Get the end point. */
	public final Vector3 getEnd() { return end ; }

	/** Return the start point.  */
	public final Vector3 getAnchor() { return start ; }

	private Vector3 start = new Vector3(0.0, 0.0) ;
	private Vector3 end = new Vector3(0.0, 0.0) ;
	}
