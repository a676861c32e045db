/*
 * Runs the game screen: it locks landscape, loads a banner ad, wires the next, restart and start
 * buttons, and connects a GameSurfaceView, a BitmapLayerRenderer and a LevelController. The
 * controller becomes the render thread's task and supplies the renderer's layers and background.
 * Accelerometer readings, remapped for display rotation, reach the controller as tilt. Buttons and
 * menu items post what=1 messages to MainHandler and drive level changes, while pause and resume
 * switch rendering, physics, the sensor listener and music together.
 */
package game.likeorage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.lang.reflect.Method;

public class Main extends Activity  implements SensorEventListener , OnClickListener{
  
  /**
   * Display rotation, read once in onCreate; onSensorChanged uses it to choose the axis mapping.
   */
  int screenRotation;
  
  
  private SensorManager sensorManager;
  private Sensor accelerometer;
  private GameSurfaceView surfaceView;
  private LevelController game;
  
  
  /**
   * Searches only the methods declared directly on the display's runtime class for getRotation and
   * invokes it; when none is found it uses getOrientation instead. If invoke throws, the result
   * stays -1, which onSensorChanged handles like any rotation other than 1.
   */
  private int getScreenRotation()	 
  {
	  	  //Obtain an instance of WindowManager class from my current context in which I am.
	  	  WindowManager w = (WindowManager) getSystemService(WINDOW_SERVICE);
	  	  //Declare a variable rot of type int  to hold the rotation value 0,1,2,3. initialization is necessairy.
	  	  int rot = -1;

	  	  Display display = w.getDefaultDisplay();
		  Method m = null;
		  
		  // getRotation may be missing, so look it up by reflection
		  // and fall back to getOrientation
		  
		  for(Method method:display.getClass().getDeclaredMethods())
		  {
			  if (method.getName().equals("getRotation"))
			  {
			  m = method; 
			  break;
			  }
		  }
		  if (m==null)
		       rot = display.getOrientation();
		  else
		  try {
			rot = (Integer) m.invoke(display);
		  } catch (Exception e) {}
	  	  
	  	  return rot;
  }
  
  /**
   * Callable from any thread: the text change is wrapped in a SetTextRunnable and run on the UI
   * thread.
   */
  public final void showMessage(String msg)  {
 	 
		this.runOnUiThread(new SetTextRunnable(this, msg));
		
	}
  
