/*
 * Plays short sounds from a SoundPool, keyed by integers the caller chooses. init must run before
 * load or play, since it creates the pool, the key map and the shared preferences. load maps a key
 * to the pool's sound id. play uses the current profile's saved volume, or the music stream's
 * current-to-maximum ratio when none is saved. play also keeps the stream id so setVolume can
 * change that stream later.
 */
package game.likeorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

public final class SoundManager
{
	private SoundPool soundPool;
	private HashMap<Integer, Integer> sounds;
	private AudioManager audioManager;
	private Context context;
	public boolean enabled;
	/**
	 * Static, so every instance shares the preferences that the latest init opened.
	 */
	static SharedPreferences prefs;
	static String currentProfile;
	public int lastSoundId;
	private int streamId;

	public final void setVolume(float v)
	{
		 try 
		 {
			   // The stream of the last sound played takes the new volume.
			   soundPool.setVolume(streamId, v, v);
			   
		 } 
		 catch (Exception e) 
		 {
			 Log.e(this.getClass().getName(), e.getMessage());
		 }
	}
	
	public final void play(int soundKey)
	{
		float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    // For example, volume 6 of a maximum 15 gives 0.4 for both channels.
	    float streamVolume = streamVolumeCurrent / streamVolumeMax;
	    // The current profile is read on every play, so switching profiles takes effect on the
	    // next sound.
	    SoundManager.currentProfile = SoundManager.prefs.getString("curr_profile","");
	    streamVolume = SoundManager.prefs.getFloat("soundVolume"+SoundManager.currentProfile,streamVolume);
	    
	    // A key never passed to load gives null from the map here, which fails on unboxing.
	    streamId = soundPool.play(sounds.get(soundKey), streamVolume, streamVolume, 1, 0, 1f);
	}
	
	public final void load(int soundKey, int resId)
	{
		sounds.put(soundKey, soundPool.load(context, resId, 1));
		lastSoundId = soundKey;
	}
	
	public final void init(Context c)
	{
		lastSoundId = -1;
		context = c;
		// At most four streams play at once.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		sounds = new HashMap<Integer, Integer>();
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		SoundManager.prefs = context.getSharedPreferences("likeorange", Context.MODE_PRIVATE);
	}
}
