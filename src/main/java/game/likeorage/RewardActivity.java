/*
 * Builds the reward checklist for the current profile and shows how many reputation stars it has
 * earned. onCreate reads the active profile name from the "likeorange" preferences and loops over
 * 4 level packs. Each pack gets 3 milestone rows for completing 5, 10 and 15 levels. Then each of
 * its 15 levels gets two rows, one for no wall collision and one for no screen edge collision.
 * Each row shows a lit or unlit star, and lit stars are counted into the title. Music stops on
 * pause and resumes if enabled.
 */
package game.likeorage;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class RewardActivity extends Activity implements View.OnClickListener
{
	SharedPreferences prefs;
    
    String profileName;
    int packIndex;
    int level;
    int currentLevel;

    @Override
	public void onClick(View v)
	{
		int id = v.getId();
	
		if (id == R.id.go_back)
		{
            finish();
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("likeorange", MODE_PRIVATE);

        // get username (profile name)
        profileName = prefs.getString("curr_profile", "");
        
        // Keys are built from the profile name and pack, e.g. "packAnn" then "levelAnn_0"; missing
        // keys give 0.
        packIndex = prefs.getInt("pack" + profileName, 0);
        level = prefs.getInt("level" + profileName + "_" + packIndex, 0);
        currentLevel = prefs.getInt("current_level" + profileName + "_" + packIndex, 0);

        Typeface tv = Typeface.createFromAsset(getAssets(), "fonts/justov.ttf");
        int NormalColor = getResources().getColor(R.color.text_color);
        
        setContentView(R.layout.rewards);
    	
        Button goBackButton = (Button) findViewById(R.id.go_back);
        goBackButton.setOnClickListener(this);
        
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        
        // Weight 5 gives the star cell the larger share of the row; it is right-aligned and
        // vertically centered, and every star view shares this object.
        TableRow.LayoutParams StarLayoutParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 5f);
        StarLayoutParams.setMargins(0, 2, 0, 2);
        StarLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        
        TableRow.LayoutParams otherLayoutParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        otherLayoutParams.setMargins(0, 2, 0, 2);
        otherLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        
        TextView rewardTitle = (TextView) findViewById(R.id.reward_title);
        rewardTitle.setTextColor(NormalColor);
        rewardTitle.setTextSize(25);
        rewardTitle.setTypeface(tv);
        
        TableLayout rewardsTable = (TableLayout) findViewById(R.id.rewards_table);
        
        // Both star bitmaps are decoded once and reused by every star view.
        Bitmap staroff = BitmapFactory.decodeResource(getResources(), R.drawable.staroff);
        Bitmap staron = BitmapFactory.decodeResource(getResources(), R.drawable.staron);
        
        // Sized [4 packs][3 milestones]; the arrays below are [4 packs][15 levels], and each cell
        // is filled exactly once by the loops.
        TableRow[][] rowsList = new TableRow[4][3];        
        TextView[][] titles = new TextView[4][3];        
        ImageView[][] stars = new ImageView[4][3];
        
        TableRow[][] rowsList2 = new TableRow[4][15];        
        TextView[][] titles2 = new TextView[4][15];        
        ImageView[][] stars2 = new ImageView[4][15];
        
        TableRow[][] rowsList3 = new TableRow[4][15];        
        TextView[][] titles3 = new TextView[4][15];        
        ImageView[][] stars3 = new ImageView[4][15];

        int starsCount = 0;

        for (int i = 0; i < 4; i++)
        {
        	for (int j = 0; j < 3; j++)
        	{
        		// j = 0, 1, 2 gives milestones of 5, 10 and 15 levels.
        		int totalLevels = (j + 1) * 5;
        		// The same pack value is read for all three milestones, e.g. 12 lights the 5 and
        		// 10 stars but not 15.
        		int levelsCompleted = prefs.getInt("current_level" + profileName + "_" + i, 0);
        		
        		// create, format and put together row
    	        rowsList[i][j] = new TableRow(this);
        		rowsList[i][j].setId(i + j + 100);
    	        rowsList[i][j].setBackgroundColor(Color.TRANSPARENT);
    	        rowsList[i][j].setLayoutParams(layoutParams);
    	        
    	        titles[i][j] = new TextView(this);
    	        titles[i][j].setId(i + j + 200);
    	        titles[i][j].setTextSize(18);
    	        titles[i][j].setTypeface(tv);
    	        titles[i][j].setText("Complete " + totalLevels + " levels from " + (i + 1) + " level pack");
    	        titles[i][j].setTextColor(NormalColor);
    	        titles[i][j].setLayoutParams(otherLayoutParams);
    	        
    	        stars[i][j] = new ImageView(this);
    	        stars[i][j].setLayoutParams(StarLayoutParams);
    	        
    	        // true when completed
    	        if (levelsCompleted >= totalLevels)
    	        {
    	        	starsCount++;
    	        	stars[i][j].setImageBitmap(staron);
    	        }
    	        else
    	        {
    	        	// false when not completed
    	        	stars[i][j].setImageBitmap(staroff);
    	        }

    	        rowsList[i][j].addView(titles[i][j]);
    	        rowsList[i][j].addView(stars[i][j]);
    	        // A pack's milestone rows are added right away, before that pack's per-level rows.
    	        rewardsTable.addView(rowsList[i][j]);
        	}
        	
        	for (int k = 0; k < 15; k++)
        	{
        		
        		// Default -1 means a level with no stored record shows an unlit star; only a
        		// stored 0 earns it. E.g. pack 0, level 3 reads "rewardWallMinAnn_0_3".
        		int minCollisions = prefs.getInt("rewardWallMin" + profileName + "_" + i + "_" + k, -1);
        		
        		// create, format and put together row
    	        rowsList2[i][k] = new TableRow(this);
        		rowsList2[i][k].setId(i + k + 100);
    	        rowsList2[i][k].setBackgroundColor(Color.TRANSPARENT);
    	        rowsList2[i][k].setLayoutParams(layoutParams);
    	        
    	        titles2[i][k] = new TextView(this);
    	        titles2[i][k].setId(i + k + 200);
    	        titles2[i][k].setTextSize(18);
    	        titles2[i][k].setTypeface(tv);
    	        // Labels are 1-based, so i = 0, k = 3 reads "Complete level 1-4".
    	        String text = "Complete level " + (i + 1) + "-" + (k + 1) + " without any wall collision";
    	        titles2[i][k].setText(text);
    	        titles2[i][k].setTextColor(NormalColor);
    	        titles2[i][k].setLayoutParams(otherLayoutParams);
    	        
    	        stars2[i][k] = new ImageView(this);
    	        stars2[i][k].setLayoutParams(StarLayoutParams);
    	        
    	        // true when completed
    	        if (minCollisions == 0)
    	        {
    	        	starsCount++;
    	        	stars2[i][k].setImageBitmap(staron);
    	        }
    	        else
    	        {
    	        	// false when not completed
    	        	stars2[i][k].setImageBitmap(staroff);
    	        }

    	        rowsList2[i][k].addView(titles2[i][k]);
    	        rowsList2[i][k].addView(stars2[i][k]);
    	        
        		// The variable is reused for the screen-edge record, with the same -1 default and
        		// the same test for 0.
        		minCollisions = prefs.getInt("rewardScreenEdgeMin" + profileName + "_" + i + "_" + k, -1);
        		
        		// create, format and put together row
    	        rowsList3[i][k] = new TableRow(this);
        		rowsList3[i][k].setId(i + k + 100);
    	        rowsList3[i][k].setBackgroundColor(Color.TRANSPARENT);
    	        rowsList3[i][k].setLayoutParams(layoutParams);
    	        
    	        titles3[i][k] = new TextView(this);
    	        titles3[i][k].setId(i + k + 200);
    	        titles3[i][k].setTextSize(18);
    	        titles3[i][k].setTypeface(tv);
    	        text = "Complete level " + (i + 1) + "-" + (k + 1) + " with no screen edge collision";
    	        titles3[i][k].setText(text);
    	        titles3[i][k].setTextColor(NormalColor);
    	        titles3[i][k].setLayoutParams(otherLayoutParams);
    	        
    	        stars3[i][k] = new ImageView(this);
    	        stars3[i][k].setLayoutParams(StarLayoutParams);
    	        
    	        // true when completed
    	        if (minCollisions == 0)
    	        {
    	        	starsCount++;
    	        	stars3[i][k].setImageBitmap(staron);
    	        }
    	        else
    	        {
    	        	// false when not completed
    	        	stars3[i][k].setImageBitmap(staroff);
    	        }

    	        rowsList3[i][k].addView(titles3[i][k]);
    	        rowsList3[i][k].addView(stars3[i][k]);

    	        // Each level adds its wall row and then its edge row, so the two alternate under
    	        // that pack's milestones.
    	        rewardsTable.addView(rowsList2[i][k]);
    	        rewardsTable.addView(rowsList3[i][k]);
        	}
        }

        // Set after every row is counted; at most 4 × (3 + 15 + 15) = 132 stars.
        rewardTitle.setText("You have " + starsCount + " reputation stars");
    }
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Music stops on leaving the screen and onResume restarts it only when the setting allows.
		MusicManager.stop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (MusicManager.isMusicEnabled(this))
		{
			MusicManager.play(this);
		}
	}
	
}
