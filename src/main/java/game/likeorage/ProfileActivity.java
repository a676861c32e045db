/*
 * Shows the saved game profiles and lets the player pick one, create one or delete one. onCreate
 * builds a reusable name dialog and reads the active profile name from the "likeorange"
 * preferences. It then fills profileNames through ProfileStore and hands that list to the adapter.
 * Clicking a row makes that name current through ProfileStore.selectProfile and shows it in the
 * header. Deleting clears the current profile's keys through ProfileStore's prefs and editor, then
 * reloads the list from storage. currentProfile, selectedPosition and selectedIndex are the state
 * shared between these handlers.
 */
package game.likeorage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public class ProfileActivity extends Activity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
{
	TextView scoreView;
	TextView timeView;
	TextView levelTotalScoreView;
	EditText nameInput;
	ListView profileList;
	TextView playerNameView;
	Button createButton;
	Button deleteButton;
	
	ArrayList<String> profileNames;
	ProfileListAdapter profileAdapter;
	
	SharedPreferences prefs;
	
    /**
     * Built once in onCreate and reused on every create-button press; nameInput is its only
     * content view.
     */
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog nameDialog;
    ProfileStore profileStore;
	
	int score;
	int time;
	int levelTotalScore;
	int counter = 0;
	
	/**
	 * Adapter position of the last clicked or selected row; onPrepareDialog appends it to
	 * preference keys.
	 */
	int selectedPosition;
	/**
	 * Index of currentProfile within profileNames; stays 0 when the stored current profile is not
	 * in the list at startup.
	 */
	int selectedIndex = 0;
	
	/**
	 * Name of the active profile, loaded from "curr_profile" in onCreate and replaced on each row
	 * click or selection.
	 */
	String currentProfile = null;
	
    Dialog createDialog;
    Dialog resultDialog;
    
    boolean enabled = true;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.profilelayout);
		
        // storage of the saved profiles
        profileStore = new ProfileStore(this);
		
		// shared preferences for this app
		prefs = getSharedPreferences("likeorange", MODE_PRIVATE);
				
        dialogBuilder = new AlertDialog.Builder(this);

        // The input and its listeners are set on the builder before create(), so the built dialog
        // contains them; the Ok listener receives this activity to act on.
        nameInput = new EditText(this);
        nameInput.setWidth(250);
        nameInput.addTextChangedListener(this);
        dialogBuilder.setView(nameInput);
        
        dialogBuilder.setPositiveButton("Ok", new AddProfileClickListener(this));
        dialogBuilder.setNegativeButton("Cancel", new CancelClickListener(this));

        nameDialog = dialogBuilder.create();
        
		currentProfile = prefs.getString("curr_profile", "");
		
		Typeface tv = Typeface.createFromAsset(getAssets(), "fonts/justov.ttf");
		playerNameView = (TextView) findViewById(R.id.playername);
		playerNameView.setTypeface(tv);
		playerNameView.setText(currentProfile);
		
		// populate the list with profiles
        profileList = (ListView) findViewById(R.id.list);
        profileList.setOnItemClickListener(this);
        
        profileNames = new ArrayList<String>();
        // loadProfiles fills the list passed in, and that same list object goes to the adapter;
        // onClick later refills it and calls notifyDataSetChanged.
        profileStore.loadProfiles(profileNames);
    	profileAdapter = new ProfileListAdapter(this, profileNames);
        profileList.setAdapter(profileAdapter);
		
		// With no profiles the list is disabled and hidden so no row can be clicked.
		if (!profileNames.isEmpty())
		{
			profileList.setEnabled(true);
			profileList.setVisibility(View.VISIBLE);

			// select currently loaded profile
			int index = 0;
			boolean found = false;
			for (String name : profileNames)
			{
				if (name.equals(currentProfile))
				{
					found = true;
					break;
				}
				index++;
			}
			if (found)
			{
				profileList.setSelection(index);
				selectedIndex = index;
			}
		}
		else
		{
			profileList.setEnabled(false);
			profileList.setVisibility(View.INVISIBLE);
		}

		
		createButton = (Button) findViewById(R.id.btncreateprofile);
		createButton.setOnClickListener(this);
		
		deleteButton = (Button) findViewById(R.id.deleteprofile);
		deleteButton.setOnClickListener(this);
	}

	// on item in profiles list clicked
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		selectedPosition = position;

		// The clicked row's item text becomes the current profile name.
		currentProfile = parent.getItemAtPosition(selectedPosition).toString();
        
        Iterator<String> itr = profileNames.iterator();
        int index = 0;
        while (itr.hasNext())
        {
            String item = itr.next();
            
            if (item.equals(currentProfile)) break;
            
            index++;
        }
        
        // selectedIndex records the clicked row's position in profileNames. If the name is
        // absent, the loop leaves it equal to the list size.
        selectedIndex = index;
        
		// Saves the choice through ProfileStore before updating the on-screen name.
		profileStore.selectProfile(currentProfile);
		playerNameView.setText(currentProfile);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();	
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
	    switch (id)
	    {
	    	// An id other than 0 or 1 clears createDialog and falls through into case 0, so it
	    	// returns null.
	    	default:
	    		createDialog = null;
	        case 0:
	        	dialog = createDialog;
	        	break;
	        case 1:
	        	dialog = resultDialog;
	        	break;
	    }

	    return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
	    boolean result = super.onCreateOptionsMenu(menu);
	    
	    // Item ids are open 3, save 2, close 4; the fourth argument orders them 0, 1, 2.
	    SubMenu sub = menu.addSubMenu("File");
	    sub.add(0, 3, 0, "open");
	    sub.add(0, 2, 1, "save");
	    sub.add(0, 4, 2, "close");
	    
	    return result;
	}
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item)
	 {
	     // Ids 3 and 2 are consumed with no action and return true; close and all other ids go to
	     // the superclass.
	     switch (item.getItemId())
	     {
	         case 3:
	     		break;
	         case 2:
	         	break;
	         default:
		         return super.onOptionsItemSelected(item);
	     }
	     return true;
	 }
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
	    switch (id)
	    {
	        case 0:
			    // Keys end with the row position, e.g. position 2 reads "score2", "time2" and
			    // "level_total_score2", each defaulting to 0.
			    score = prefs.getInt("score" + selectedPosition, 0);
			    time = prefs.getInt("time" + selectedPosition, 0);
			    levelTotalScore = prefs.getInt("level_total_score" + selectedPosition, 0);
			    
			    scoreView.setText(String.valueOf(score));
			    timeView.setText(String.valueOf(time));
			    levelTotalScoreView.setText(String.valueOf(levelTotalScore));
	        	break;
	    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Same lookup as onItemClick, but the header name is left unchanged.
		selectedPosition = position;
		
		currentProfile = parent.getItemAtPosition(selectedPosition).toString();
        
        Iterator<String> itr = profileNames.iterator();
        int index = 0;
        while (itr.hasNext())
        {
            String item = itr.next();
            if (item.equals(currentProfile)) break;
            index++;
        }
        selectedIndex = index;
        
		profileStore.selectProfile(currentProfile);
	}

	public void onNothingSelected(AdapterView<?> parent) {

	}

	public void afterTextChanged(Editable s)
	{

	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}
	
	public void onClick(View v)
	{
		int id = v.getId();
		
		// create profile button
		if (id == R.id.btncreateprofile)
		{
			// Only shows the dialog; the Ok button's listener does the adding.
			nameDialog.show();
		}
		
		if (id == R.id.deleteprofile)
		{
			// delete selected profile
			if (profileNames.size() > 0)
			{
				// Removes the name from the in-memory list; the list is reloaded from storage
				// below anyway.
				profileNames.remove(currentProfile);
				
				// remove the stored profile together with its level results
				for (int i = 0; i <= profileStore.totalProfiles; i++)
				{
					if (profileStore.prefs.getString("name" + i, "").equals(currentProfile))
					{
						profileStore.editor.remove("name" + i);
						profileStore.editor.remove("status" + i);
						profileStore.editor.putString("curr_profile", "");
						// Levels 0 through 15 inclusive, 16 per key family, named by profile then
						// level, e.g. "scoreAnn3".
						for (int level = 0; level <= 15; level++)
						{
							profileStore.editor.remove("level_total_score" + currentProfile + level);
							profileStore.editor.remove("score" + currentProfile + level);
							profileStore.editor.remove("time" + currentProfile + level);
						}
						// One commit writes all removals for the deleted slot together.
						profileStore.editor.commit();
						break;
					}
				}
				
				// reset the profile count when no named profile is left
				boolean allEmpty = true;
				for (int i = 0; i <= profileStore.totalProfiles; i++)
				{
					if (!profileStore.prefs.getString("name" + i, "").equals(""))
					{
						allEmpty = false;
						break;
					}
				}
				if (allEmpty)
				{
					profileStore.editor.putString("curr_profile", "");
					// The stored "total_profile" and the in-memory totalProfiles are both set to
					// -1 so they agree.
					profileStore.editor.putInt("total_profile", -1);
					profileStore.totalProfiles = -1;
					profileStore.editor.commit();
				}
				
				// Refills profileNames from storage so the shown list matches what was actually
				// kept.
				profileStore.loadProfiles(profileNames);
				profileAdapter.notifyDataSetChanged();
				
				if (profileNames.isEmpty())
				{
					profileList.setEnabled(false);
		        	profileList.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				profileList.setEnabled(false);
		    	profileList.setVisibility(View.INVISIBLE);
			}
			
			// The header name is cleared on every delete press, including when the list was
			// already empty.
			playerNameView.setText("");
		}
		
	}

}
