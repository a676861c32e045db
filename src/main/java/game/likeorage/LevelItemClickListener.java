package game.likeorage;

import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the chosen level for the profile and pack, then starts Main. A locked tile, past
 * currentLevel, stores currentLevel instead, so tapping a lock starts the highest reached level.
 */
final class LevelItemClickListener implements AdapterView.OnItemClickListener {
	final LevelActivity parent;
	
	LevelItemClickListener(LevelActivity a) {
		parent = a;
	}	
	
	public final void onItemClick(AdapterView parent2, View v, int position, long id) {
		if (position > parent.currentLevel) {
			parent.level = position;
			parent.level = parent.currentLevel;
		} else {
			parent.level = position;
		}
		Editor edit = parent.prefs.edit();
		edit.putInt("level"+parent.profile+"_"+parent.pack, parent.level);
		edit.commit();
		Intent result_intent = new Intent(v.getContext(), Main.class);
		parent.startActivityForResult(result_intent, 0);
	}
}
