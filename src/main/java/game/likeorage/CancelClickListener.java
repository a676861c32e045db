/*
 * Cancels the dialog it is attached to when its button is pressed, leaving the profile data
 * untouched.
 */
package game.likeorage;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener
{
    final ProfileActivity activity;

	CancelClickListener(ProfileActivity prof)
    {
		activity = prof;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) 
	{
		dialog.cancel();
	}
}
