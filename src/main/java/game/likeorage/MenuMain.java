/*
 * Main menu whose six buttons share one onClick handler. It starts the game, the pack screen,
 * rewards or settings for a result with request codes 0, 1, 3 and 2, shows a help dialog, or
 * finishes. On create, while no current profile is stored, music defaults (enabled, volume 0.7)
 * are written under keys suffixed with that empty name. Before the game or pack screen opens, a
 * missing profile is replaced by "Noname player" and added through ProfileStore. Music plays on
 * resume when enabled and stops on pause.
 */
package game.likeorage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

public class MenuMain extends Activity implements OnClickListener{
     
	
	Intent intent;
	
	HelpDialog helpDialog;


	SharedPreferences prefs;
	
	private boolean nameEntered;
	
	 private Context context;
	     
	
	int requestCode;
	String profileName;
		
	int selectedMode = 0;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
			
		this.nameEntered = false;
		// Same preferences file that the level and pack screens read, so profile and music values
		// written here are visible to them.
		this.prefs = this.getSharedPreferences("likeorange" , Context.MODE_PRIVATE);
	    
	    setContentView(R.layout.menulayout);
	    
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	    
	    Button btn;
	    
		btn = (Button)this.findViewById(R.id.game);
		btn.setOnClickListener(this);
		btn = (Button)this.findViewById(R.id.menu_level);
		btn.setOnClickListener(this);
		btn = (Button)this.findViewById(R.id.settings);
		btn.setOnClickListener(this);
		
		
		btn = (Button)this.findViewById(R.id.reward);
		btn.setOnClickListener(this);
		
		
		btn = (Button)this.findViewById(R.id.help);
		btn.setOnClickListener(this);
		
		btn = (Button)this.findViewById(R.id.exit);
		btn.setOnClickListener(this);
		
		
		helpDialog = new HelpDialog(this);
		
		profileName = prefs.getString("curr_profile","");
    	
    	// Runs on every create until a profile is stored, so these defaults are rewritten each
    	// time.
    	if (profileName.equals(""))
    	{
    	SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("music"+profileName, true);
    	editor.putFloat("musicVolume"+profileName, 0.7f);
        editor.commit();
    	}
    	
	}

	protected void onDestroy() {
		
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return super.onKeyDown(keyCode, event);
	}
	
	
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Music stops whenever the menu leaves the foreground; onResume restarts it when enabled.
		MusicManager.stop();
		if(isFinishing())
		{
			finish();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if (MusicManager.isMusicEnabled(this))
			MusicManager.play(this);
	
		
    }


	public void onClick(View v) {
		
		if (v.getId() == R.id.game)
			{
			// The name is read again on each tap; after ProfileStore adds the placeholder, the
			// local variable holds it, so the check below passes.
			profileName = prefs.getString("curr_profile","");
			if (profileName.equals(""))
			{
			  profileName = "Noname player";
			  
		      ProfileStore profileStore = new ProfileStore(this);
		      profileStore.addProfile(profileName);
			}
			
			
			if (!profileName.equals(""))
               {
				intent = new Intent(v.getContext(), Main.class);
				requestCode = 0;
				startActivityForResult(intent, requestCode);
				

            }
              else Toast.makeText(MenuMain.this, "Please, enter playername in Settings->Profile menu, to START a game", Toast.LENGTH_LONG).show();  
			}
		
		
		
		if (v.getId() == R.id.menu_level)
		{
		// Same profile guard as the game button, but it opens PackActivity with request code 1.
		profileName = prefs.getString("curr_profile","");
		if (profileName.equals(""))
		{
	    profileName = "Noname player";
		      
		      
		  ProfileStore profileStore = new ProfileStore(this);
		  profileStore.addProfile(profileName);
			
		}
		
		if (!profileName.equals(""))
          {
		   intent = new Intent(v.getContext(), PackActivity.class);
		   requestCode = 1;
		   startActivityForResult(intent, requestCode);
        

          }
         else Toast.makeText(MenuMain.this, "Please, enter Nickname in Settings->Profile menu, to START a game", Toast.LENGTH_LONG).show();  
		}
		
		
		if (v.getId() == R.id.reward)
		{
			intent = new Intent(v.getContext(), RewardActivity.class);
			requestCode = 3;
			startActivityForResult(intent, requestCode);
		}
		
		
		if (v.getId() == R.id.settings)
		{
			intent = new Intent(v.getContext(), SettingsActivity.class);
			requestCode = 2;
			startActivityForResult(intent, requestCode);
			
		}
		
		
		if (v.getId() == R.id.help)
		{
           helpDialog.show();  
		   
		}
		
		
		if (v.getId() == R.id.exit)
		{
		  // Ends only this activity.
		  finish();
		}
		
		
	}
}
