/*
 * Runs as a JUnit test with no assertions, so it passes whenever MenuMain can be created and set
 * up under Robolectric.
 */
package game.likeorage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The README's start: opens MenuMain, the launcher, and prints what its first screen holds. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		// Same media stub as ScoreTest, needed before the activity loads any sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MenuMain menu = Robolectric.buildActivity(MenuMain.class).setup().get();
		StringBuilder shown = new StringBuilder("MenuMain shows:");
		// Only direct Button children of the R.id.game view's parent are listed; nested buttons
		// are skipped.
		ViewGroup root = (ViewGroup) menu.findViewById(R.id.game).getParent();
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof Button)
				shown.append(" [").append(((Button) v).getText()).append(']');
		}
		System.out.println(shown);
	}
}
