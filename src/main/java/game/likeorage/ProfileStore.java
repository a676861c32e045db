package game.likeorage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Profiles are stored in the "likeorange" preferences under keys "name0" to "nameN", where N is
 * "total_profile". An empty string marks a free slot, and every loop below skips it.
 */
public final class ProfileStore
{
	Context context;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	int totalProfiles;
	
	public ProfileStore(Context context)
	{
		this.context = context;
		totalProfiles = 0;
		prefs = context.getSharedPreferences("likeorange", Context.MODE_PRIVATE);
		editor = prefs.edit();
		// This is -1 before any profile is saved, so every loop over the slots runs zero times.
		totalProfiles = prefs.getInt("total_profile",-1);
	}
	
	/**
	 * Returns the lowest nonzero time stored by any profile for this pack and level, formatted
	 * with its owner's name. Returns "" when no profile has one.
	 */
	public final String getBestTime(int packIndex, int levelIndex)
	{
		String bestName="";
		String retval="";
		long best=-1;
		for(int i=0;i <= this.totalProfiles;i++)
		{
			String testName = this.prefs.getString("name"+i,"");
			if(testName.equals(""))
				continue;
			
			// Only the pass where c equals levelIndex reads a time, so a level outside 0 to 15 never
			// finds one.
			for(int c=0;c <= 15;c++)
			{
				if(c == levelIndex)
				{
					// The key is "time", then the name, "_", the pack and the level with no gap,
					// e.g. pack 2 level 3 ends in "_23".
					long time = this.prefs.getLong("time"+testName+"_"+packIndex+levelIndex, 0);
					// Zero means no time is stored. The first nonzero time seeds best, and after
					// that only a smaller one replaces it.
					if((((time != 0)&&(time < best))||(best == -1))&&(time != 0))
					{
						best=time;
						bestName=testName;
					}
				}
			}
		}
		if(best>0)
		{
			int millis = (int)(best%1000),
			  minutes = 0,
			  seconds = (int)(best/1000);
			// Example: 75250 ms gives seconds=75, then minutes=1 and seconds=15 with millis=250, so the
			// text ends in "1:15.250".
			minutes = (int)Math.floor((double)seconds / 60);
			seconds = seconds - minutes * 60;
			
			retval="Best time: "+bestName+" "+Integer.toString(minutes)+":";
			// Seconds are padded to two digits and milliseconds to three.
			if(seconds < 10)
			{
				if(millis < 10)
				{
					retval += "0"+seconds+".00"+millis;
				}
				else if(millis < 100)
				{
					retval += "0"+seconds+".0"+millis;
				}
				else
				{
					retval += "0"+seconds+"."+millis;
				}
			}
			else
			{
				if(millis < 10)
				{
					retval += seconds+".00"+millis;
				}
				else if(millis < 100)
				{
					retval += seconds+".0"+millis;
				}
				else
				{
					retval += seconds+"."+millis;
				}
			}
		}
		return retval;
	}

	/**
	 * Fills the first empty slot. Only when no slot is free does it append one and raise
	 * total_profile. Either way the name becomes curr_profile. Duplicate names are not checked
	 * here.
	 */
	public final void addProfile(String playerName)
	{
		boolean found=false;
		for(int i = 0;i <= totalProfiles;i++)
		{
			String checkedName = prefs.getString("name"+i, "");
			if(checkedName.equals(""))
			{
				found=true;
				editor.putString("name"+i, playerName);
				editor.putString("curr_profile", playerName);
				break;
			}
		}
		// With totalProfiles at -1, the first profile lands in "name0" and total_profile becomes
		// 0.
		if(!found)
		{
			totalProfiles++;
			editor.putString("name"+totalProfiles, playerName);
			editor.putString("curr_profile", playerName);
			editor.putInt("total_profile", totalProfiles);
		}
		editor.commit();
	}

	/**
	 * Replaces the list's contents with the non-empty names in slot order.
	 */
	public final void loadProfiles(ArrayList<String> names)
	{
		if(totalProfiles >= 0)
		{
			names.clear();
			for(int i = 0;i <= totalProfiles;i++)
			{
				String testName = prefs.getString("name"+i, "");
				if(!testName.equals(""))
					names.add(testName);
			}
		}
		else
		{
			names.clear();
		}
	}

	/**
	 * Sets curr_profile only when the name is stored in some slot. Any other name is ignored.
	 */
	public final void selectProfile(String newProfile)
	{
		for(int i = 0;i <= totalProfiles;i++)
		{
			String checkedName = prefs.getString("name"+i, "");
			if(checkedName.equals(newProfile))
			{
				editor.putString("curr_profile", newProfile);
				editor.commit();
				break;
			}
		}
	}

	
}
