/*
 * Settings screen for the current profile: sound, music and vibration toggles, two volume sliders,
 * profile switching, and sending or viewing online scores. onCreate wires the views and loads a
 * sound sample; onResume rereads every setting from shared preferences keyed by profile name, so
 * changes made elsewhere show on return. Each toggle is saved at once, while slider moves change
 * the live volume and the value is saved only when the user lets go.
 */
package game.likeorage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class SettingsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {

	SeekBar soundSeekBar;
	SeekBar musicSeekBar;
	private SoundManager mSoundManager;
	SharedPreferences prefs;
	int soundId;
	CheckBox soundCheck;
	CheckBox vibrateCheck;
	CheckBox musicCheck;
	Intent result_intent;
	int result_code;
	Button sendScoreButton;
	Button viewScoreButton;
	Button profileButton;	
	int currentLevel;
	int currentPack;
	int currentSpeed;
	int currentTilt;
	int currentInvert;
	boolean game_paused;
	boolean level_changed;
	String currentProfile;
	boolean sound_enabled;
	boolean music_enabled;
	boolean vibrate_enabled;
	float currentMusicVolume;
	float currentSoundVolume;
	int levelMax;
	TextView profileTextView;
	boolean inited = true;

	public void onClick(View v) {
		// The id checks are independent, and each preference key appends the profile name, so
		// every profile keeps its own settings.
		if (v.getId() == R.id.sound) {
			Editor edit = prefs.edit();
			if (soundCheck.isChecked()) {
				edit.putBoolean("sound"+currentProfile, true);
				soundSeekBar.setEnabled(true);
				// The slider's 0 to 100 range maps the stored 0 to 1 volume; 0.35 becomes progress
				// 35.
				soundSeekBar.setProgress(Math.round(currentSoundVolume * 100));
		    } else {
		    	edit.putBoolean("sound"+currentProfile, false);
		    	soundSeekBar.setEnabled(false);
		    }
			edit.commit();
		}
		if (v.getId() == R.id.music) {
			Editor edit = prefs.edit();			
			if (musicCheck.isChecked()) {
				edit.putBoolean("music"+currentProfile, true);
				musicSeekBar.setEnabled(true);
				musicSeekBar.setProgress(Math.round(currentMusicVolume * 100));
				// Turning music on starts playback immediately and turning it off stops it,
				// besides saving the flag.
				MusicManager.play(SettingsActivity.this);
		    } else {
		    	musicSeekBar.setEnabled(false);
				edit.putBoolean("music"+currentProfile, false);
				MusicManager.stop();
		    }
			edit.commit();
		}
		if (v.getId() == R.id.vibrate) {
			Editor edit = prefs.edit();
			if (vibrateCheck.isChecked()) {
				edit.putBoolean("vibrate"+currentProfile, true);				
			} else {
				edit.putBoolean("vibrate"+currentProfile, false);				
		    }
			edit.commit();
		}
		
		// The profile screen opens with request code 3; on return onResume reloads settings for
		// whichever profile is then current.
		if (v.getId() == R.id.btnsettingprofile) {			
        	startActivityForResult(new Intent(v.getContext(), ProfileActivity.class), 3);
		}

		if (v.getId() == R.id.btnsendscore) {
			// Without a connected or connecting network only a toast is shown and nothing is sent.
			if (isNetworkAvailable()) {
				if (!ServerClient.isConnected(this))
					Toast.makeText(SettingsActivity.this, "Connecting... plase wait.", Toast.LENGTH_SHORT).show();
				
				// ScoreReporter is initialized again before each send so it picks up the current
				// profile.
				ScoreReporter.init(SettingsActivity.this);
				// buildPostParams casts this activity to Activity, and a false result from the
				// post shows the connection-lost dialog instead of the success toast.
				if (!ServerClient.post("http://www.scores.example/phone/post.php", ScoreReporter.buildPostParams()))
					ErrorDialog.showConnectionLost(SettingsActivity.this);
				else
					Toast.makeText(SettingsActivity.this, "Your rank successfully updated!", Toast.LENGTH_LONG).show();				
				
			} else {
				Toast.makeText(SettingsActivity.this, "No Internet connection.", Toast.LENGTH_LONG).show();
			}			
		}

		if (v.getId() == R.id.btnviewscore) {
			if (isNetworkAvailable()) {
				if (!ServerClient.isConnected(this))
					Toast.makeText(SettingsActivity.this, "Connecting... plase wait.", Toast.LENGTH_SHORT).show();
				
	        	// Request code 0 opens the results screen.
	        	result_intent = new Intent(v.getContext(), ResultActivity.class);
	        	result_code = 0;
	        	startActivityForResult(result_intent, result_code);
        	} else {
				Toast.makeText(SettingsActivity.this, "No Internet connection.", Toast.LENGTH_LONG).show();
			}    	
    	}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingslayout);
		
    	soundSeekBar = (SeekBar)findViewById(R.id.soundVolume);
    	soundSeekBar.setOnSeekBarChangeListener(this);
    	soundSeekBar.setMax(100);
    	
    	musicSeekBar = (SeekBar)findViewById(R.id.musicVolume);
    	musicSeekBar.setOnSeekBarChangeListener(this);
    	musicSeekBar.setMax(100);
    	    	
    	// A separate SoundManager instance serves this screen for the sound slider's sample.
    	mSoundManager = new SoundManager();
    	mSoundManager.init(SettingsActivity.this);
    	mSoundManager.enabled = sound_enabled;
    	
    	// The sample is loaded under the id after the manager's lastSoundId and later played by
    	// onStopTrackingTouch.
    	soundId = mSoundManager.lastSoundId+1;
    	mSoundManager.load(soundId, R.raw.apple);
    	 
    	Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/justov.ttf");
        
    	profileTextView = (TextView)findViewById(R.id.showprofile);
    	profileTextView.setTypeface(tf);
    	
    	soundCheck = (CheckBox)findViewById(R.id.sound);
    	musicCheck = (CheckBox)findViewById(R.id.music);
    	vibrateCheck = (CheckBox)findViewById(R.id.vibrate);
    	soundCheck.setOnClickListener(this);
    	musicCheck.setOnClickListener(this);
    	vibrateCheck.setOnClickListener(this);
        
        // All preferences live in the private file likeorange; the current profile name suffixes
        // every per-profile key.
        prefs = getSharedPreferences("likeorange", MODE_PRIVATE);
    	currentProfile = prefs.getString("curr_profile", "");
    	currentPack = prefs.getInt("pack"+currentProfile, 0);
		profileTextView.setText(currentProfile);
		sound_enabled = prefs.getBoolean("sound"+currentProfile, false);
		music_enabled = prefs.getBoolean("music"+currentProfile, false);
		// Vibration defaults to on when the profile has never saved it, while sound and music
		// default to off.
		vibrate_enabled = prefs.getBoolean("vibrate"+currentProfile, true);
    	currentLevel = prefs.getInt("level"+currentProfile+"_"+currentPack, 0);
    	levelMax = prefs.getInt("current_level"+currentProfile+"_"+currentPack, 0);
    	
    	levelMax = 15;
    	
    	currentTilt = prefs.getInt("tilt"+currentProfile, 0);
    	// Speed defaults to -1 when unset, whereas tilt and inversion default to 0.
    	currentSpeed = prefs.getInt("speed"+currentProfile, -1);
    	currentInvert = prefs.getInt("controls"+currentProfile, 0);
    	
		if (sound_enabled) {
			soundCheck.setChecked(true);
		} else {
			soundCheck.setChecked(false);
		}
		if (music_enabled) {
			musicCheck.setChecked(true);
		} else {
			musicCheck.setChecked(false);
		}			
		if (vibrate_enabled) {
			vibrateCheck.setChecked(true);
		} else {
			vibrateCheck.setChecked(false);
		}
	    sendScoreButton = (Button)findViewById(R.id.btnsendscore);
	    sendScoreButton.setOnClickListener(this);
	    viewScoreButton = (Button)findViewById(R.id.btnviewscore);
	    viewScoreButton.setOnClickListener(this);
	    profileButton = (Button)findViewById(R.id.btnsettingprofile);
	    profileButton.setOnClickListener(this);    	
    }

	protected Dialog onCreateDialog(int id) {
		return null;
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case 2:
			break;

		case 3:
			break;

		default:
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	protected void onPause() {
		super.onPause();
		// Music stops whenever the screen leaves the foreground; onResume may restart it.
		MusicManager.stop();
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
	}

	protected void onResume() {
		super.onResume();
		
		// onResume runs after onCreate and after returning from another screen, so everything is
		// reloaded for the profile current at that moment.
		level_changed = false;
		game_paused = false;
    	currentProfile = prefs.getString("curr_profile", "");
    	currentPack = prefs.getInt("pack"+currentProfile, 0);
    	levelMax = prefs.getInt("current_level"+currentProfile+"_"+currentPack, 0);
    	currentLevel = prefs.getInt("level"+currentProfile+"_"+currentPack, 0);
    	sound_enabled = prefs.getBoolean("sound"+currentProfile, false);
    	// Volumes default to 0 when never saved, so the sliders then start at the far left.
    	currentSoundVolume = prefs.getFloat("soundVolume"+currentProfile, 0f);
    	music_enabled = prefs.getBoolean("music"+currentProfile, false);
    	currentMusicVolume = prefs.getFloat("musicVolume"+currentProfile, 0f);
    	vibrate_enabled = prefs.getBoolean("vibrate"+currentProfile, true);
		if (sound_enabled) {
			soundCheck.setChecked(true);
			soundSeekBar.setEnabled(true);
			soundSeekBar.setProgress(Math.round(currentSoundVolume * 100));
		} else {
			soundCheck.setChecked(false);
			soundSeekBar.setEnabled(false);
		}
		if (music_enabled) {
			musicCheck.setChecked(true);
			musicSeekBar.setEnabled(true);
			musicSeekBar.setProgress(Math.round(currentMusicVolume * 100));
		} else {
			musicCheck.setChecked(false);
			musicSeekBar.setEnabled(false);
			MusicManager.stop();
		}			
		if (vibrate_enabled) {
			vibrateCheck.setChecked(true);
		} else {
			vibrateCheck.setChecked(false);
		}
		currentInvert = prefs.getInt("controls"+currentProfile, 0);		
		
		profileTextView.setText(currentProfile);
		
		// Whether to play is decided by MusicManager.isMusicEnabled, not by the local
		// music_enabled flag.
		if (MusicManager.isMusicEnabled(SettingsActivity.this))
			MusicManager.play(SettingsActivity.this);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		// Positions past levelMax clamp to it; with levelMax 4, choosing position 9 saves level 4.
		if (position > levelMax) {
			currentLevel = levelMax;
		} else {
			currentLevel = position;
		}
		Editor edit = prefs.edit();
		edit.putInt("level"+currentProfile+"_"+currentPack, currentLevel);
		edit.commit();
	}

	public void onNothingSelected(AdapterView<?> parent) {

	}	
	
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
		if (seekBar.getId() == R.id.musicVolume) {
			// Progress 0 to 100 becomes a volume of 0 to 1, e.g. 60 gives 0.6, applied live
			// without saving.
			currentMusicVolume = (float)progress/100;
			MusicManager.setVolume(currentMusicVolume);
		}
		if (seekBar.getId() == R.id.soundVolume) {
			currentSoundVolume = (float)progress/100;
			mSoundManager.setVolume(currentSoundVolume);
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Volumes are persisted only here, when a drag ends; the sound slider also plays the loaded
	 * sample at the new volume.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		Editor edit = prefs.edit();
		if (seekBar.getId() == R.id.musicVolume) {
			edit.putFloat("musicVolume"+currentProfile, currentMusicVolume);
		}
		if (seekBar.getId() == R.id.soundVolume) {			
			mSoundManager.play(soundId);
			edit.putFloat("soundVolume"+currentProfile, currentSoundVolume);
		}
		edit.commit();
	}
	
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(
	        	Context.CONNECTIVITY_SERVICE);
        // Returns true for a connected or connecting active network and false when there is none.
        return connectivityManager.getActiveNetworkInfo() == null ? false : connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
