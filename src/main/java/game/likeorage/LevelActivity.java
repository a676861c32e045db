/*
 * Shows a level grid built by LevelAdapter, with taps going to LevelItemClickListener, and a
 * banner ad loaded with a default request. The current profile, its pack, and that pack's level
 * and current level are read from the private "likeorange" preferences in onCreate and read again
 * in onResume and onPause, so the fields follow whatever was stored in the meantime. Music plays
 * on resume when enabled and stops on pause; the selection, click and seek-bar listener methods do
 * nothing.
 */
package game.likeorage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class LevelActivity extends Activity  implements OnClickListener, OnItemSelectedListener, OnSeekBarChangeListener {
  
	SharedPreferences prefs;
	
	String profile;
	int pack;
	int level;
	int currentLevel;
	
	protected void onCreate(Bundle savedInstanceState) {
		      
		// Read order matters: pack is keyed by profile, and both level keys by profile and pack,
		// e.g. profile "p1" with pack 2 reads "levelp1_2" and "current_levelp1_2".
		this.prefs = this.getSharedPreferences("likeorange" , Context.MODE_PRIVATE);
		profile = prefs.getString("curr_profile","");
	    pack = this.prefs.getInt("pack"+profile, 0);
	    level = prefs.getInt("level"+profile+"_"+pack, 0);
	    currentLevel = prefs.getInt("current_level"+profile+"_"+pack, 0);
		
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after content
		// is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.levelactivity);
		
		GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(new LevelAdapter(this));
        
        
        gridview.setOnItemClickListener(new LevelItemClickListener(this));
        
        
        AdView adView = (AdView)findViewById(R.id.adlvl);
        adView.loadAd(new AdRequest());
        
        
	}
	
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
	
	}

	public void onClick(View v) {
		
	}


	
	
	public void onStartTrackingTouch(SeekBar seekBar) {
	
		
	}

	
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		
	}


	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		this.profile = prefs.getString("curr_profile","");
	    this.pack = this.prefs.getInt("pack"+profile, 0);
	    this.level = prefs.getInt("level"+profile+"_"+pack, 0);
	    this.currentLevel = prefs.getInt("current_level"+profile+"_"+pack, 0);
		
		
		// Checked on every resume, so a music setting changed elsewhere takes effect on return.
		if (MusicManager.isMusicEnabled(this))
			MusicManager.play(this);
		
    }

	
	@Override
	protected void onPause() {
		super.onPause();
		this.profile = prefs.getString("curr_profile","");
	    this.pack = this.prefs.getInt("pack"+profile, 0);
	    this.level = prefs.getInt("level"+profile+"_"+pack, 0);
	    this.currentLevel = prefs.getInt("current_level"+profile+"_"+pack, 0);
		 
		
		MusicManager.stop();
	}
	
}
