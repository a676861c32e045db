/*
 * Sets the main activity's best-time text to the stored string and invalidates the view so it
 * redraws.
 */
package game.likeorage;

final class SetTextRunnable implements Runnable {
	final Main mainActivity;
	private final String text;
	
	SetTextRunnable(Main main, String val) {
		mainActivity = main;
		text = val;
	}

	public final void run() {
		mainActivity.bestTimeView.setText(text);
		mainActivity.bestTimeView.invalidate();
	}
}
