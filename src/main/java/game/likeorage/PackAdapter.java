/*
 * Feeds a four-item gallery of level packs. Each item is an ImageView whose bitmap is text drawn
 * in a custom asset font, showing the pack number and the saved level count out of 15 for the
 * current profile. The constructor prepares the shared paint, canvas and gallery background and
 * reads the profile values. getView re-reads current_pack and the level count on every call, so
 * each view reflects preferences saved after the adapter was built.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;

public final class PackAdapter extends BaseAdapter {

   private Integer[] icons = new Integer[] {
         R.drawable.front,
         R.drawable.lock_27x45
   };
   private Context context;
   Canvas canvas;
   Rect textBounds;
   Typeface typeface;
   Paint paint;
   int levelCount;
   int pack;
   int currentPack;
   int backgroundResId;
   String profileName;
   SharedPreferences prefs;


   public PackAdapter(Context context) {
      this.context=context;
      this.canvas=new Canvas();
      this.textBounds=new Rect();
      this.typeface= Typeface.createFromAsset(this.context.getAssets(), "fonts/justov.ttf");
      // The styled array must be recycled after its resource id is read. Index 0 is the first
      // attribute of GalleryAttrs.galleryItemBackground, and the id falls back to 0 when that
      // attribute is absent.
      final TypedArray array=context.obtainStyledAttributes(GalleryAttrs.galleryItemBackground);
      this.paint=new Paint();
      this.paint.setTypeface(this.typeface);
      this.paint.setTextSize(35f);
      this.paint.setTextAlign(Paint.Align.CENTER);
      this.paint.setARGB(255,255,255,255);
      this.backgroundResId = array.getResourceId(0, 0);
      array.recycle();
      this.prefs=this.context.getSharedPreferences("likeorange", Context.MODE_PRIVATE);
      this.profileName=this.prefs.getString("curr_profile", "");
      this.pack=this.prefs.getInt("pack"+profileName, 0);
      this.currentPack=this.prefs.getInt("current_pack"+profileName, 0);
   }


   /**
    * Return count
    */
   @Override
   public final int getCount() {
      return 4;
   }

   /**
    * Always returns null
    */
   @Override
   public final Object getItem(int position) {
      // Items carry no data or ids, so click listeners must work from the position.
      return null;
   }

   /**
    * Return item id
    */
   @Override
   public final long getItemId(int position) {
      return 0;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      ImageView view;
      Bitmap bmp;
      String text;
      int width,height;
      this.currentPack=this.prefs.getInt("current_pack"+profileName, 0);
      view=new ImageView(this.context);
      // A recycled view keeps the padding and background it was given before. Only a fresh view
      // receives them here.
      if(convertView==null){
         view.setScaleType(ImageView.ScaleType.CENTER);
         view.setPadding(4, 4, 4, 4);
         view.setBackgroundResource(this.backgroundResId);
      }else{
         view=(ImageView)convertView;
      }
      if(position>this.currentPack && position>3){
         view.setImageResource(this.icons[1]);
      }else{
         // For position 0 with 7 saved levels, the text reads 1 level pack (7/15).
         this.levelCount=this.prefs.getInt("current_level"+profileName+"_"+position, 0);
         text=(position+1)+" level pack ("+this.levelCount+"/15)";
         this.paint.getTextBounds(text, 0, text.length(), this.textBounds);
         width=this.textBounds.width();
         height=this.textBounds.height();
         // The bitmap is exactly as large as the text bounds and starts transparent. The shared
         // canvas is pointed at it, and center alignment puts the text at x = width/2 with its
         // baseline 5 pixels above the bottom.
         bmp=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
         this.canvas.setBitmap(bmp);
         this.canvas.drawText(
            text, 
            width/2, 
            height-5, 
            this.paint
         );
         view.setImageBitmap(bmp);
      }
      return view;
   }

}
