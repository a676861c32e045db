package game.likeorage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Fades frames[0] in from transparent, raising its alpha by 5 per fade(true) call towards the
 * pixels saved by captureFrame.
 */
public final class FadeSprite extends BubbleSprite {

   int tag;
   private boolean faded;
   private boolean fadeDone;
   private boolean fading;
   private int fadeAlpha=0;
   private boolean touched;
   private int[][] pixels;
   
   public FadeSprite(){
      
   }
   
   /**
    * Constructor
    * 
    * @param vectorB A position vector
    * @param frames The animation frames
    */
   public FadeSprite(Vector3 vectorB, Bitmap[] frames){
      super(vectorB,frames);
      this.touched=false;
      this.fadeDone=false;
      this.fadeAlpha=0;
   }
   
   /**
    * Sets the current frame of animation.
    * 
    */
   @Override
   public final void setFrame(int frameNumber){
      this.frame = frameNumber;
   }
   
   @Override
   public final void drawSprite(Canvas g){
      g.drawBitmap(
            this.bitmaps[this.frameIndex], 
            (this.position.rx-this.width/2), 
            (this.position.ry-this.height/2), 
            null);
   }
   
   /**
    * @return whether the sprite is fading
    */
   public final boolean isFading() {
      return this.fading;
   }
   
   /**
    * @param b whether the sprite is fading
    */
   public final void setFading(boolean b) {
      this.fading=b;
   }
   
   /**
    * Raises the alpha of the first frame by one step towards the
    * captured pixels while faded and the fade is not done.
    * 
    * @param state whether the sprite is faded
    */
   public final void fade(boolean state) {
      int r,g,b,a;
      this.faded=state;
      if(this.faded){
         if(this.fadeDone) return;
         this.fadeAlpha+=5;
         for(int i=0;i<this.width;i++){
            for(int j=0;j<this.height;j++){
               a=Color.alpha(this.pixels[i][j]);
               // A pixel never shows more than its saved alpha. After 10 calls (fadeAlpha 50), a
               // saved alpha of 30 shows 30 and a saved alpha of 200 shows 50.
               if(this.fadeAlpha<=a){
                  r=Color.red(this.pixels[i][j]);
                  g=Color.green(this.pixels[i][j]);
                  b=Color.blue(this.pixels[i][j]);
                  a=this.fadeAlpha;
                  this.bitmaps[0].setPixel(
                        i, 
                        j, 
                        Color.argb(a,r,g,b));
               }else{
                  a=Color.alpha(this.pixels[i][j]);
                  r=Color.red(this.pixels[i][j]);
                  g=Color.green(this.pixels[i][j]);
                  b=Color.blue(this.pixels[i][j]);
                  this.bitmaps[0].setPixel(
                        i,
                        j,
                        Color.argb(a,r,g,b)
                  );
               }               
            }
         }
         // The 52nd call reaches 260, restores every pixel fully, and marks the fade done. Later
         // calls return at once until resetFade.
         if(this.fadeAlpha>255) {
            this.fadeAlpha=0;
            this.fadeDone=true;
         }
      }
   }

   public final void setTouched(boolean b){
      this.touched=b;
   }
   
   /**
    * Stores the pixels of the first frame and makes it fully transparent.
    */
   public final void captureFrame() {
      // width and height are overwritten from frames[0]. pixels is indexed [x][y]. Each pixel
      // keeps its colour with alpha set to 0. fadeAlpha and fadeDone are not reset here.
      this.width=this.bitmaps[0].getWidth();
      this.height=this.bitmaps[0].getHeight();
      this.pixels=new int[this.width][this.height];
      int r,g,b,a;
      for(int i=0;i<this.width;i++){
         for(int j=0;j<this.height;j++){
            this.pixels[i][j]=this.bitmaps[0].getPixel(i,j);
            a=0;
            r=Color.red(this.pixels[i][j]);
            g=Color.green(this.pixels[i][j]);
            b=Color.blue(this.pixels[i][j]);
            this.bitmaps[0].setPixel(i,j,Color.argb(a, r, g, b));
         }
      }
   }
   
   /**
    * @return the faded
    */
   public final boolean isFaded() {
      return this.faded;
   }
   
   public final boolean isTouched(){
      return this.touched;
   }

   public final void resetFade() {
      this.fadeDone=false;
   }

   public final void resetAlpha() {
      this.fadeAlpha=0;
   }

}
