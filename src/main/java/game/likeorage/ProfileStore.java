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
	
	public ProfileStore(Context con)
	{
		context = con;
		totalProfiles = 0;
		prefs = context.getSharedPreferences("likeorange", 0);
		editor = prefs.edit();
		// This is -1 before any profile is saved, so every loop over the slots runs zero times.
		totalProfiles = prefs.getInt("total_profile",-1);
	}
	
	/**
	 * Returns the lowest nonzero time stored by any profile for this level and stage, formatted
	 * with its owner's name. Returns "" when no profile has one.
	 */
	public final String getBestTime(int level, int curStage)
	{
		String bestName="";
		String retval="";
		long best=-1;
		for(int i=0;i <= this.totalProfiles;i++)
		{
			String testName = this.prefs.getString("name"+i,"");
			if(testName.equals(""))
				continue;
			
			// Only the pass where c equals curStage reads a time, so a stage outside 0 to 15 never
			// finds one.
			for(int c=0;c <= 15;c++)
			{
				if(c == curStage)
				{
					// The key is "time", then the name, "_", the level and the stage with no gap,
					// e.g. level 2 stage 3 ends in "_23".
					long test = this.prefs.getLong("time"+testName+"_"+level+curStage, 0);
					// Zero means no time is stored. The first nonzero time seeds best, and after
					// that only a smaller one replaces it.
					if((((test != 0)&&(test < best))||(best == -1))&&(test != 0))
					{
						best=test;
						bestName=testName;
					}
				}
			}
		}
		if(best>0)
		{
			int h = (int)(best%1000),
			  m = 0,
			  s = (int)(best/1000);
			// Example: 75250 ms gives s=75, then m=1 and s=15 with h=250, so the text ends in
			// "1:15.250".
			m = (int)Math.floor((double)s / 60);
			s = (int)(s - m * 60);
			
			retval="Best time: "+bestName+" "+Integer.toString(m)+":";
			// Seconds are padded to two digits and milliseconds to three.
			if(s < 10)
			{
				if(h < 10)
				{
					retval += "0"+s+".00"+h;
				}
				else if(h < 100)
				{
					retval += "0"+s+".0"+h;
				}
				else
				{
					retval += "0"+s+"."+h;
				}
			}
			else
			{
				if(h < 10)
				{
					retval += s+".00"+h;
				}
				else if(h < 100)
				{
					retval += s+".0"+h;
				}
				else
				{
					retval += s+"."+h;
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
	public final void loadProfiles(ArrayList<String> a)
	{
		if(totalProfiles >= 0)
		{
			a.clear();
			for(int i = 0;i <= totalProfiles;i++)
			{
				String testName = prefs.getString("name"+i, "");
				if(!testName.equals(""))
					a.add(testName);
			}
		}
		else
		{
			a.clear();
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
