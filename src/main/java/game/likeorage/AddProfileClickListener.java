/*
 * Reacts to the add-profile dialog's button by cleaning the typed name and, if it is new and not
 * blank, storing it and making it the current profile. The name is trimmed, cut to 15 characters,
 * and stripped of line breaks, underscores and pipes. It is then compared against stored slots 0
 * through totalProfiles. A new name goes through ProfileStore.addProfile, the shared name list is
 * reloaded, the adapter is notified, and the name's row is selected.
 */
package game.likeorage;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import java.util.Iterator;

final class AddProfileClickListener implements DialogInterface.OnClickListener
{
    final ProfileActivity activity;

	AddProfileClickListener(ProfileActivity prof)
    {
		activity = prof;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
    	boolean exists=false;
    	String value = activity.nameInput.getText().toString();
    	value = value.trim();
    	// Truncation runs before the stripping below, so 15 typed characters that include two
    	// underscores end up as 13.
    	if(value.length() > 15)
    	{
    		value = value.substring(0,15);
    	}
    	value = value.replaceAll("\\n", "");
    	value = value.replaceAll("\\r", "");
    	value = value.replaceAll("_", "");
    	value = value.replaceAll("\\|", "");
    	
    	// The bound is inclusive because totalProfiles is the highest slot index; with -1 (nothing
    	// stored yet) the loop never runs.
    	for(int i=0;i <= activity.profileStore.totalProfiles;i++)
    	{
    		String testName = activity.profileStore.prefs.getString("name"+i,"");
    		if(testName.equals(value))
    		{
    			exists=true;
    			break;
    		}
    	}
    	if(exists)
    	{
    		Toast.makeText(activity.getApplicationContext(),"Profile:"+value+" already exists.", Toast.LENGTH_SHORT).show();
    	}
    	else
    	{
    		Toast.makeText(activity.getApplicationContext(), value, Toast.LENGTH_SHORT).show();
    		if(!value.equals(""))
    		{
    			activity.profileStore.addProfile(value);
    			// The list is rebuilt from storage rather than appended to, because addProfile may
    			// have filled an empty slot in the middle.
    			activity.profileStore.loadProfiles(activity.profileNames);
    			// profileNames is the list the adapter wraps, so after it is changed in place the
    			// view is told to redraw.
    			activity.profileAdapter.notifyDataSetChanged();
    			if(!activity.profileNames.isEmpty())
    			{
    				activity.profileList.setEnabled(true);
    				activity.profileList.setVisibility(View.VISIBLE);
    				// row becomes the new name's row index. addProfile may have reused an earlier
    				// free slot, so the row is not always the last one.
    				int row = 0;
    				Iterator<String> it = activity.profileNames.iterator();
    				while(it.hasNext())
    				{
    					String listed = it.next();
    					if(listed.equals(value))
    						break;
    					row++;
    				}
                    activity.profileList.setSelection(row);
                    activity.currentProfile = value;
                    // This persists curr_profile again through selectProfile, matching what
                    // addProfile already wrote.
                    activity.profileStore.selectProfile(activity.currentProfile);
                    activity.playerNameView.setText(value);
    			}
    			else
    			{
    				// With no names left, the list is disabled and hidden rather than shown empty.
    				activity.profileList.setEnabled(false);
    				activity.profileList.setVisibility(View.INVISIBLE);
    			}
    		}
    	}
    	
	}
}
