/*
 * Shows the online rating table and the current player's own totals. onCreate reads the active
 * profile and its pack and level keys from the "likeorange" preferences, posts a request through
 * ScoreReporter and ServerClient, and parses ServerClient.response into table rows. The response
 * is split into rows on "_" and each row into fields on "|": rank, nick, levels, stars. A separate
 * table then gets one row with the profile name and the level and star totals from ScoreReporter.
 * Music stops on pause and restarts on resume only when it is enabled.
 */
package game.likeorage;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class ResultActivity extends Activity implements View.OnClickListener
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
        
        // Keys are built by concatenation, e.g. profile "Ann" with pack 2 reads "levelAnn_2" and
        // "current_levelAnn_2"; missing keys give 0.
        packIndex = prefs.getInt("pack" + profileName, 0);
        level = prefs.getInt("level" + profileName + "_" + packIndex, 0);
        currentLevel = prefs.getInt("current_level" + profileName + "_" + packIndex, 0);
        
        Typeface tv = Typeface.createFromAsset(getAssets(), "fonts/justov.ttf");
        // Resource colors resolved once and reused for every cell; golden marks the top rating
        // row.
        int NormalColor = getResources().getColor(R.color.text_color);
        int GoldenColor = getResources().getColor(R.color.golden_text_color);
        
        setContentView(R.layout.results);

    	// request the rating table from the server
		ScoreReporter.init(this);

		// A failed post only shows the connection dialog. Building continues with whatever
		// ServerClient.response holds.
		if (!ServerClient.post("http://www.scores.example/phone/get.php", ScoreReporter.buildPostParams()))
		{
			// The post result only decides whether the dialog appears; the table is built from
			// ServerClient.response either way.
			ErrorDialog.showConnectionLost(this);
		}
		
		// if can not connect to server
		if (ServerClient.response == null)
		{
			// An empty response gives the tokenizer no tokens, so only the header row is shown.
			ServerClient.response = "";		
		}
		
		String response = ServerClient.response;
    	
        Button goBackButton = (Button) findViewById(R.id.go_back);
        goBackButton.setOnClickListener(this);
        
        // One params object is shared by the header row, every rating row and the player row.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
       
        TableRow.LayoutParams headerNameLayoutParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        headerNameLayoutParams.setMargins(0, 2, 0, 10);
        
        TableRow.LayoutParams headerLevelsLayoutParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        headerLevelsLayoutParams.setMargins(0, 2, 0, 10);
        
        TableRow.LayoutParams headerStarsLayoutParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        headerStarsLayoutParams.setMargins(0, 2, 0, 10);
        
        // Header column weights 0.75, 0.1 and 0.15 add up to 1, splitting the row width; rating
        // cells use 0.8, 0.1 and 0.1.
        headerNameLayoutParams.weight = 0.75f;
        headerLevelsLayoutParams.weight = 0.1f;
        headerStarsLayoutParams.weight = 0.15f;
        
        TableRow.LayoutParams nameLayoutParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameLayoutParams.setMargins(0, 2, 0, 2);
        nameLayoutParams.weight = 0.8f;
        
        TableRow.LayoutParams levelsLayoutParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        levelsLayoutParams.setMargins(0, 2, 0, 2);
        levelsLayoutParams.weight = 0.1f;

        TableRow.LayoutParams starsLayoutParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        starsLayoutParams.setMargins(0, 2, 0, 2);
        starsLayoutParams.weight = 0.1f;

        TextView result_title = (TextView) findViewById(R.id.result_title);
        result_title.setTextColor(NormalColor);
        result_title.setTextSize(25);
        result_title.setTypeface(tv);
        
        TableLayout resultTable = (TableLayout) findViewById(R.id.result_table);
        TableLayout playerInfoTable = (TableLayout) findViewById(R.id.player_result_table);
        
        // Index 0 holds the header and rating row i is stored at index i, so rowsList.get(i) right
        // after add returns the row just built.
        ArrayList<TableRow> rowsList = new ArrayList<TableRow>();
        
        // create, format and put together rating table header
        TableRow header_row = new TableRow(this);
        // Header row uses id 100 and all three header cells share id 200.
        header_row.setId(100);
        header_row.setBackgroundColor(Color.TRANSPARENT);
        header_row.setLayoutParams(layoutParams);

        TextView PlayerNameText = new TextView(this);
        PlayerNameText.setId(200);
        PlayerNameText.setTextSize(21);
        PlayerNameText.setTypeface(tv);
        PlayerNameText.setText("Player");
        PlayerNameText.setTextColor(NormalColor);
        PlayerNameText.setLayoutParams(headerNameLayoutParams);
        
        TextView LevelsText = new TextView(this);
        LevelsText.setId(200);
        LevelsText.setTextSize(21);
        LevelsText.setTypeface(tv);
        LevelsText.setText("Levels");
        LevelsText.setTextColor(NormalColor);
        LevelsText.setLayoutParams(headerLevelsLayoutParams);
        
        TextView StarsText = new TextView(this);
        StarsText.setId(200);
        StarsText.setTextSize(21);
        StarsText.setTypeface(tv);
        StarsText.setText("Stars");
        StarsText.setTextColor(NormalColor);
        StarsText.setLayoutParams(headerStarsLayoutParams);

        header_row.addView(PlayerNameText);
        header_row.addView(LevelsText);
        header_row.addView(StarsText);
        rowsList.add(header_row);
        
        // add this row to the rating table
        resultTable.addView(rowsList.get(0));
        
        // split whole result to rows
        StringTokenizer st = new StringTokenizer(response, "_");  
        // StringTokenizer merges consecutive delimiters and yields no empty tokens, so a doubled
        // "_" adds no blank row.
        int i = 0;
	    while (st.hasMoreElements())
	    {
	    	// i is incremented first, so rows count from 1 and the first row gets golden text.
	    	i++;
	        String row_token;
	        String nick_token = "";
	        String levels_token = "";
	        String stars_token = "";
	        
	        int color = NormalColor;
	        
	        // set color golden for the first position in rating table
	        if (i == 1) color = GoldenColor;
	        
	        row_token = st.nextToken();
	        // E.g. token "1|Ann|12|30" gives nick Ann, levels 12 and stars 30; fields missing at
	        // the end stay empty strings.
	        StringTokenizer st2 = new StringTokenizer(row_token, "|");
	        
	        // the rank token is skipped
	        if (st2.hasMoreTokens()) st2.nextToken();
	        if (st2.hasMoreTokens()) nick_token = st2.nextToken();
	        if (st2.hasMoreTokens()) levels_token = st2.nextToken();
	        if (st2.hasMoreTokens()) stars_token = st2.nextToken();

	        // create, format and put together rating row
	        TableRow row = new TableRow(this);
	    	// Row id is i + 100 and its three cells share i + 200, e.g. row 3 has id 103 and cells
	    	// 203.
	    	row.setId(i + 100);
	        row.setBackgroundColor(Color.TRANSPARENT);
	        row.setLayoutParams(layoutParams);
	        
	        TextView PlayerName = new TextView(this);
	        PlayerName.setId(i + 200);
	        PlayerName.setTextSize(18);
	        PlayerName.setTypeface(tv);
	        // The shown rank is the row counter i, not the rank field from the response.
	        PlayerName.setText(i + ". " + nick_token);
	        PlayerName.setTextColor(color);
	        PlayerName.setLayoutParams(nameLayoutParams);
	        
	        TextView Levels = new TextView(this);
	        Levels.setId(i + 200);
	        Levels.setTextSize(18);
	        Levels.setTypeface(tv);
	        Levels.setText(levels_token);
	        Levels.setTextColor(color);
	        Levels.setLayoutParams(levelsLayoutParams);
	        
	        TextView Stars = new TextView(this);
	        Stars.setId(i + 200);
	        Stars.setTextSize(18);
	        Stars.setTypeface(tv);
	        Stars.setText(stars_token);
	        Stars.setTextColor(color);
	        Stars.setLayoutParams(starsLayoutParams);

	        // color every odd row
	        if (i % 2 != 0)
	        {
	        	PlayerName.setBackgroundColor(Color.argb(25, 255, 255, 255));
	        	Levels.setBackgroundColor(Color.argb(25, 255, 255, 255));
	        	Stars.setBackgroundColor(Color.argb(25, 255, 255, 255));
	        }
	        
	        row.addView(PlayerName);
	        row.addView(Levels);
	        row.addView(Stars);
	        rowsList.add(row);

	        // add this row to the rating table
	        resultTable.addView(rowsList.get(i));
	    }
	    
		// init runs again before the totals are read; these counts come from ScoreReporter, not
		// from the server response.
		ScoreReporter.init(this);
		int TotalLevels = ScoreReporter.getTotalLevels();
		int TotalStars = ScoreReporter.countStars();

	    TableRow.LayoutParams playerNameInfoLayoutParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	    // Width 0 with weights 0.69, 0.16 and 0.15 lets the weights alone set the column widths.
	    playerNameInfoLayoutParams.width = 0;
	    playerNameInfoLayoutParams.weight = 0.69f;
	    
	    TableRow.LayoutParams playerLevelsInfoLayoutParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	    playerLevelsInfoLayoutParams.width = 0;
	    playerLevelsInfoLayoutParams.weight = 0.16f;
	    
	    TableRow.LayoutParams playerStarsInfoLayoutParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	    playerStarsInfoLayoutParams.width = 0;
	    playerStarsInfoLayoutParams.weight = 0.15f;
	    

	    // create, format and put together the current player's row
	    TableRow row = new TableRow(this);
	    row.setId(300);
        row.setBackgroundColor(Color.TRANSPARENT);
        row.setLayoutParams(layoutParams);

        TextView playerNameText = new TextView(this);
        playerNameText.setId(301);
        playerNameText.setTextSize(18);
        playerNameText.setTypeface(tv);
        playerNameText.setText(profileName);
        playerNameText.setTextColor(NormalColor);
        playerNameText.setLayoutParams(playerNameInfoLayoutParams);
	        
        TextView playerLevelsText = new TextView(this);
        playerLevelsText.setId(302);
        playerLevelsText.setTextSize(18);
        playerLevelsText.setTypeface(tv);
        playerLevelsText.setText(String.valueOf(TotalLevels));
        playerLevelsText.setTextColor(NormalColor);
        playerLevelsText.setLayoutParams(playerLevelsInfoLayoutParams);
	        
        TextView playerStarsText = new TextView(this);
        playerStarsText.setId(303);
        playerStarsText.setTextSize(18);
        playerStarsText.setTypeface(tv);
        playerStarsText.setText(String.valueOf(TotalStars));
        playerStarsText.setTextColor(NormalColor);
        playerStarsText.setLayoutParams(playerStarsInfoLayoutParams);
	
	    row.addView(playerNameText);
	    row.addView(playerLevelsText);
	    row.addView(playerStarsText);
	    
		// The player's row goes into its own table, below or apart from the rating list.
		playerInfoTable.addView(row);
    }
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Music stops whenever the screen is left; onResume restarts it only if the music setting
		// is on.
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
