/*
 * Handles a tap in the level grid: a tap beyond the activity's reached level falls back to that
 * level, the chosen level is saved under the profile and pack key, and the game activity starts.
 */
package game.likeorage;

import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.view.View;
import android.widget.AdapterView;

final class LevelItemClickListener implements AdapterView.OnItemClickListener {
	final LevelActivity activity;
	
	LevelItemClickListener(LevelActivity activity) {
		this.activity = activity;
	}	
	
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		if (position > activity.currentLevel) {
			activity.level = activity.currentLevel;
		} else {
			activity.level = position;
		}
		Editor edit = activity.prefs.edit();
		edit.putInt("level"+activity.profile+"_"+activity.pack, activity.level);
		edit.commit();
		activity.startActivityForResult(new Intent(v.getContext(), Main.class), 0);
	}
}
