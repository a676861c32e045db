/*
 * Keeps background music in a static map of MediaPlayers keyed by track number, with currentTrack
 * -1 meaning nothing is playing. play acts only when no track is current. It resumes the stored
 * player for track 0 or creates one, applies the per-profile volume from the likeorange
 * preferences and starts it looping. stop pauses rather than releases, so the next play resumes
 * the same player.
 */
package game.likeorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.HashMap;

public final class MusicManager {

   private static int currentTrack=-1;
   private static int previousTrack=-1;
   private static HashMap<Integer,MediaPlayer> players=new HashMap<Integer,MediaPlayer>();
   static SharedPreferences prefs;
   static String profileName;
   
   /**
    * Pauses the current music and remembers it as the previous track.
    */
   public static void stop(){
      // With no current track the lookup uses key -1, finds nothing, and the call does nothing.
      MediaPlayer mp=players.get(currentTrack);
      if(mp!=null){
         if(mp.isPlaying())
            mp.pause();
         if(currentTrack!=-1){
            previousTrack=currentTrack;
            Log.d("MusicManager","Previous music was ["+previousTrack+"]");
         }
         currentTrack=-1;
         Log.d("MusicManager","Current music is now ["+currentTrack+"]");
      }
   }
   
   /**
    * @param volume A float describing the volume level
    */
   public static void setVolume(float volume){
      MediaPlayer mp;
      try{
         Log.d("MusicManager","Setting music volume to "+volume+" "+currentTrack);
         // Only the current track is changed, so after stop this call has no effect.
         mp=players.get(currentTrack);
         if(mp!=null){
            mp.setVolume(volume,volume);
         }
      }catch(Exception exc){
         Log.e("MusicManager",exc.getMessage(),exc);
      }
   }

   /**
    * Starts the looping background music at the volume saved
    * for the current profile.
    */
   public static void play(Context context){
      MediaPlayer player;
      float musicVolume;
      // Music is already playing, so nothing happens and repeated calls do not restart it.
      if (currentTrack >= 0) {
      } else {
         if (currentTrack != -1) {
            previousTrack = currentTrack;
            Log.d("MusicManager", "Previous music was [" + previousTrack + "]");
            stop();
         }
         currentTrack = 0;
         Log.d("MusicManager", "Current music is now [" + currentTrack + "]");
         player = players.get(0);
         if (player != null) {
            if (!player.isPlaying())
               player.start();
         } else {
            // MediaPlayer.create prepares the player from the raw resource.
            player = MediaPlayer.create(context, R.raw.music);
         }
         players.put(0, player);
         prefs = context.getSharedPreferences("likeorange", Context.MODE_PRIVATE);
         profileName = prefs.getString("curr_profile", "");
         // Volume is stored per profile under musicVolume plus the profile name, with 10 when
         // unset.
         musicVolume = prefs.getFloat("musicVolume"+profileName, 10f);
         Log.d("MusicManager", "Setting music volume to " + musicVolume);
         player.setVolume(musicVolume, musicVolume);
         if (player == null) {
            Log.e("MusicManager", "player was not created successfully");
         } else {
            try {
               player.setLooping(true);
               player.start();
            } catch (Exception e) {
               Log.e("MusicManager", e.getMessage(), e);
            }
         }
      }
   }
   
   public static boolean isMusicEnabled(Context context){
      prefs = context.getSharedPreferences("likeorange", Context.MODE_PRIVATE);
      profileName = prefs.getString("curr_profile", "");
      // Per-profile flag under music plus the profile name, false when never saved.
      return prefs.getBoolean("music"+profileName, false);
   }
   
}
