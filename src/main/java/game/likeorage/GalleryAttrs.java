/*
 * Holds a one-element attribute array for reading the platform's gallery item background from a
 * theme.
 */
package game.likeorage;

public final class GalleryAttrs{
	

	public static final int[] galleryItemBackground = {android.R.attr.galleryItemBackground};
	
}
