/*
 * Shows a pack grid from PackAdapter, with taps going to PackClickListener. The current profile,
 * its pack and that pack's current_pack value are read from the "likeorange" preferences in
 * onCreate and again in onPause. Music plays on resume when enabled and stops on pause; the
 * selection, click and seek-bar listener methods do nothing.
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

public class PackActivity extends Activity  implements OnClickListener, OnItemSelectedListener, OnSeekBarChangeListener {
 
	
	SharedPreferences prefs;
	String profile;
	int pack;
	int currentPack;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		
		// Keys chain in order: pack is keyed by profile, then current_pack by both, e.g. profile
		// "p1" with pack 0 reads "current_packp1_0".
		this.prefs = this.getSharedPreferences("likeorange" , Context.MODE_PRIVATE);
		profile = prefs.getString("curr_profile","");
	    pack = this.prefs.getInt("pack"+profile, 0);
    	currentPack = prefs.getInt("current_pack"+profile+"_"+pack, 0);
	   
    	
		super.onCreate(savedInstanceState);
		// Must precede setContentView, since Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.packactivity);
		
		GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(new PackAdapter(this));
        
        gridview.setOnItemClickListener(new PackClickListener(this));
        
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
		
		
		if (MusicManager.isMusicEnabled(this))
			MusicManager.play(this);
		
    }

	
	@Override
	protected void onPause() {
		super.onPause();
		profile = prefs.getString("curr_profile","");
	    pack = this.prefs.getInt("pack"+profile, 0);
    	currentPack = prefs.getInt("current_pack"+profile+"_"+pack, 0);
	   
		MusicManager.stop();
	}

	
}
