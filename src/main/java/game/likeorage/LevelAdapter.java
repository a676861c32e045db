/*
 * Supplies the level-select grid with fifteen tiles, reading the profile's pack and furthest
 * reached level from shared preferences. The constructor prepares one shared Canvas, Paint and
 * Rect with the asset font. getView reuses them to draw each unlocked level's number into a fresh
 * 40x40 bitmap, and tiles past the reached level show the lock image instead. Because getView
 * rereads the reached level on every call, tiles redrawn after progress reflect it without
 * rebuilding the adapter.
 */
package game.likeorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public final class LevelAdapter extends BaseAdapter {
    private Context context;
	String profileName;
	int packIndex;
	int currentLevel;
	SharedPreferences prefs;
	Canvas canvas;
	Paint paint;
	Typeface tf;
	Rect boundsRect;
    
    /**
     * getView reads only index 1, the lock, from this array; its length sets getCount, so there
     * are fifteen tiles.
     */
    private Integer[] levelImages = {
        R.drawable.front, R.drawable.lock_27x45, R.drawable.front,
        R.drawable.front, R.drawable.front, R.drawable.front,
        R.drawable.front, R.drawable.front, R.drawable.front,
        R.drawable.front, R.drawable.front, R.drawable.front,
        R.drawable.front, R.drawable.front, R.drawable.front
    };
    
    public LevelAdapter(Context context) {
    	this.context = context;
    	canvas = new Canvas();
    	boundsRect = new Rect();
    	tf = Typeface.createFromAsset(context.getAssets(), "fonts/justov.ttf");
		// The styled attribute array is recycled right after its first entry is read into
		// mItemBackground, so it must not be touched later.
		TypedArray attrs = context.obtainStyledAttributes(GalleryAttrs.galleryItemBackground);

		paint = new Paint();
		paint.setTypeface(tf);
		paint.setTextSize(30);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setARGB(255, 255, 255, 255);
		
    	mItemBackground = attrs.getResourceId(0, 0);
		attrs.recycle();
		prefs = context.getSharedPreferences("likeorange", Context.MODE_PRIVATE);
        profileName = prefs.getString("curr_profile", "");
    	// Preference keys append the profile and pack, so profile name p in pack 2 reads the key
    	// current_levelp_2.
    	packIndex = prefs.getInt("pack"+profileName, 0);
    	currentLevel = prefs.getInt("current_level"+profileName+"_"+packIndex, 0);
    }

    public int getCount() {
        return levelImages.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	currentLevel = prefs.getInt("current_level"+profileName+"_"+packIndex, 0);
        ImageView imageView;
        if (convertView == null) {  
        	imageView = new ImageView(context);
          	imageView.setLayoutParams(new AbsListView.LayoutParams(85, 85));
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setPadding(4, 4, 4, 4);
            imageView.setBackgroundResource(mItemBackground);
        } else {
        	imageView = (ImageView) convertView;
        }
        
        // Levels beyond the reached one show a lock, the others their number
        if (position > currentLevel) {
            imageView.setImageResource(levelImages[1]);        	
        } else {        	
        	String text = String.valueOf(position+1);
        	Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
	        canvas.setBitmap(bmp);
	        paint.getTextBounds(text, 0, text.length(), boundsRect);
	        int h = boundsRect.height();
	        
	        // CENTER alignment centers the text horizontally on x=20; the baseline at 20 plus half
	        // the text height roughly centers it vertically, e.g. a 22-pixel-high digit gets
	        // baseline 31.
	        canvas.drawText(text, 20f, 20 + h/2, paint);
	        imageView.setImageBitmap(bmp);
        }
        return imageView;
    }
  
    int mItemBackground;
}