  /**
   * Shared with LevelController through setHandler, and also the target of the buttons' what=1
   * messages.
   */
  private Handler handler = new MainHandler(this);
  
  
  @Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamesurface);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		
		// Get an instance of the SensorManager
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		screenRotation = getScreenRotation();
		
		adView = (AdView)findViewById(R.id.ad);
        adView.loadAd(new AdRequest());
           
        
        nextButton = (ImageButton)this.findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        
        restartButton = (ImageButton)this.findViewById(R.id.restart);
        restartButton.setOnClickListener(this);
        
        
        startButton = (ImageButton)this.findViewById(R.id.start);
        startButton.setOnClickListener(this);
        
        
        
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/justov.ttf");
        bestTimeView = (TextView)this.findViewById(R.id.besttime);
        bestTimeView.setTypeface(font);
        
        
        menuLayout = (LinearLayout)this.findViewById(R.id.game_menu1);
        
        // Get an instance of renderer
        BitmapLayerRenderer backRenderer = new BitmapLayerRenderer();
        backRenderer.paint = new Paint();
        backRenderer.paint.setARGB(255,0,0,0);
		
		
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Get an instance of our Game View
		surfaceView = (GameSurfaceView)findViewById(R.id.surface);
		
		// setRenderer creates and starts the render thread, so it must run before setEvent and
		// before any lifecycle method touches the surface view.
		surfaceView.setRenderer(backRenderer);
		surfaceView.setKeepScreenOn(true);
		
		// The controller is attached, given the handler and the display's pixel size, and only
		// then initialized; its render list and background are fetched for the renderer after
		// initGame.
		game = new LevelController();
		game.attach(this);
		game.setHandler(handler);
		game.setScreenSize(metrics.widthPixels, metrics.heightPixels);
		game.initGame();
		
		surfaceView.setEvent(game);
        backRenderer.layers = game.getRenderList();
        backRenderer.bitmap = game.getBackground();
		
	}
	
	
	/**
	 * R.id values are distinct, so at most one branch runs. Next calls finishLevel(true) then
	 * startWorld, restart calls restartLevel(true) then startWorld, and start only calls
	 * startLevel. Each branch sends a what=1 message to the handler first.
	 */
	public void onClick(View v) {
	  
		if (v.getId() == R.id.next) {
			Message m= new Message();
			m.what=1;
			handler.sendMessage(m);
			game.finishLevel(true);
			game.startWorld();
			
		}
		
        
		if (v.getId() == R.id.restart) {
			Message m= new Message();
			m.what=1;
			handler.sendMessage(m);
			game.restartLevel(true);
			game.startWorld();
			
		}
		
		
		// Start animation
		if (v.getId() == R.id.start) {
		  
			Message m= new Message();
			m.what=1;
			handler.sendMessage(m);
			game.startLevel();
			
		}
		
		
		
	}
	
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	/**
	 * Only accelerometer events change tilt. At rotation 1 the sensor axes are swapped; otherwise
	 * x is negated. For example, values (2, 3) give setTilt(3, 2) at rotation 1 and setTilt(-2, 3)
	 * at any other rotation.
	 */
	public void onSensorChanged(SensorEvent event) {
		
		switch (event.sensor.getType())
	  {
		case Sensor.TYPE_ACCELEROMETER:
			
			float x,y;
			// x and y used in first orientation
			// y and x used in second one
			switch(screenRotation)
			{
			   case 1:
				   y = event.values[0];
				   x = event.values[1];
	               break;
				   
			   default: 
				   x = - event.values[0];
	               y = event.values[1]; 
			}
			
			game.setTilt(x, y);
		
			break;
		default:break;
			
	  }
		
	}

	Intent settingsIntent;
	
	int requestCode;
	
	/**
	 * Every key press calls canRender before the default handling, and onKeyUp calls canLoad on
	 * every release; BACK also sets backPressed, which onResume clears.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    
	    game.canRender();
	    	
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    	backPressed = true;
	    	break;
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}
	
	
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
	    
	    game.canLoad();
		return super.onKeyUp(keyCode, event);
	}
	
	boolean backPressed;
	
	ImageButton nextButton;
	ImageButton restartButton;
	ImageButton startButton;
	TextView bestTimeView;
	AdView adView;
	
	/**
	 * Item ids, not display order, select the action: Previous is id 3, Restart 2, Next 1,
	 * Settings 4.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, 3, 1, "Previous");
		menu.add(Menu.NONE, 2, 2, "Restart");
		menu.add(Menu.NONE, 1, 3, "Next");
		menu.add(Menu.NONE, 4, 4, "Settings");
		
		return result;
		
	}
	
	LinearLayout menuLayout;
	
	/**
	 * Ids 1 to 3 hide and redraw the next and restart buttons, then call finishLevel(false),
	 * restartLevel(false) or retryLevel and return true; id 4 starts SettingsActivity with request
	 * code 2.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
	       case 1:
	    	   
	    	  
	    	  nextButton.setVisibility(View.INVISIBLE);
			  restartButton.setVisibility(View.INVISIBLE);
			  nextButton.invalidate();
			  restartButton.invalidate();
	    	   
	    	   // next
	    	   game.finishLevel(false);
	    	   break;
	       case 2:
	    	   //restart
	    	   
	    	  nextButton.setVisibility(View.INVISIBLE);
			  restartButton.setVisibility(View.INVISIBLE);
			  nextButton.invalidate();
			  restartButton.invalidate();
	    	  
	    	  game.restartLevel(false);
		      break;
		    
	       case 3:
	    	   // retry
	    	  nextButton.setVisibility(View.INVISIBLE);
			  restartButton.setVisibility(View.INVISIBLE);
			  nextButton.invalidate();
			  restartButton.invalidate();
			    		   
	    	   game.retryLevel();
	    	   break;
	       case 4:
	    	   // settings, then falls through to the default handling
	    	   
	    	   settingsIntent = new Intent(this, SettingsActivity.class);
	    	   requestCode = 2;
	    	   this.startActivityForResult(settingsIntent, requestCode);
		    
		   default: return super.onOptionsItemSelected(item);
		   
	     }
		
		 return true;
	}

  /**
   * Clears the render task and shuts the thread down before releasing the game's bitmaps.
   */
  @Override
  protected void onDestroy() {
      super.onDestroy();
      surfaceView.stopRendering();
      // Destroy the rendering thread 
      surfaceView.destroyRendering();
      surfaceView.setKeepScreenOn(false);
      
      game.releaseBitmaps();
     }
  
	/**
	 * Unregistering the accelerometer here stops tilt updates while physics is stopped; onResume
	 * registers it again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		surfaceView.setKeepScreenOn(false);
		surfaceView.pauseRendering();
		game.stopPhysics();
		
		sensorManager.unregisterListener(this, accelerometer);
		MusicManager.stop();
	}
	
	
	/**
	 * Settings are reloaded on every resume, including a return from SettingsActivity, before
	 * rendering resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
		
		backPressed  = false;

		surfaceView.setKeepScreenOn(true);
		
		game.reloadSettings();
		
		surfaceView.resumeRendering();
		
		if (MusicManager.isMusicEnabled(this))
			MusicManager.play(this);
			    
    }
}
