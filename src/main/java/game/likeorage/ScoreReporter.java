/*
 * Gathers a profile's progress from shared preferences for a score upload. init must run first: it
 * stores the context and reads the current profile into static fields that the counting methods
 * and buildPostParams use. buildPostParams derives a device identifier, totals levels and stars,
 * reads the display size, and refills one shared parameter list that it returns.
 */
package game.likeorage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.Display;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ScoreReporter {
	static int totalProfiles = 0;
	static String profileName;
	static SharedPreferences prefs;
	static List<NameValuePair> postParams = new ArrayList<NameValuePair>();
	static Context context;
	
	public static int getTotalLevels() {
		int levels = 0;
		// Sums the reached level over four packs, so three packs at level 5 and one at 0 give 15.
		for (int pack = 0; pack < 4; pack++) {
			levels += prefs.getInt("current_level"+profileName+"_"+pack, 0);
		}		
		return levels;
	}
	
	public static void init(Context c) {
		context = c;
		prefs = context.getSharedPreferences("likeorange", Context.MODE_PRIVATE);
		profileName = prefs.getString("curr_profile", "");
		totalProfiles = prefs.getInt("total_profile", -1);
	}

	public static int countStars() {
		int stars = 0;
		for (int pack = 0; pack < 4; pack++) {
			int currLvlMax = prefs.getInt("current_level"+profileName+"_"+pack, 0);
			// Each pack earns one star per threshold 5, 10 and 15 reached; a pack at level 12
			// earns two.
			for (int goal = 0; goal < 3; goal++) {
				if (currLvlMax >= (goal+1)*5) {
					stars++;
				}
			}
			for (int level = 0; level < 15; level++) {
				int wallMin = prefs.getInt(
						"rewardWallMin"+profileName+"_"+pack+"_"+level, -1);
				// A missing key yields -1 and never counts; only a stored zero earns a star.
				if (wallMin == 0) {
					stars++;
				}
			}
			for (int level = 0; level < 15; level++) {
				int edgeMin = prefs.getInt(
						"rewardScreenEdgeMin"+profileName+"_"+pack+"_"+level, -1);
				if (edgeMin == 0) {
					stars++;
				}
			}				
		}
		return stars;
	}

	public static List<NameValuePair> buildPostParams() {
		TelephonyManager tManager = 
			(TelephonyManager) context.getSystemService(
					Context.TELEPHONY_SERVICE);
		String tmDevice, tmSerial, androidId;
		
		tmDevice = "" + tManager.getDeviceId();
		tmSerial = "" + tManager.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(
			context.getContentResolver(),
	        android.provider.Settings.Secure.ANDROID_ID);
		// Puts the Android ID hash in the high 64 bits and the device and SIM-serial hashes in the
		// low bits; the "" prefix turns a null value into the text null.
		UUID deviceUuid = 
				new UUID(androidId.hashCode(), 
					((long) tmDevice.hashCode() << 32) 
					| tmSerial.hashCode());
		int levels = getTotalLevels();
		int stars = countStars();
		// The cast requires the context given to init to be an Activity.
		Display display = 
			((Activity)context).getWindowManager().getDefaultDisplay();
	
	    int width = display.getWidth();
	    int height = display.getHeight();
		// The static list is cleared and reused, so a list returned earlier changes on the next
		// call.
		postParams.clear();
		postParams.add(new BasicNameValuePair("deviceID", deviceUuid.toString()));
		postParams.add(new BasicNameValuePair("name", profileName));
		postParams.add(new BasicNameValuePair("totalLevels", levels+""));
		postParams.add(new BasicNameValuePair("totalStars", stars+""));
		postParams.add(new BasicNameValuePair("width", width+""));
		postParams.add(new BasicNameValuePair("height", height+""));		
		return postParams;
	}
}
