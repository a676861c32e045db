/*
 * Runs on the thread whose looper it was created on and sets the game screen's overlay menu by
 * message code: 1 hides it, 2 shows the end-of-level view with best time, restart and next buttons
 * and loads an ad, 3 shows only the start button. Other codes change nothing.
 */
package game.likeorage;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.ads.AdRequest;

final class MainHandler extends Handler {
	final Main mainActivity;
	
	MainHandler(Main main) {
		super();
		mainActivity = main;
	}	
	
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
		case 1:
			mainActivity.menuLayout.setVisibility(View.GONE);
			break;
		case 2:				
			mainActivity.bestTimeView.setVisibility(View.VISIBLE);
			mainActivity.restartButton.setVisibility(View.VISIBLE);					
			mainActivity.nextButton.setVisibility(View.VISIBLE);
			mainActivity.startButton.setVisibility(View.GONE);
			// A zero ARGB color is fully transparent, clearing each button's background.
			mainActivity.restartButton.setBackgroundColor(0x0);
			mainActivity.nextButton.setBackgroundColor(0x0);
			mainActivity.adView.loadAd(new AdRequest());
			mainActivity.nextButton.invalidate();
			mainActivity.restartButton.invalidate();
			mainActivity.menuLayout.setVisibility(View.VISIBLE);
			break;
		case 3:
			mainActivity.restartButton.setVisibility(View.GONE);					
			mainActivity.nextButton.setVisibility(View.GONE);
			mainActivity.startButton.setVisibility(View.VISIBLE);
			mainActivity.startButton.setBackgroundColor(0x0);
			mainActivity.startButton.invalidate();
			mainActivity.menuLayout.setVisibility(View.VISIBLE);
			break;
		}
	}
}
