/*
 * Robolectric tests that build the menu activities, drive them with clicks and grid taps, and then
 * check the "likeorange" preferences and the next started activity. setUp resets MusicManager's
 * static track fields and clears its static player map, because that state would otherwise carry
 * from one test into the next in the same JVM. The click and tap helpers idle the main looper
 * after each action, so work posted by a handler has run before the assertions read anything.
 * Profiles are seeded through ProfileStore as the app creates them. Progress is seeded with keys
 * built from the profile name plus pack and level suffixes, such as "current_levelAnn_1".
 */
package game.likeorage;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;


import com.google.ads.AdView;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The menu screens (jobs J1-J6, J9-J11), driven from their start as a player would. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * The same preferences file the activities write to, so a test can seed values before
	 * launching a screen and read the results afterwards.
	 */
	SharedPreferences prefs;

	@Before
	public void setUp() {
		// Every media source reports a 1000 ms duration and no preparation delay, so players
		// prepare and start under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ReflectionHelpers.setStaticField(MusicManager.class, "currentTrack", -1);
		ReflectionHelpers.setStaticField(MusicManager.class, "previousTrack", -1);
		ReflectionHelpers.<HashMap<?, ?>>getStaticField(MusicManager.class, "players").clear();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("likeorange", Context.MODE_PRIVATE);
	}

	/**
	 * Looks only at the player stored under key 0 in MusicManager's static map, and is false when
	 * no such player exists.
	 */
	static boolean musicPlaying() {
		MediaPlayer mp = ReflectionHelpers.<HashMap<Integer, MediaPlayer>>getStaticField(MusicManager.class, "players").get(0);
		return mp != null && mp.isPlaying();
	}

	/**
	 * Idling after the click runs any messages the listener posted, such as a dialog dismissal or
	 * a preferences commit, before the caller asserts.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so two calls in a row see two
	 * different starts, and the second gives null when only one activity was started.
	 */
	static String nextStarted(Activity a) {
		Intent i = Shadows.shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * Passes pos as both the position and the id, and needs the child at pos to exist, which means
	 * the grid must already be laid out.
	 */
	static void tap(AdapterView<?> grid, int pos) {
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		ShadowLooper.idleMainLooper();
	}

	void profile(String name) {
		new ProfileStore(RuntimeEnvironment.getApplication()).addProfile(name);
	}

	/**
	 * Launching the menu must both write the music defaults (on, volume 0.7) and start playback,
	 * and pausing the activity must stop playback again.
	 */
	@Test
	public void startMenuWritesMusicDefaultsAndPlaysWhileShown() {
		ActivityController<MenuMain> c = Robolectric.buildActivity(MenuMain.class).setup();
		MenuMain m = c.get();
		int[] ids = {R.id.game, R.id.menu_level, R.id.settings, R.id.reward, R.id.help, R.id.exit};
		String[] labels = {"Game", "Levels", "Settings", "Rewards", "Help", "Exit"};
		for (int i = 0; i < ids.length; i++)
			assertEquals(labels[i], ((Button) m.findViewById(ids[i])).getText().toString());
		assertTrue(prefs.getBoolean("music", false));
		assertEquals(0.7f, prefs.getFloat("musicVolume", 0f), 0f);
		assertTrue(musicPlaying());
		c.pause();
		assertFalse(musicPlaying());
	}

	@Test
	public void helpShowsFullScreenDialogClosedByOk() {
		MenuMain m = Robolectric.buildActivity(MenuMain.class).setup().get();
		click(m, R.id.help);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof HelpDialog && d.isShowing());
		// A value of -1 is MATCH_PARENT, so the dialog's window spans the full width and height.
		assertEquals(-1, d.getWindow().getAttributes().width);
		assertEquals(-1, d.getWindow().getAttributes().height);
		d.findViewById(R.id.OkButton).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
	}

	@Test
	public void exitFinishesMenu() {
		MenuMain m = Robolectric.buildActivity(MenuMain.class).setup().get();
		click(m, R.id.exit);
		assertTrue(m.isFinishing());
	}

	/**
	 * With no profile stored, Game creates "Noname player" in slot 0 and selects it. total_profile
	 * reads 0 with one profile, and reads -1 once the last profile is deleted in a later test.
	 */
	@Test
	public void gameCreatesDefaultProfileAndOpensMain() {
		MenuMain m = Robolectric.buildActivity(MenuMain.class).setup().get();
		click(m, R.id.game);
		assertEquals("Noname player", prefs.getString("name0", ""));
		assertEquals("Noname player", prefs.getString("curr_profile", ""));
		assertEquals(0, prefs.getInt("total_profile", -1));
		assertEquals(Main.class.getName(), nextStarted(m));
	}

	@Test
	public void levelsOpensPacksAndATapStoresThePack() {
		MenuMain m = Robolectric.buildActivity(MenuMain.class).setup().get();
		click(m, R.id.menu_level);
		assertEquals("Noname player", prefs.getString("curr_profile", ""));
		assertEquals(0, prefs.getInt("total_profile", -1));
		assertEquals(PackActivity.class.getName(), nextStarted(m));

		PackActivity p = Robolectric.buildActivity(PackActivity.class).setup().get();
		GridView grid = p.findViewById(R.id.gridview);
		// Each pack tile's bitmap must be no wider than its column minus the tile's padding, so no
		// pack picture is drawn wider than its cell.
		assertEquals(4, grid.getCount());
		for (int i = 0; i < 4; i++) {
			ImageView tile = (ImageView) grid.getAdapter().getView(i, null, grid);
			int shown = grid.getColumnWidth() - tile.getPaddingLeft() - tile.getPaddingRight();
			assertTrue("tile " + i, ((BitmapDrawable) tile.getDrawable()).getBitmap().getWidth() <= shown);
		}
		tap(grid, 2);
		// The chosen pack is stored under "pack" followed by the profile name, so every profile
		// keeps its own pack.
		assertEquals(2, prefs.getInt("packNoname player", -1));
		assertEquals(LevelActivity.class.getName(), nextStarted(p));
	}

	/**
	 * Reached level 2 in pack 1 means tiles 0 to 2 show 40-pixel-wide number bitmaps and tiles 3
	 * to 14 show the lock drawable. Building the screen makes exactly one ad request.
	 */
	@Test
	public void levelTilesShowNumbersUpToReachedLevelAndLocksBeyond() {
		profile("Ann");
		prefs.edit().putInt("packAnn", 1).putInt("current_levelAnn_1", 2).commit();
		LevelActivity a = Robolectric.buildActivity(LevelActivity.class).setup().get();
		AdapterView<?> grid = a.findViewById(R.id.gridview);
		assertEquals(15, grid.getCount());
		for (int i = 0; i < 15; i++) {
			Drawable d = ((ImageView) grid.getAdapter().getView(i, null, grid)).getDrawable();
			assertEquals("tile " + i, i > 2, Shadows.shadowOf(d).getCreatedFromResId() == R.drawable.lock_27x45);
			if (i <= 2) assertEquals(40, ((BitmapDrawable) d).getBitmap().getWidth());
		}
		assertEquals(1, ((AdView) a.findViewById(R.id.adlvl)).requests);

		tap(grid, 1);
		assertEquals(1, prefs.getInt("levelAnn_1", -1));
		assertEquals(Main.class.getName(), nextStarted(a));
		// Tile 9 is locked, yet Main still opens, and the stored level becomes 2, the highest
		// reached, instead of 9.
		tap(grid, 9);
		assertEquals(2, prefs.getInt("levelAnn_1", -1));
		assertEquals(Main.class.getName(), nextStarted(a));
	}

	@Test
	public void rewardsCountStarsFromStoredProgress() {
		profile("Ann");
		// The seed stores a reached level and three reward minimums across packs 0 and 1, and the
		// title must then report exactly 4 stars.
		prefs.edit().putInt("current_levelAnn_0", 10).putInt("rewardWallMinAnn_0_3", 0)
				.putInt("rewardScreenEdgeMinAnn_1_4", 0).putInt("rewardWallMinAnn_0_5", 2).commit();
		MenuMain m = Robolectric.buildActivity(MenuMain.class).setup().get();
		click(m, R.id.reward);
		RewardActivity r = Robolectric.buildActivity(RewardActivity.class, Shadows.shadowOf(m).getNextStartedActivity()).setup().get();
		assertEquals("You have 4 reputation stars", ((TextView) r.findViewById(R.id.reward_title)).getText().toString());
		TableLayout table = r.findViewById(R.id.rewards_table);
		assertEquals(132, table.getChildCount());
		// Each of the 132 rows has its star image inside the row's width and drawn at the image's
		// own intrinsic width, so no star is clipped or stretched.
		for (int i = 0; i < 132; i++) {
			ViewGroup row = (ViewGroup) table.getChildAt(i);
			ImageView star = (ImageView) row.getChildAt(1);
			assertTrue("row " + i, star.getRight() <= row.getWidth());
			assertEquals("row " + i, star.getDrawable().getIntrinsicWidth(), star.getWidth());
		}
	}

	/**
	 * Settings are stored per profile by appending the profile name to the key. Sound and vibrate
	 * flip their stored values, and music stays silent until its own box is checked.
	 */
	@Test
	public void settingsSaveChecksAndVolumesPerProfile() {
		profile("Ann");
		MenuMain m = Robolectric.buildActivity(MenuMain.class).setup().get();
		click(m, R.id.settings);
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class, Shadows.shadowOf(m).getNextStartedActivity()).setup();
		SettingsActivity s = c.get();
		click(s, R.id.sound);
		click(s, R.id.vibrate);
		assertTrue(prefs.getBoolean("soundAnn", false));
		assertFalse(prefs.getBoolean("vibrateAnn", true));
		assertFalse(musicPlaying());
		click(s, R.id.music);
		assertTrue(prefs.getBoolean("musicAnn", false));
		assertTrue(musicPlaying());

		// onStopTrackingTouch stores the progress divided by 100 as the volume, so 35 becomes 0.35
		// and 60 becomes 0.6.
		s.musicSeekBar.setProgress(35);
		s.onStopTrackingTouch(s.musicSeekBar);
		s.soundSeekBar.setProgress(60);
		s.onStopTrackingTouch(s.soundSeekBar);
		assertEquals(0.35f, prefs.getFloat("musicVolumeAnn", 0f), 1e-6f);
		assertEquals(0.6f, prefs.getFloat("soundVolumeAnn", 0f), 1e-6f);
		// Moving the bars while paused and then resuming must bring back 35 and 60, so resume
		// reloads the stored volumes and discards the unsaved bar positions.
		c.pause();
		s.musicSeekBar.setProgress(0);
		s.soundSeekBar.setProgress(0);
		c.resume();
		assertEquals(35, s.musicSeekBar.getProgress());
		assertEquals(60, s.soundSeekBar.getProgress());

		click(s, R.id.music);
		assertFalse(prefs.getBoolean("musicAnn", true));
		assertFalse(musicPlaying());
		click(s, R.id.btnsettingprofile);
		assertEquals(ProfileActivity.class.getName(), nextStarted(s));
	}

	/**
	 * Opens the create-profile dialog, types into the activity's nameInput field, and confirms
	 * with the positive button.
	 */
	static void enterName(ProfileActivity p, String name) {
		click(p, R.id.btncreateprofile);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		p.nameInput.setText(name);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String header(ProfileActivity p) {
		return ((TextView) p.findViewById(R.id.playername)).getText().toString();
	}

	@Test
	public void profilesAreCreatedCleanedSelectedAndDeleted() {
		ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		// Spaces, underscores, bars and the newline are dropped, so "  Ann_|x\n" is stored as
		// "Annx".
		enterName(p, "  Ann_|x\n");
		assertEquals("Annx", prefs.getString("name0", ""));
		assertEquals("Annx", prefs.getString("curr_profile", ""));
		assertEquals("Annx", header(p));
		// With the underscore removed, the name is 18 letters, "Abcdefghijklmopqrs", and only the
		// first 14, "Abcdefghijklmo", are kept.
		enterName(p, "Abcdefghijklm_opqrs");
		assertEquals("Abcdefghijklmo", prefs.getString("name1", ""));
		enterName(p, "Annx");
		assertEquals("Profile:Annx already exists.", ShadowToast.getTextOfLatestToast());
		// A name made only of dropped characters creates nothing, so total_profile stays 1 and the
		// list still holds two profiles.
		enterName(p, " _| ");
		assertEquals(1, prefs.getInt("total_profile", -1));
		assertEquals(2, p.profileList.getCount());

		tap(p.profileList, 1);
		assertEquals("Abcdefghijklmo", prefs.getString("curr_profile", ""));
		assertEquals("Abcdefghijklmo", header(p));
		click(p, R.id.deleteprofile);
		assertFalse(prefs.contains("name1"));
		assertEquals(1, p.profileList.getCount());
		click(p, R.id.deleteprofile); // nothing selected now: nothing removed
		assertEquals("Annx", prefs.getString("name0", ""));
		tap(p.profileList, 0);
		assertEquals("Annx", header(p));
		// Deleting the last profile leaves curr_profile empty and total_profile at -1.
		click(p, R.id.deleteprofile);
		assertEquals("", prefs.getString("curr_profile", "x"));
		assertEquals(-1, prefs.getInt("total_profile", 0));
		assertEquals(0, p.profileList.getCount());
		// a profile made after the last one went is still listed when the screen reopens
		enterName(p, "Bob");
		// A freshly built screen must list the profile created after the list became empty, and
		// show that profile in its header.
		ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		assertEquals(1, again.profileList.getCount());
		assertEquals("Bob", header(again));
	}

	/**
	 * Slot 1 is freed by the delete, so D goes into name1 instead of a new slot 3, and
	 * total_profile stays 2.
	 */
	@Test
	public void addProfileReusesFirstFreeSlot() {
		profile("A");
		profile("B");
		profile("C");
		ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		tap(p.profileList, 1);
		click(p, R.id.deleteprofile);
		enterName(p, "D");
		assertEquals("D", prefs.getString("name1", ""));
		assertEquals(2, prefs.getInt("total_profile", -1));
	}

	/**
	 * Times are stored in milliseconds under "time" + name + "_" + pack digit + level digit. For
	 * level 3, C's 75250 beats A's 80000 and is shown as 1:15.250. A level with no stored time
	 * gives an empty string.
	 */
	@Test
	public void bestTimeIsLowestNonzeroAcrossProfiles() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals("", new ProfileStore(ctx).getBestTime(1, 3));
		profile("A");
		profile("B");
		profile("C");
		prefs.edit().putLong("timeA_13", 80000).putLong("timeC_13", 75250).putLong("timeB_14", 5007).commit();
		assertEquals("Best time: C 1:15.250", new ProfileStore(ctx).getBestTime(1, 3));
		assertEquals("Best time: B 0:05.007", new ProfileStore(ctx).getBestTime(1, 4));
		assertEquals("", new ProfileStore(ctx).getBestTime(1, 5));
	}
}
