/*
 * Two-component vector that keeps double coordinates fx and fy next to rounded long coordinates rx
 * and ry. Most setters keep rx equal to round(fx), and ry likewise. add and normalize instead work
 * on the long parts by themselves.
 */
package game.likeorage;

public class Vector2
{
	public static double EPSILON = 0.000001f;
	
	long rx;
	long ry;
	double fx;
	double fy;

	/**
	 * Writes into target and returns it; target may be this vector.
	 */
	public final Vector2 scaledCopy(double a, Vector2 target )
	{
		target.fx = fx * a;
		target.fy = fy * a;
		target.rx = Math.round(target.fx);
		target.ry = Math.round(target.fy);;
		return target;
	}
	
	public Vector2()
	{
		rx=0;
		ry=0;
	}
	
	public Vector2(int x, int y)
	{
		rx = x; 
		ry = y;
		fx = x;
		fy = y;
	}
	
	public Vector2(double x, double y)
	{
		fx = x;
		fy = y;
		rx = Math.round(fx);
		ry = Math.round(fy);
	}

	public final void setX( double x_ )
	{
		fx = x_;
		rx = Math.round(x_);
	}
	
	public final void set( double x_, double y_ )
	{
		rx = Math.round(x_);
		ry = Math.round(y_);
		fx = x_;
		fy = y_;
	}
	
	/**
	 * Only the rounded parts are summed; fx and fy stay unchanged.
	 */
	public final Vector2 add( Vector2 a )
	{
		rx += a.rx;
		ry += a.ry;
		return this;
	}
	
	public final void setY(double y_)
	{
		fy = y_;
		ry = Math.round(y_);
	}
	
	public final void assign( Vector2 a )
	{
		rx = a.rx;
		ry = a.ry;
		fx = a.fx;
		fy = a.fy;
	}
	
	public final double getX()
	{
		return fx;
	}
	
	public Vector2 scale( double s )
	{
		fx *= s;
		fy *= s;
		rx = Math.round(fx);
		ry = Math.round(fy);
		return this;
	}
	
	public final double getY()
	{
		return fy;
	}
	
	public double intLength()
	{
		// Uses the rounded parts, squared in long arithmetic.
		return Math.sqrt(rx*rx + ry*ry);
	}
	
	public double length()
	{
		return Math.sqrt(fx*fx + fy*fy);
	}
	
	public final Vector2 normalize() 
	{
		// The long parts are normalised on their own. For example, (3,4) gives rx round(0.6)=1 and
		// ry round(0.8)=1, while fx and fy become 0.6 and 0.8.
		double len = intLength();

      // will also work for zero-size vectors, but will change nothing
		if (len != 0.0f) 
		{
			rx = Math.round(rx / len);
			ry = Math.round(ry / len);
		}
		len = length();
		if (len != 0.0f) 
		{
			fx /= len;
			fy /= len;
		}
		return this;
	}
	
	@Override
	public String toString()
	{
		return ":"+fx+" "+fy+":"+rx+" "+ry;
	}
}
