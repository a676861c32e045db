/*
 * Empty final class with only a no-argument constructor; it holds no state.
 */
package game.likeorage;

public final class Placeholder 
{

	public Placeholder()
	{
		super();
	}
}
