/*
 * Shows a modal "Connection Lost" alert that back presses and outside taps cannot dismiss, only
 * its Cancel button.
 */
package game.likeorage;

import android.app.Activity;
import android.app.AlertDialog;

public final class ErrorDialog {

	static void showConnectionLost(Activity activity) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Connection Lost.");
		builder.setMessage("Sorry, try again later.").setCancelable(false).setNegativeButton("Cancel", new CancelOnClickListener());
		builder.create().show();
	}
}
