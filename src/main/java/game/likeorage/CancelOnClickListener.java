/*
 * Cancels the dialog on any button click, ignoring which button it was.
 */
package game.likeorage;

import android.content.DialogInterface;

final class CancelOnClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
