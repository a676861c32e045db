/*
 * Runs one level of a tilt-controlled ball game on Android. initGame reads the display size, the
 * stored per-profile settings, the sounds and the bitmaps, then loadLevel parses a level asset
 * into the player ball, patterns, gates, apples and the orange. Unless busy, each run call
 * advances the timer, feeds gate attraction and tilt to the player, steps the physics, tests the
 * player against apples, flipped patterns, selected gates and the orange, and rebuilds the render
 * list. Flagging every apple fades the orange in; touching it makes the next frame save the best
 * time, unlock the next level and record hit minimums. attach, setHandler and setScreenSize must
 * come before initGame, and the world, stepper, collision flags and contact pool are static, so
 * every instance shares them.
 */
package game.likeorage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public final class LevelController implements Runnable{
	/**
	 * Reference layout that level coordinates are written for. scaleX and scaleY are the display
	 * size divided by these, so an 800x480 screen gives 1.667 and 1.5.
	 */
	public static float refWidth=480;
	public static float refHeight=320;
	/**
	 * Reference layout for the xlarge level folder, used only after a T record names xlarge. A
	 * 1280x720 screen then leaves coordinates unchanged.
	 */
	public static float refWidthLarge=1280;
	public static float refHeightLarge=720;
	/**
	 * initGame takes bottomBarHeight pixels off the screen height for SDK levels from minSdk
	 * inclusive up to maxSdk exclusive, that is 11 to 13.
	 */
	public static int minSdk=11;
	public static int maxSdk=14;
	public static int bottomBarHeight=50;
	/**
	 * Static, so every instance and the static accessors below share these; each initGame call
	 * replaces them.
	 */
	static  World world;
	 static GameEngine stepper;
	 /**
	  * collided is overwritten by each check method and by collideBodies, so it holds only the
	  * latest result. hardCollision is set only by a TOUCHING result in collideBodies.
	  */
	 static boolean collided,hardCollision;
	/**
	 * Handler from the latest selectHandler call. It stays the same when no shape rule matches.
	 */
	private static CollisionHandler activeHandler;
	private static CollisionHandler sphereSphereHandler,sphereBoxHandler,boxBoxHandler;
	private static Contact[] contactPool,contactSnapshots;
	private BoundingBox field;
	/**
	 * loadLevel allocates these with 25 gate (BubbleSprite), 40 apple (FlagSprite) and 60 pattern
	 * (OscillatingBody) slots and fills them from index 0 in file order.
	 */
	private PhysicsBody[] barriers,apples,balls;
	private Layer overlay;
	private PhysicsBody orange;
	private FadeSprite orangeTarget;
	 private PhysicsBody playerBall;
	 private Ship playerSphere;
	private static int hitCount;
	/**
	 * Highest filled index in balls, apples and barriers, with -1 meaning none. Only a matching
	 * record in loadLevel changes them.
	 */
	private int lastPatternIndex,lastAppleIndex,lastGateIndex;
	int hitIndexA=-1,hitIndexB=-1,hitIndexC=-1,hitIndexD=-1;
	float startX=100,startY=100;
	private int orangeSoundId;
	private int orangeTypeId;
	private int appleSoundId;
	private SoundManager soundPlayer;
	 private boolean soundEnabled;
	private boolean vibrateEnabled;
	/**
	 * collisionCount counts flagged apples starting from -1, so it equals lastAppleIndex once
	 * every apple is flagged. levelIndex and unlockedLevel are 0-based within packIndex.
	 */
	int levelIndex,unlockedLevel,currentPack,collisionCount=0;
	 /**
	  * Every body added to the world during the current load, in order. collideBodies tests the
	  * player against the first pendingCount entries.
	  */
	 private PhysicsBody[] pendingBodies;
	/**
	 * True while run is inside a frame and the HUD is not paused. loadLevel does nothing while it
	 * is set.
	 */
	private boolean levelLoaded;
	private int pendingCount,screenWidth,screenHeight;
	private Bitmap[] ballBitmaps,appleBitmaps,orangeBitmaps;
	private Bitmap templateBitmap,backgroundBitmap;
	private float tiltY,tiltX;
	private String profile;
	private SharedPreferences prefs;
	Vibrator vibrator;
	int sdkVersion;
	private int packIndex;
	private boolean playing;
	private Layer[] renderList;
	/**
	 * While true, run only clears the render list. It is cleared at the end of a load that
	 * actually runs.
	 */
	private boolean busy;
	private Main activity;
	ProfileStore progressStore;
	private static int frameCounter;
	/**
	 * Average of scaleX and scaleY. onImpact scales its impulse thresholds by it.
	 */
	double pixelsPerMeter;
	TimerDisplay hud;
	/**
	 * These three checks return true unconditionally.
	 */
	public static boolean canAnimate(){
		return true;
	}
	static boolean canRender(){
		return true;
	}
	static boolean canLoad(){
		return true;
	}
	/**
	 * Uses the activity for services, assets and prefs and ends in showLevelTitle, which posts to
	 * uiHandler, so attach and setHandler must be called first. A repeat call recycles the old
	 * bitmaps before decoding new ones.
	 */
	public final void initGame(){
		sdkVersion=Integer.valueOf(Build.VERSION.SDK);
		vibrator=(Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
		Vector3 gravity=new Vector3(0.0,9.81);
		world=new World(gravity);
		World.resetObjectCount();
		stepper=new GameEngine(world,this);
		frameCounter=0;
		hitCount=0;
		// contactPool receives merged contacts in collideBodies. At most 50 bodies can be registered
		// per load, because pendingCount indexes pendingBodies directly.
		contactPool=new Contact[25];
		contactSnapshots=new Contact[25];
		sphereSphereHandler=new SphereSphereHandler();
		sphereBoxHandler=new SphereBoxHandler();
		boxBoxHandler=new BoxCollisionResolver();
		pendingBodies=new PhysicsBody[50];
		// Both contact arrays and pendingBodies are fully pre-filled here, so no slot starts out
		// null.
		for (int i=0; i<contactSnapshots.length; i++){
			contactPool[i]=new Contact();
			contactSnapshots[i]=new Contact();
		}
		for (int i=0; i<pendingBodies.length; i++){
			pendingBodies[i]=new PhysicsBody();
		}
		// field is sized from the values passed to setScreenSize, because the display size is read
		// only further down.
		field=new BoundingBox(screenWidth,screenHeight);
		Matrix3 inertia=new Matrix3(8.333333333333332 * (screenHeight * screenHeight),0,0,
				 0,8.333333333333332 * (screenWidth * screenWidth), 0, 
				 0, 0, 8.333333333333332 * (screenHeight * screenHeight + screenWidth * screenWidth));
		field.setAwake(false);
		field.setInertia(inertia);
		field.resetInertia();
		field.setLightDamping();
		field.setHeavyDamping();
		prefs= activity.getSharedPreferences("likeorange", Context.MODE_PRIVATE);
		WindowManager window=(WindowManager)(activity.getSystemService(Context.WINDOW_SERVICE));
		screenHeight=window.getDefaultDisplay().getHeight();
		screenWidth=window.getDefaultDisplay().getWidth();
		// These SDK levels draw a system bar over the bottom of the screen
		boolean hasSystemBar=sdkVersion>=minSdk&&sdkVersion<maxSdk;
		if(hasSystemBar){
			// For example, a 1280x800 display on API 12 becomes 1280x750, so scaleY is 750/320 =
			// 2.34375.
			screenHeight-=bottomBarHeight;
		}
		// Example: an 800x480 screen gives scaleX 1.6667, scaleY 1.5 and pixelsPerMeter 1.5833.
		scaleX=screenWidth/refWidth;
		scaleY=screenHeight/refHeight;
		pixelsPerMeter=(scaleX+scaleY)/2;
		// run appends all ten text slots to the render list. Only slot 1, the timer HUD, is filled
		// here.
		texts=new TimerDisplay[10];
		Typeface typeface=Typeface.createFromAsset(activity.getAssets(), "fonts/justov.ttf");
    	Paint bigUnderline=new Paint();
        bigUnderline.setTypeface(typeface);
    	bigUnderline.setTextAlign(Paint.Align.CENTER);
    	bigUnderline.setARGB(255, 255,255,  255);
    	// Timer text size follows the screen height, for example 30 px when scaleY is 1.5.
    	bigUnderline.setTextSize(scaleY*20);
    	hud=new TimerDisplay(screenWidth/2,bigUnderline);
    	texts[1]=hud;
    	Paint smallUnderline=new Paint();
    	smallUnderline.setTextAlign(Paint.Align.CENTER);
    	smallUnderline.setARGB(255, 255,255,  255);
    	smallUnderline.setTextSize(12);
    	Paint bigShadow=new Paint();
        bigShadow.setTypeface(typeface);
    	bigShadow.setTextAlign(Paint.Align.CENTER);
    	bigShadow.setARGB(255, 255,255,  255);
    	bigShadow.setShadowLayer(3*scaleY, 2*scaleY, 2*scaleY, 0xFFFF0000);
    	bigShadow.setTextSize(40*scaleY);
		// Every settings key carries the profile name as a suffix, and level keys also carry the
		// pack index, e.g. level<profile>_0 for the first pack.
		profile=prefs.getString("curr_profile", "");
		packIndex=prefs.getInt("pack"+profile, 0);
        soundEnabled=prefs.getBoolean("sound"+profile, false);
        vibrateEnabled=prefs.getBoolean("vibrate"+profile, true);
        currentPack=prefs.getInt("current_pack"+profile, 0);
        levelIndex=prefs.getInt("level"+profile+"_"+packIndex,0);
        unlockedLevel=prefs.getInt("current_level"+profile+"_"+packIndex,0);
        // -1 means nothing loaded yet, so the collision loops run zero times.
        lastPatternIndex=-1;
		lastAppleIndex=-1;
		lastGateIndex=-1;
		soundPlayer=new SoundManager();
		soundPlayer.init(activity);
    	soundPlayer.enabled=soundEnabled;
    	// appleSoundId and orangeSoundId are later stored in each apple's and the orange's
    	// soundKey.
    	appleSoundId=soundPlayer.lastSoundId+1;
    	soundPlayer.load(appleSoundId, R.raw.apple);
    	orangeSoundId=soundPlayer.lastSoundId+1;
    	soundPlayer.load(orangeSoundId, R.raw.orange);
    	progressStore=new ProfileStore(activity);
    	// 200 slots exceed the most run can append: 1 player, 1 orange, 40 apples, 60 patterns, 25
    	// gates, 1 overlay and 10 text slots make 138.
    	renderList=new Layer[200];
		// Sprites are built with these array objects, so later calls replace slot 0 in place
		// instead of creating new arrays.
		if(ballBitmaps==null){
			ballBitmaps=new Bitmap[1];
			appleBitmaps=new Bitmap[1];
			orangeBitmaps=new Bitmap[1];
		}
		if(ballBitmaps[0]!=null){
			ballBitmaps[0].recycle();
			ballBitmaps[0]=null;
		}
		ballBitmaps[0]=BitmapFactory.decodeResource(activity.getResources(), R.drawable.ball);
		if(appleBitmaps[0]!=null){
			appleBitmaps[0].recycle();
			appleBitmaps[0]=null;
		}
		appleBitmaps[0]=BitmapFactory.decodeResource(activity.getResources(), R.drawable.apple);
		// The orange bitmap is only released here. loadLevel decodes it when it reads an O record.
		if(orangeBitmaps[0]!=null){
			orangeBitmaps[0].recycle();
			orangeBitmaps[0]=null;
		}
		if(templateBitmap!=null){
			templateBitmap.recycle();
			templateBitmap=null;
		}
		templateBitmap=BitmapFactory.decodeResource(activity.getResources(), R.drawable.template);
		// Both the template and the background are stretched to exactly the screen size.
		// templateScaleX/Y are overwritten below, so after initGame they hold the background's
		// factors.
		templateScaleX=((float)screenWidth)/templateBitmap.getWidth();
		templateScaleY=((float)screenHeight)/templateBitmap.getHeight();
		Matrix matrix=new Matrix();
		matrix.postScale(templateScaleX, templateScaleY);
		templateBitmap=Bitmap.createBitmap(templateBitmap, 0, 0, templateBitmap.getWidth(), templateBitmap.getHeight(), matrix, true);
		if(templateBitmap.getWidth()<screenWidth){
			needsTemplateScale=true;
		}
		if(backgroundBitmap!=null){
			backgroundBitmap.recycle();
		}
		backgroundBitmap=BitmapFactory.decodeResource(activity.getResources(), R.drawable.bgh);
		templateScaleX=((float)screenWidth)/backgroundBitmap.getWidth();
		templateScaleY=((float)screenHeight)/backgroundBitmap.getHeight();
		matrix.reset();
		matrix.postScale(templateScaleX, templateScaleY);
		backgroundBitmap=Bitmap.createBitmap(backgroundBitmap, 0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), matrix, true);
		// The level is loaded but playing stays false, so nothing steps until startLevel or
		// startWorld is called.
		loadLevel();
		playing=false;
		showLevelTitle();
	}
	
	/**
	 * Picks the collider for the pair of shapes. In mixed pairs the sphere always goes to setBodyA
	 * and the box to setBodyB, so argument order does not matter there. For any other shape pair the
	 * previously active handler is returned unchanged.
	 */
	private static CollisionHandler selectHandler(PhysicsBody b1, PhysicsBody b2) {
		BoundingType l1 = (b1.getShapeType());
		BoundingType l2 = (b2.getShapeType());
		if(l1==BoundingType.BOUNDING_SPHERE&&l2==BoundingType.BOUNDING_SPHERE){
			sphereSphereHandler.setBodyA(b1);
			sphereSphereHandler.setBodyB(b2);
			activeHandler = sphereSphereHandler;
		}
		if(l1==BoundingType.BOUNDING_SPHERE&&l2==BoundingType.BOUNDING_BOX2D){
			sphereBoxHandler.setBodyA(b1);
			sphereBoxHandler.setBodyB(b2);
			activeHandler = sphereBoxHandler;
		}
		if(l1==BoundingType.BOUNDING_BOX2D&&l2==BoundingType.BOUNDING_SPHERE){
			sphereBoxHandler.setBodyA(b2);
			sphereBoxHandler.setBodyB(b1);
			activeHandler = sphereBoxHandler;
		}
		if(l1==BoundingType.BOUNDING_BOX2D&&l2==BoundingType.BOUNDING_BOX2D){
			boxBoxHandler.setBodyA(b1);
			boxBoxHandler.setBodyB(b2);
			activeHandler = boxBoxHandler;
		}
		return activeHandler;
	}
	/**
	 * Adds the body to the physics world and records it for collideBodies. pendingCount is zeroed
	 * only by resetLevel.
	 */
	private void registerBody(PhysicsBody body) {
		world.addObject(body);
		pendingBodies[pendingCount]=body;
		pendingCount++;
	}
	/**
	 * These static accessors expose the contacts and the count written by the latest collideBodies
	 * call.
	 */
	public static Contact[] getContactPool(){
		return contactPool;
	}
	public static int getHitCount() {
		return hitCount;
	}
	public static void stopPhysics(){
		stepper.stopAndClear();
	}

	/**
	 * Tests only flipped patterns, because unflipped ones are world bodies that collideBodies
	 * already covers. The scan stops at the first TOUCHING or OVERLAPPING result and then starts
	 * the player's fade; a CONTACT result alone does not count.
	 */
	private boolean checkPatternCollisions() {
    	collided=false;
    	OscillatingBody ball=null;
    		for (int i=0; i<=lastPatternIndex; i++){
    			ball=((OscillatingBody)balls[i]);
    			if (ball!=null){
    				if(ball.flipped){
    					activeHandler=selectHandler(playerBall,ball);
    					activeHandler.reset();
    					if(activeHandler!=null){
    						CollisionType collision=(activeHandler.getCollisionType());
    						switch(collision){
    						case COLLISION_NONE:
	    						break;
    						case COLLISION_CONTACT:
	    						break;
	    					case COLLISION_TOUCHING:
	    						collided=true;
	    						break;
	    					case COLLISION_OVERLAPPING:
	    						collided=true;
	    						break;
    						}
	    					
	    					if(collided){
	    						break;
	    					}
    					}
   					}
    			}
    		}
    		if(collided){
    			((Ship)playerBall).startFade();
    		}
    		return collided;
    }
	/**
	 * Same scan as for patterns, but over gates whose selected flag is set. A hit also starts the
	 * player's fade.
	 */
	private boolean checkGateCollisions() {
		collided=false;
    	BubbleSprite gate=null;
    		for (int i=0; i<=lastGateIndex; i++){
    			if (barriers[i]!=null){
    			gate=(BubbleSprite)barriers[i];
    			if(gate.selected){
    				activeHandler=selectHandler(playerBall,gate);
    				activeHandler.reset();
    				if(activeHandler!=null){
    					CollisionType collision=(activeHandler.getCollisionType());
    	    			switch(collision){
    	    			case COLLISION_NONE:
    						break;
    					case COLLISION_CONTACT:
    						break;
    					case COLLISION_TOUCHING:
    						collided=true;
    						break;
    					case COLLISION_OVERLAPPING:
    						collided=true;
    						break;
    	    			}
    	    			if(collided){
    	    				break;
    	    			}
    				}
    			}
    			}
    		}
    		if(collided){
    			((Ship)playerBall).startFade();
    		}
    		return collided;
    }
	/**
	 * Tests unflagged apples and stops at the first hit, so each call flags at most one apple. A
	 * flagged apple then drops out of this scan and out of the render list.
	 */
	private boolean checkAppleCollisions() {
		collided=false;
		FlagSprite apple = null;
    	for (int i=0; i<=lastAppleIndex; i++){
    		if(apples[i]!=null){
    			apple=((FlagSprite)apples[i]);
    			if(!apple.isFlagged()){
    				activeHandler=selectHandler(playerBall,apple);
    				activeHandler.reset();
    				if(activeHandler!=null){
    					CollisionType collision=(activeHandler.getCollisionType());
    	    			switch(collision){
    	    			case COLLISION_NONE:
    						break;
    					case COLLISION_CONTACT:
    						break;
    					case COLLISION_TOUCHING:
    						collided=true;
    						break;
    					case COLLISION_OVERLAPPING:
    						collided=true;
    						break;
    	    			}
    	    			if(collided){
    	    				break;
    	    			}
    				}
    			}
    			
    		}
    	}
    	// apple still refers to the apple that ended the loop, because the loop breaks right after
    	// a hit.
    	if(collided){
    		if(!apple.isFlagged()){
    			apple.flag();
    			collisionCount++;
    		}
    	}
    	return collided;
    }
	/**
	 * Stops the stepper before reloading, and zeroes pendingCount so loadLevel registers bodies
	 * from slot 0 again. Hit counters, the HUD and the hit indexes are reset. levelIndex is left
	 * to the caller.
	 */
	private void resetLevel(){
		stepper.stopAndClear();
		wallHits=0;
		screenEdgeHits=0;
		pendingCount=0;
		loadLevel();
		hud.reset();
		hitIndexA=-1;
		hitIndexB=-1;
		hitIndexC=-1;
		hitIndexD=-1;
	}
	/**
	 * The title uses 1-based numbers: packIndex 0 and levelIndex 2 show "Level 1-3". Message 3 is
	 * then sent to uiHandler.
	 */
	private void showLevelTitle() {
    	activity.showMessage("Level "+(packIndex+1)+"-"+(this.levelIndex+1));
    	Message msg=new Message();
    	msg.what=3;
    	uiHandler.sendMessage(msg); 
	}
	private int renderIndex;
	float templateScaleY,templateScaleX;
	private boolean needsTemplateScale;
	private int wallHits=0,screenEdgeHits=0;
	/**
	 * Nothing happens while levelLoaded is set, and busy then stays true, so run keeps skipping
	 * frames. Otherwise the field is registered first, fresh arrays are allocated and each record
	 * line adds one object. An IOException is printed, and records read before it stay loaded.
	 */
	private void loadLevel(){	
		busy=true;
		if(!levelLoaded){
		registerBody(field);
		// Starts at -1 so that, in a one-apple level, the first flagged apple brings the count to
		// 0, matching lastAppleIndex 0.
		collisionCount=-1;
		balls=null;
		barriers=null;
		apples=null;
		apples=new FlagSprite[40];
		balls=new OscillatingBody[60];
		barriers=new BubbleSprite[25];
    	// The orange object is kept across loads, so its fade, touch and alpha state is cleared
    	// before the file can reposition it.
    	if(orange!=null){
    		((FadeSprite)orange).fade(false);
    		((FadeSprite)orange).setTouched(false);
    		((FadeSprite)orange).resetAlpha();
    		((FadeSprite)orange).resetFade();
    	}
		try {
			// Level files are kept in one folder per screen width
			String levelId="other";
			switch(screenWidth){
			case 320:
				levelId="320";
				break;
			case 400:
				levelId="400";
				break;
			case 432:
				levelId="432";
				break;
			case 480:
				levelId="normal";
				break;
			case 800:
				levelId="800";
				break;
			case 854:
				levelId="854";
				break;
			}
			if(screenWidth>854){
				levelId="xlarge";
			}
			// Example: packIndex 0 and levelIndex 2 on an 800-wide screen open
			// levels/pack1/800/level3.dat. A 1024-wide screen uses the xlarge folder, and a
			// 600-wide one the other folder.
			String levelPath="levels/pack"+(packIndex+1)+"/"+levelId+"/";
			String levelBase="level"+(this.levelIndex+1)+".dat";
	        levelBase=(levelPath+levelBase);
	        InputStream is=activity.getAssets().open(levelBase);
			InputStreamReader isr=new InputStreamReader(is);
			BufferedReader reader=new BufferedReader(isr);
			// Until a T record matches the folder, coordinates are scaled from the 480x320
			// reference.
			float tempScaleX=scaleX,
			tempScaleY=scaleY;
			int patternIndex=-1,gateIndex=-1,appleIndex=-1;
			// Each line is a type token, then '_' and fields separated by '|'. A line without '_'
			// leaves the parser on the type tokenizer, which has no tokens left.
			while((levelBase=reader.readLine())!=null){
				StringTokenizer parser=new StringTokenizer(levelBase,"_");
				levelBase=parser.nextToken();
				if(parser.hasMoreElements()){
					levelPath=parser.nextToken();
					parser=new StringTokenizer(levelPath, "|");
				}
				// A T record naming this folder means later coordinates are already in this
				// width's pixels, so the scale becomes 1. For xlarge they are scaled from 1280x720
				// instead: a height of 752 gives tempScaleY 1.044. Only records after it are
				// affected.
				if(levelBase.equals("T")){
					levelPath=parser.nextToken();
					if(levelPath.equalsIgnoreCase(levelId)){
						tempScaleX=1;
						tempScaleY=1;
						if(levelPath.equalsIgnoreCase("xlarge")){
							tempScaleX=((float)screenWidth)/refWidthLarge;
							tempScaleY=((float)screenHeight)/refHeightLarge;
						}
					}
				}
				
				if(levelBase.equals("B")){
					// The player radius comes from scaleY, not tempScaleY. With scaleY 1.5,
					// Math.round(19.5) gives 20, and the ball bitmap is rescaled to 40 px wide.
					int g=Math.round(13*scaleY);
					levelBase=parser.nextToken();
					float x=tempScaleX*(Integer.valueOf(levelBase));
					levelBase=parser.nextToken();
					float y=tempScaleY*(Integer.valueOf(levelBase));
					// Each B record decodes the ball bitmap afresh, so the rescale always starts
					// from the resource size.
					if(ballBitmaps[0]!=null){
						ballBitmaps[0].recycle();
						ballBitmaps[0]=null;
					}
					ballBitmaps[0]=BitmapFactory.decodeResource(activity.getResources(), R.drawable.ball);
					float bitmapScale=((float)(g*2))/ballBitmaps[0].getWidth();
					Matrix matrix=new Matrix();
					matrix.postScale(bitmapScale, bitmapScale);
					ballBitmaps[0]=Bitmap.createBitmap(ballBitmaps[0], 0, 0, ballBitmaps[0].getWidth(), ballBitmaps[0].getHeight(), matrix, true);
					Vector3 pos=new Vector3(x,y);
					playerBall=new Ship(pos,activity,ballBitmaps);
					playerBall.setSize(g);
					((Ship)playerBall).prepare();
					playerBall.setHeavyDamping();
					playerBall.setAwake(true);
					registerBody(playerBall);
					playerSphere=(Ship)playerBall;
				}
	    		// Pattern line: x|y|w|h|flipped, optionally followed by
	    		// moving|lowX|highX|movesX|movesY|lowY|highY[|speed]. Unflipped patterns become
	    		// physics bodies. Flipped ones are never registered and are only tested in
	    		// checkPatternCollisions.
	    		if(levelBase.equals("W")){
	    			patternIndex++;
					levelBase=parser.nextToken();
					float xa=Float.valueOf(levelBase)*tempScaleX;
					levelBase=parser.nextToken();
					float ya=Float.valueOf(levelBase)*tempScaleY;
					levelBase=parser.nextToken();
					float widtha=Integer.valueOf(levelBase)*tempScaleX;
					levelBase=parser.nextToken();
					float heighta=Integer.valueOf(levelBase)*tempScaleY;
					levelBase=parser.nextToken();
					boolean flippeda=Boolean.valueOf(levelBase);
					balls[patternIndex]=new OscillatingBody
					(new Vector3(xa,ya),Math.round(widtha),Math.round(heighta),templateBitmap);
					((OscillatingBody)balls[patternIndex]).setFlipped(flippeda);
					lastPatternIndex=patternIndex;
					balls[patternIndex].setHeavyDamping();
					balls[patternIndex].setAwake(false);
					if(!flippeda){
						registerBody(balls[patternIndex]);
					}
					// The moving block is read only when the next token parses as true. A false
					// token ends the record there.
					if(parser.hasMoreTokens()&&Boolean.valueOf(parser.nextToken())){
						((OscillatingBody)balls[patternIndex]).toggleOscillation();
						levelBase=parser.nextToken();
						xa=Integer.valueOf(levelBase);
						xa*=tempScaleY;
						levelBase=parser.nextToken();
						ya=Integer.valueOf(levelBase);
						ya*=tempScaleY;
						levelBase=parser.nextToken();
						boolean xalim=Boolean.valueOf(levelBase);
						levelBase=parser.nextToken();
						boolean yalim=Boolean.valueOf(levelBase);
						levelBase=parser.nextToken();
						widtha=Integer.valueOf(levelBase)*tempScaleX;
						levelBase=parser.nextToken();
						heighta=Integer.valueOf(levelBase)*tempScaleX;
						// Base speed is scaleY for horizontal motion and scaleX for vertical
						// motion; the vertical one wins when both are set. It is multiplied by the
						// body's speed, which the optional last field overrides: scaleY 1.5 and
						// speed 4 give Math.round(6.0) = 6.
						float speed=0;
						if (xalim){
							speed=scaleY;
							((OscillatingBody)balls[patternIndex]).oscillateX=xalim;
							((OscillatingBody)balls[patternIndex]).setLowerBoundX(Math.round(xa));
							((OscillatingBody)balls[patternIndex]).setUpperBoundX(Math.round(ya));
							// Both the rx/ry and fx/fy parts of position are set from
							// lastPosition, so they match when oscillation starts.
							balls[patternIndex].position.rx=(balls[patternIndex].lastPosition.rx);
							balls[patternIndex].position.ry=(balls[patternIndex].lastPosition.ry);
							balls[patternIndex].position.fx=balls[patternIndex].lastPosition.rx;
							balls[patternIndex].position.fy=balls[patternIndex].lastPosition.ry;
						}
						if (yalim){
							speed=scaleX;
							((OscillatingBody)balls[patternIndex]).oscillateY=yalim;
							((OscillatingBody)balls[patternIndex]).setLowerBoundY(Math.round(widtha));
							((OscillatingBody)balls[patternIndex]).setUpperBoundY(Math.round(heighta));
							balls[patternIndex].position.rx=(balls[patternIndex].lastPosition.rx);
							balls[patternIndex].position.ry=(balls[patternIndex].lastPosition.ry);
							balls[patternIndex].position.fx=balls[patternIndex].lastPosition.rx;
							balls[patternIndex].position.fy=balls[patternIndex].lastPosition.ry;
						}
						if(parser.hasMoreTokens()){
							levelBase=parser.nextToken();
							float customSpeed=Float.valueOf(levelBase);
							balls[patternIndex].setSpeed(customSpeed);
							Log.v("speed","speed = "+customSpeed);
						}
						speed=speed*balls[patternIndex].getSpeed();
						balls[patternIndex].setSpeed(Math.round(speed));
						balls[patternIndex].updateBounds();
					}
				}
				if(levelBase.equals("A")){
					appleIndex++;
					levelBase=parser.nextToken();
					float x=tempScaleX*Float.valueOf(levelBase);
					levelBase=parser.nextToken();
					float y=tempScaleY*Float.valueOf(levelBase);
					levelBase=parser.nextToken();
					float size=tempScaleY*Float.valueOf(levelBase);
					// Each apple rescales slot 0 from its current width to 2*(int)size pixels, so
					// the bitmap ends up sized for the latest apple. A size of 12.6 truncates to
					// 12, giving 24 px.
					float bitmapScale=((float)((int)size*2))/appleBitmaps[0].getWidth();
					Matrix matrix=new Matrix();
					matrix.postScale(bitmapScale, bitmapScale);
					appleBitmaps[0]=Bitmap.createBitmap(appleBitmaps[0], 0, 0, appleBitmaps[0].getWidth(), appleBitmaps[0].getHeight(), matrix, true);
					apples[appleIndex]=new FlagSprite(new Vector3(x,y),appleBitmaps);
					apples[appleIndex].setSize((int)size);
					apples[appleIndex].setSoundPlayer(soundPlayer);
					apples[appleIndex].soundKey=appleSoundId;
					lastAppleIndex=appleIndex;
				}
	    		// Gate record: x|y|size|radius|selected. Optional groups follow and are read only
	    		// while tokens remain, so a later group needs all the earlier ones:
	    		// animating|timestamp, radius override, mirrored|centerX|centerY|angle,
	    		// referenceX|referenceY, then scaleY.
	    		if(levelBase.equals("C")){
	    			gateIndex++;
					levelBase=parser.nextToken();
					float xa=Float.valueOf(levelBase)*tempScaleX;
					levelBase=parser.nextToken();
					float ya=Float.valueOf(levelBase)*tempScaleY;
					levelBase=parser.nextToken();
					float size=Float.valueOf(levelBase)*tempScaleY;
					levelBase=parser.nextToken();
					float radii=Float.valueOf(levelBase)*tempScaleY;
					levelBase=parser.nextToken();
					boolean flippeda=Boolean.valueOf(levelBase);
					barriers[gateIndex]=new BubbleSprite
					(new Vector3(xa,ya),(int)radii,templateBitmap);
					barriers[gateIndex].setSize((int)size);
					((BubbleSprite)barriers[gateIndex]).setSelected(flippeda);
					if(parser.hasMoreTokens()){
						levelBase=parser.nextToken();
						boolean animating=Boolean.valueOf(levelBase);
						levelBase=parser.nextToken();
						long timeStamp=Long.valueOf(levelBase);
						((BubbleSprite)barriers[gateIndex]).setAnimating(animating);
						((BubbleSprite)barriers[gateIndex]).setTimeStamp(timeStamp);
					}
					if(parser.hasMoreTokens()){
						levelBase=parser.nextToken();
						radii=tempScaleY*Float.valueOf(levelBase);
						((BubbleSprite)barriers[gateIndex]).radius=(int)radii;
						barriers[gateIndex].setSize((int)radii);
						((BubbleSprite)barriers[gateIndex]).buildFrames();
					}
					if(parser.hasMoreTokens()){
						levelBase=parser.nextToken();
						boolean locked=Boolean.valueOf(levelBase);
						levelBase=parser.nextToken();
						xa=Integer.valueOf(levelBase)*tempScaleX;
						levelBase=parser.nextToken();
						ya=Integer.valueOf(levelBase)*tempScaleY;
						long rx=Math.round(xa);
						long ry=Math.round(ya);
						Vector3 pos=new Vector3(rx,ry);
						levelBase=(parser.nextToken());
						float angle=Float.valueOf(levelBase);
						barriers[gateIndex].setMirrored(locked);
						// The same rounded point serves as centre and as velocity, and the angle
						// serves as both angular velocity and starting angle.
						barriers[gateIndex].setCenter(pos);
						barriers[gateIndex].setAngularVelocity(angle);
						barriers[gateIndex].setVelocity(pos);
						barriers[gateIndex].setAngle(angle);
					}
					if(parser.hasMoreTokens()){
						levelBase=parser.nextToken();
						xa=Integer.valueOf(levelBase)*tempScaleX;
						levelBase=parser.nextToken();
						ya=Integer.valueOf(levelBase)*tempScaleY;
						int rx=Math.round(xa);
						int ry=Math.round(ya);
						Vector2 reference=new Vector2
						(rx,ry);
						// The reference point replaces the position only for mirrored gates, but
						// the bounds are recomputed in either case.
						if(barriers[gateIndex].isMirrored()){
							barriers[gateIndex].position.assign(reference);
							barriers[gateIndex].lastPosition.assign(reference);
						}
						barriers[gateIndex].updateBounds();
					}
					if(parser.hasMoreTokens()){
						levelBase=parser.nextToken();
						// This local scaleY shadows the field of the same name inside this block.
						float scaleY=Float.valueOf(levelBase)*tempScaleY;
						barriers[gateIndex].setScaleY(scaleY);
					}
					// Applied to whatever scaleY the gate holds at this point, including a value
					// set from the optional field just above.
					barriers[gateIndex].setScaleY((barriers[gateIndex].getScaleY()*tempScaleY));
					lastGateIndex=gateIndex;
				}
	    		// Orange record: x|y|radius. The bitmap is decoded afresh, scaled to 2*radius
	    		// pixels and turned into a mutable ARGB_8888 copy.
	    		if(levelBase.equals("O")){
	    			if(orangeBitmaps[0]!=null){
	    				orangeBitmaps[0].recycle();
	    			}
					orangeBitmaps[0]=BitmapFactory.decodeResource(activity.getResources(), R.drawable.orange);
					levelBase=parser.nextToken();
					float x=tempScaleX*Float.valueOf(levelBase);
					levelBase=parser.nextToken();
					float y=tempScaleY*Float.valueOf(levelBase);
					levelBase=parser.nextToken();
					float g=tempScaleY*Float.valueOf(levelBase);
					float bitmapScale=2*g/orangeBitmaps[0].getWidth();
					Matrix matrix=new Matrix();
					matrix.postScale(bitmapScale, bitmapScale);
					orangeBitmaps[0]=Bitmap.createBitmap(orangeBitmaps[0], 0, 0, orangeBitmaps[0].getWidth(), orangeBitmaps[0].getHeight(), matrix, true);
					orangeBitmaps[0]=orangeBitmaps[0].copy(Bitmap.Config.ARGB_8888,true);
					// Only the first O record ever creates the orange. Later loads move the
					// existing object, with its position rounded to whole pixels.
					if(orange==null){
						orange=new FadeSprite(new Vector3(x,y),orangeBitmaps);
						orangeTarget=(FadeSprite)orange;
					}else{
						orange.position.rx=Math.round(x);
						orange.position.ry=Math.round(y);
						orange.position.fx=orange.position.rx;
						orange.position.fy=orange.position.ry;
						orange.updateBounds();
					}
					orange.setSize((int)g);
					orange.setSoundPlayer(soundPlayer);
					orange.soundKey=orangeSoundId;
					// orangeTarget is the same object as orange, held as a FadeSprite.
					orangeTarget.tag=orangeTypeId;
					orangeTarget.setFading(false);
					((FadeSprite)orange).captureFrame();
	    		}
	    		
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			finalize();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		busy=false;
		}
	}
	/**
	 * Thresholds scale with pixelsPerMeter and ignore the sign. At 1.5833, an impulse above 7.77
	 * vibrates for 15 ms when enabled, and one above 15.53 also counts a hit: on the screen edge
	 * when the body is the BoundingBox field, otherwise on a wall.
	 */
	public final void onImpact(double impulseMag, PhysicsBody body){
		double G=Math.abs(impulseMag);
		if (vibrateEnabled&&G>pixelsPerMeter*4.905){
			vibrator.vibrate(15L);
		}
		if (G>pixelsPerMeter*9.81){
			if(body instanceof BoundingBox){
				screenEdgeHits++;
			}else{
				wallHits++;
			}
		} 
    }
	/**
	 * Only stored here. run passes these values to applyInput on the next playing frame.
	 */
	public final void setTilt(float x, float y){
		tiltX=x;
		tiltY=y;
    }
	/**
	 * initGame reads these only to size the field. The display size it reads afterwards replaces
	 * both values.
	 */
	public final void setScreenSize(int width, int height){
		screenHeight=height;
		screenWidth=width;
    }
	/**
	 * Throws ClassCastException unless parent is a Main.
	 */
	public final void attach(Activity parent){
		activity=(Main)parent;
    }
	Handler uiHandler;
	float scaleX;
	float scaleY;
	TimerDisplay[] texts;
	/**
	 * uiHandler receives what=3 when a level title is shown and what=2 when a result is recorded.
	 */
	public final void setHandler(Handler handler){
		uiHandler=handler;
    }
	/**
	 * Advances only when the next level is already unlocked, and never past index 14. run() steps
	 * play only while playing is true, and the title is shown only when play is false.
	 */
	public final void finishLevel(boolean play){
		playing=play;
		busy=true;
		// Example: levelIndex 4 with unlockedLevel 5 moves to 5 and saves it. With unlockedLevel
		// 4, the same level is reloaded.
		if(unlockedLevel>levelIndex){
			if(levelIndex+1<15){
				levelIndex++;
			}
			SharedPreferences.Editor edit=prefs.edit();
			edit.putInt("level"+this.profile+"_"+packIndex, levelIndex);
			edit.commit();
		}
		resetLevel();
		if(!play){
			showLevelTitle();
		}
    }
	/**
	 * Tests the player against every registered body except itself, rebuilding hitCount from 0
	 * each call. Both TOUCHING and OVERLAPPING merge contacts into contactPool, but only TOUCHING
	 * sets hardCollision.
	 */
	protected final boolean collideBodies(){
		hitCount=0;
		collided=false;
		hardCollision=false;
		// pendingCount is read once, so the loop covers only bodies registered before the call.
		int p=pendingCount;
		for (int i=0; i<p; i++){
			// The player is registered too, so this identity check keeps it from being tested
			// against itself.
			if(playerBall!=pendingBodies[i]){
				activeHandler=selectHandler(playerBall,
				pendingBodies[i]);
				activeHandler.reset();
				if(activeHandler!=null){
					CollisionType collision=(activeHandler.getCollisionType());
					switch(collision){
					case COLLISION_NONE:
						break;
					case COLLISION_CONTACT:
						break;
					case COLLISION_TOUCHING:
						hitCount=Contact.mergeContacts
						(contactPool,activeHandler.getContacts(),activeHandler.getCount(),hitCount);
						hardCollision=true;
						collided=true;
						break;
					case COLLISION_OVERLAPPING:
						collided=true;
						hitCount=Contact.mergeContacts
						(contactPool,activeHandler.getContacts(),activeHandler.getCount(),hitCount);
						break;
					}
				}
			}
		}
		return collided;
	}
	/**
	 * Saves the current levelIndex under the profile and pack key, then reloads the same level.
	 */
	public final void restartLevel(boolean play){
		playing=play;
		busy=true;
		SharedPreferences.Editor edit=prefs.edit();
		edit.putInt("level"+this.profile+"_"+packIndex, levelIndex);
		edit.commit();
		resetLevel();
		if(!play){
			showLevelTitle();
		}
    }
	public final Layer[] getRenderList(){
		return renderList;
	}
	public final Bitmap getBackground(){
		return backgroundBitmap;
	}
	/**
	 * A changed profile or pack reads its own stored level, and levelIndex is clamped so it never
	 * points past the unlocked level of the newly read pack.
	 */
	public final void reloadSettings(){
		// The key is built from the old profile and pack before they are read again, so the
		// comparison below detects a change.
		String levelKey="level"+profile+"_"+packIndex;
		profile=prefs.getString("curr_profile", "");
		soundEnabled=prefs.getBoolean("sound"+profile, false);
		vibrateEnabled=prefs.getBoolean("vibrate"+profile, true);
		currentPack=prefs.getInt("current_pack"+profile, 0);
		packIndex=prefs.getInt("pack"+profile, 0);
        unlockedLevel=prefs.getInt("current_level"+profile+"_"+packIndex,0);
        if(!levelKey.equals("level"+profile+"_"+packIndex)){
        	levelIndex=prefs.getInt("level"+profile+"_"+packIndex,0);
        }
        // Example: a stored level 7 in a pack unlocked only to 5 is clamped to 5.
        if(levelIndex>unlockedLevel){
        	levelIndex=unlockedLevel;
        }
		restartLevel(false);
	}
	/**
	 * Clears the hit counters and the timer before starting. startWorld only starts the stepper
	 * with the current state.
	 */
	public final void startLevel(){
		playing=true;
		wallHits=0;
		screenEdgeHits=0;
		hud.reset();
		startWorld();
	}
	public final void startWorld(){
		playing=true;
		stepper.start();
	}
	/**
	 * Steps back one level, but not below 0, then reloads with play stopped and shows the title.
	 * From levelIndex 3 it reloads level3.dat as index 2.
	 */
	public final void retryLevel() {
    	playing=false;
    	busy=true;
        if(levelIndex>0){
        	levelIndex--;
        }
        resetLevel();
        showLevelTitle();
	}
	/**
	 * Must follow initGame, because it dereferences the bitmap arrays, barriers and balls. The
	 * bitmaps are recycled but their references are kept.
	 */
	public final void releaseBitmaps() {
		if(templateBitmap!=null){
			templateBitmap.recycle();
		}
		if(backgroundBitmap!=null){
			backgroundBitmap.recycle();
		}
		if(ballBitmaps[0]!=null){
			ballBitmaps[0].recycle();
		}
		if(appleBitmaps[0]!=null){
			appleBitmaps[0].recycle();
		}
		if(orangeBitmaps[0]!=null){
			orangeBitmaps[0].recycle();
		}
		for (int i=0; i<barriers.length; i++){
			if(barriers[i]!=null){
				 ((BubbleSprite)barriers[i]).releaseFrames();
			} 
		}
		for (PhysicsBody body:balls){
			if(body!=null){
				 ((OscillatingBody)body).releaseBitmaps();
			} 
		}
	}
	/**
	 * Each frame first clears the previous list up to renderIndex and stops there while busy.
	 * Otherwise it plays or records a result, runs the collision checks while playing, and
	 * rebuilds the render list.
	 */
	@Override
	public final void run() {
		for (int i=0;i<=renderIndex;i++) {
			if(renderList[i]!=null){
				renderList[i]=null;
			}
		}
		if(!busy){
			if(!hud.paused){
				// While this is set, a loadLevel call returns without rebuilding the arrays this
				// frame reads.
				levelLoaded=true;
			}
			if(playing){
				// While the orange is not touched, this is live play. Once the player has touched
				// the orange, the else branch records the result instead.
				if(!orangeTarget.isTouched()){
					if(!hud.started){
		    			hud.started=true;
		    		}
					// levelLoaded is cleared first so the reload inside restartLevel is not
					// skipped. The title is then shown and the stepper reset.
					if(!playerSphere.update()){
						levelLoaded=false;
						busy=true;
						restartLevel(false);
						stepper.reset();
					}else if(!playerSphere.isStopped()){
						if(hud.started&&!hud.paused){
			    			if(!hud.running){
			    				hud.running=true;
			    			}
			    			if(hud.startTime == 0L){
			    				hud.startTime = System.currentTimeMillis();
			    			}
			    			// Example: an elapsed time of 65,042 ms gives millis 42, minutes 1 and
			    			// seconds 5, which the branches below format as 1:05.042.
			    			hud.elapsed = (System.currentTimeMillis()-hud.startTime);
			    			int millis=(int)(hud.elapsed%1000);
			    			int time=(int)(hud.elapsed/1000);
			    			int minutes=time/60;
			    			long seconds=(time-minutes*60);
			    			hud.minutesText.setLength(0);
			    			hud.minutesText.append(minutes);
			    			hud.secondsText.setLength(0);
			    			hud.secondsText.append(seconds);
			    			hud.millisText.setLength(0);
			    			hud.millisText.append(millis);
			    			hud.timeBuffer.setLength(0);
			    			
			    			
			    			// Seconds are padded to two digits and milliseconds to three; minutes
			    			// are not padded.
			    			if(seconds  < 10){
			    				if(millis<10){
			    					hud.timeBuffer.append(hud.minutesText);
			    					hud.timeBuffer.append(":0");
			    					hud.timeBuffer.append(hud.secondsText);
			    					hud.timeBuffer.append(".00");
			    					hud.timeBuffer.append(hud.millisText);
			    				}else if(millis<100){
			    					hud.timeBuffer.append(hud.minutesText);
			    					hud.timeBuffer.append(":0");
			    					hud.timeBuffer.append(hud.secondsText);
			    					hud.timeBuffer.append(".0");
			    					hud.timeBuffer.append(hud.millisText);
			    				}else{
			    					hud.timeBuffer.append(hud.minutesText);
			    					hud.timeBuffer.append(":0");
			    					hud.timeBuffer.append(hud.secondsText);
			    					hud.timeBuffer.append(".");
			    					hud.timeBuffer.append(hud.millisText);
			    				}
			    			}else{
			    				if(millis<10){
			    					hud.timeBuffer.append(hud.minutesText);
			    					hud.timeBuffer.append(":");
			    					hud.timeBuffer.append(hud.secondsText);
			    					hud.timeBuffer.append(".00");
			    					hud.timeBuffer.append(hud.millisText);
			    				}else if(millis<100){
			    					hud.timeBuffer.append(hud.minutesText);
			    					hud.timeBuffer.append(":");
			    					hud.timeBuffer.append(hud.secondsText);
			    					hud.timeBuffer.append(".0");
			    					hud.timeBuffer.append(hud.millisText);
			    				}else{
			    					hud.timeBuffer.append(hud.minutesText);
			    					hud.timeBuffer.append(":");
			    					hud.timeBuffer.append(hud.secondsText);
			    					hud.timeBuffer.append(".");
			    					hud.timeBuffer.append(hud.millisText);
			    				}
			    			}
			    		}
						// Gate attraction and tilt are applied before the physics step, so both
						// act in this frame's step.
						playerSphere.applyAttraction(barriers);
						playerSphere.applyInput(tiltX, tiltY);
						stepper.update();
					}
					
					// Patterns oscillate and gates update even while the ship is stopped.
					for (int i=0; i<balls.length; i++){
						if (balls[i]!=null){
							balls[i].oscillate();
						}
					}
					for (int i=0; i<barriers.length; i++){
						if (barriers[i]!=null){
							barriers[i].update();
						}
					}
					// With 3 apples, lastAppleIndex is 2 and collisionCount reaches 2 on the third
					// flag. The >=0 guard keeps the starting value -1 from matching a
					// lastAppleIndex of -1.
					if (collisionCount==lastAppleIndex&&collisionCount>=0){
						// For pack index 1 levels 12 and 14, and pack index 3 level 3 (0-based),
						// patterns are made deadly while the orange is not yet faded.
						if(!orangeTarget.isFaded()&&((packIndex==1&&(levelIndex==12||levelIndex==14))
						||(packIndex==3&&(levelIndex==3)))){
							for (int i=0; i<balls.length; i++){
								if (balls[i]!=null){
									balls[i].makeDeadly();
								}
							}
						}
						// The condition stays true on later frames, so fade(true) is called again
						// on each of them.
						orangeTarget.fade(true);
					}
				}else{
					// hud.paused is set inside this block, so the results are stored once per
					// completion.
					if(hud.paused==false){
			    		ProfileStore s=progressStore;
			    		String profile=this.profile;
			    		int packIndex=this.packIndex;
			    		int levelIndex=this.levelIndex;
			    		long currentTime=hud.elapsed;
			    		long time=currentTime;
			    		// The loop runs up to totalProfiles inclusive. If no stored name matches,
			    		// time stays equal to the current time and is saved as a new best.
			    		for (int i=0; i<=s.totalProfiles; i++){
			        		if(s.prefs.getString("name"+i, "").equals(profile)){
			        			// Pack and level are joined without a separator, e.g. pack 1 level
			        			// 2 gives time<profile>_12.
			        			time=s.prefs.getLong("time"+profile+"_"+packIndex+levelIndex, 0);
			        		}
			        	}
			        	// A stored 0 means no record yet, so any time is saved.
			        	if(currentTime<=time||time==0){
			        		SharedPreferences.Editor editor=s.prefs.edit();
			                editor.putLong("time"+profile+"_"+packIndex+levelIndex, currentTime);
			                editor.commit();
			        	}
			    		String currentBestTime=progressStore.getBestTime(packIndex, this.levelIndex);
			    		activity.showMessage(currentBestTime);
			    		hud.paused=true;
			    		Message msg=new Message();
			        	msg.what=2;
			        	uiHandler.sendMessage(msg);	
			    		// Unlocks exactly the next level: finishing index 4 sets unlockedLevel to
			    		// 5 unless it is already at least 5.
			    		if(unlockedLevel<this.levelIndex+1){
			    			unlockedLevel=this.levelIndex+1;
			    			SharedPreferences.Editor edit=prefs.edit();
			    			edit.putInt("current_level"+this.profile+"_"+packIndex, unlockedLevel);
			    			edit.commit();
			    		}
			    		// -1 is the default for no record, so the first completion stores its wall
			    		// hit count and later completions store only a lower one.
			    		int reward=prefs.getInt("rewardWallMin"+this.profile+"_"+packIndex+"_"+this.levelIndex, -1);
			    		if(wallHits<reward||reward==-1){
			    			SharedPreferences.Editor edit=prefs.edit();
			    			edit.putInt("rewardWallMin"+this.profile+"_"+packIndex+"_"+this.levelIndex,wallHits);
			    			edit.commit();
			    		}
			    		// This class sets the reward flag to true here and never clears it.
			    		if(wallHits==0){
			    			SharedPreferences.Editor edit=prefs.edit();
			    			edit.putBoolean("rewardWall"+this.profile+"_"+packIndex+"_"+this.levelIndex,true);
			    			edit.commit();
			    		}
			    		reward=prefs.getInt("rewardScreenEdgeMin"+this.profile+"_"+packIndex+"_"+this.levelIndex, -1);
			    		if(screenEdgeHits<reward||reward==-1){
			    			SharedPreferences.Editor edit=prefs.edit();
			    			edit.putInt("rewardScreenEdgeMin"+this.profile+"_"+packIndex+"_"+this.levelIndex,screenEdgeHits);
			    			edit.commit();
			    		}
			    		if(screenEdgeHits==0){
			    			SharedPreferences.Editor edit=prefs.edit();
			    			edit.putBoolean("rewardScreenEdge"+this.profile+"_"+packIndex+"_"+this.levelIndex,true);
			    			edit.commit();
			    		}
					}
				}
				// These checks run on every playing frame, even after the orange is touched. Only
				// their side effects matter here: a fade on the ship and flagged apples.
				checkPatternCollisions();
				checkGateCollisions();
				checkAppleCollisions();
				// Cleared so that the orange test starts from its own result and not from the
				// apple scan's.
				collided=false;
		    	// The orange is only collidable once faded in. Touching it sets touched, which
		    	// sends the next frame into result recording instead of play.
		    	if(orangeTarget.isFaded()){
					activeHandler=selectHandler(playerBall,orange);
					CollisionType collision=(activeHandler.getCollisionType());
					switch(collision){
					case COLLISION_NONE:
						break;
					case COLLISION_CONTACT:
						break;
					case COLLISION_TOUCHING:
						collided=true;
						break;
					case COLLISION_OVERLAPPING:
						collided=true;
						break;
					}
					if(collided){
						if(!orangeTarget.isFading()){
							orangeTarget.setFading(true);
							orangeTarget.resetFade();
				        }
						orangeTarget.setTouched(true);
					}
				}
			}
			// The player always takes slot 0. The orange follows only while it is faded in and
			// untouched.
			renderIndex=0;
			renderList[renderIndex]=playerBall;
			if(!((FadeSprite)orange).isTouched()&&((FadeSprite)orange).isFaded()){
				renderIndex++;
				renderList[renderIndex]=(orange);
			}
			for (int i=0; i<apples.length; i++){
				if (apples[i]!=null&&!((FlagSprite)apples[i]).isFlagged()){
					renderIndex++;
					renderList[renderIndex]=(apples[i]);
				}
			}
			for (int i=0; i<balls.length; i++){
				if (balls[i]!=null){
					renderIndex++;
					renderList[renderIndex]=(balls[i]);
				}
			}
			for (int i=0; i<barriers.length; i++){
				if (barriers[i]!=null&&!((BubbleSprite)barriers[i]).hidden){
					renderIndex++;
					renderList[renderIndex]=(barriers[i]);
				}
			}
			if (overlay!=null){
				renderIndex++;
				renderList[renderIndex]=(overlay);
			}
			
			// renderIndex advances for all ten text slots, empty ones included, so null gaps can
			// occur and readers of the list must skip them.
			for (int i=0; i<texts.length; i++){
				renderIndex++;
				if(texts[i]!=null){
					renderList[renderIndex]=(texts[i]);
				}
			}
			// Cleared at the end of the frame, so loadLevel can run again until the next frame
			// starts.
			levelLoaded=false;
		}
	}
}
