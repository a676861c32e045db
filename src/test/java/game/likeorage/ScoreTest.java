/*
 * Tests the settings screen's send-score and view-score buttons against a ScoreServer kept in
 * memory on a local port. setUp starts a fresh server for each test, points the JVM's
 * http.proxyHost/http.proxyPort at it and saves one profile, "Bob", in shared preferences;
 * tearDown stops the server and clears both properties. The helpers build activities, follow the
 * view-score button into ResultActivity and read the text and colour of table cells.
 */
package game.likeorage;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import scores.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
	/**
	 * The hosts in these URLs are never contacted directly: setUp points the proxy properties at
	 * the local server, which dispatches requests by path.
	 */
	static final String POST = "http://www.scores.example/phone/post.php", GET = "http://www.scores.example/phone/get.php";
	ScoreServer server;

	@Before
	public void setUp() throws Exception {
		// Gives every media source a 1000 ms duration and no preparation delay, so
		// ShadowMediaPlayer accepts any sound the activities load.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Port 0 lets the OS pick a free port, and port() reads back the port actually bound for
		// the proxy setting.
		server = new ScoreServer(0);
		server.start();
		proxy(server.port());
		// Bob: 12 + 3 levels; stars: pack 0 reaches 5 and 10 (2), one wall minimum of 0 (1), a wall minimum of 5 earns none.
		RuntimeEnvironment.getApplication().getSharedPreferences("likeorange", 0).edit()
				.putString("curr_profile", "Bob").putString("name0", "Bob").putInt("total_profile", 1)
				.putInt("current_levelBob_0", 12).putInt("current_levelBob_1", 3)
				.putInt("rewardWallMinBob_0_2", 0).putInt("rewardWallMinBob_1_4", 5).commit();
	}

	@After
	public void tearDown() {
		server.stop();
		// Clearing both properties keeps later tests in the same JVM from routing requests to a
		// stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	/**
	 * Builds the six fields that ScoreServer.post requires; it answers 400 if any is missing. GET
	 * ignores the request body, so any values do for a read.
	 */
	static List<NameValuePair> player(String id, String name, int levels, int stars) {
		return Arrays.<NameValuePair>asList(new BasicNameValuePair("deviceID", id), new BasicNameValuePair("name", name),
				new BasicNameValuePair("totalLevels", "" + levels), new BasicNameValuePair("totalStars", "" + stars),
				new BasicNameValuePair("width", "480"), new BasicNameValuePair("height", "800"));
	}

	static SettingsActivity settings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	static String cell(TableLayout t, int row, int col) {
		// Assumes each table child is a TableRow whose columns are TextViews; any other view
		// throws ClassCastException.
		return ((TextView) ((TableRow) t.getChildAt(row)).getChildAt(col)).getText().toString();
	}

	static int color(TableLayout t, int row) {
		// Reads only column 0, the rank-and-name cell.
		return ((TextView) ((TableRow) t.getChildAt(row)).getChildAt(0)).getCurrentTextColor();
	}

	ResultActivity viewScore() {
		SettingsActivity s = settings();
		s.findViewById(R.id.btnviewscore).performClick();
		// Building ResultActivity from this exact intent passes it whatever the settings screen
		// put into the intent.
		Intent next = Shadows.shadowOf(s).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ResultActivity.class, next).setup().get();
	}

	@Test
	public void sendScoreStoresPlayerTotals() {
		SettingsActivity s = settings();
		s.findViewById(R.id.btnsendscore).performClick();
		// The second send from the same device replaces Bob's entry instead of adding one, so the
		// GET below still returns a single row.
		s.findViewById(R.id.btnsendscore).performClick();
		// Six parameters match ScoreServer's six required fields.
		assertEquals(6, ScoreReporter.postParams.size());
		assertEquals("Your rank successfully updated!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ServerClient.post(GET, player("x", "x", 0, 0)));
		// Rank 1, then Bob with levels 12 + 3 = 15 and 3 stars, joined with '|'.
		assertEquals("1|Bob|15|3", ServerClient.response);
	}

	@Test
	public void viewScoreShowsRatingAndOwnTotals() {
		// Cid is posted before Ann, but the server sorts by levels in descending order, so Ann
		// (20) comes first and Cid (5) second. Bob never sent a score, so the table holds the
		// header plus two rows.
		assertTrue(ServerClient.post(POST, player("d2", "Cid", 5, 2)));
		assertTrue(ServerClient.post(POST, player("d1", "Ann", 20, 9)));
		ResultActivity r = viewScore();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		TableLayout t = r.findViewById(R.id.result_table);
		assertEquals(3, t.getChildCount());
		assertEquals("Player Levels Stars", cell(t, 0, 0) + " " + cell(t, 0, 1) + " " + cell(t, 0, 2));
		assertEquals(Arrays.asList("1. Ann", "20", "9"), Arrays.asList(cell(t, 1, 0), cell(t, 1, 1), cell(t, 1, 2)));
		assertEquals(Arrays.asList("2. Cid", "5", "2"), Arrays.asList(cell(t, 2, 0), cell(t, 2, 1), cell(t, 2, 2)));
		// Only the first-place row uses the golden colour; the other rows use the normal text
		// colour.
		assertEquals(r.getResources().getColor(R.color.golden_text_color), color(t, 1));
		assertEquals(r.getResources().getColor(R.color.text_color), color(t, 2));
		TableLayout p = r.findViewById(R.id.player_result_table);
		// The player's own row shows local totals from preferences, not data from the server.
		assertEquals(Arrays.asList("Bob", "15", "3"), Arrays.asList(cell(p, 0, 0), cell(p, 0, 1), cell(p, 0, 2)));
	}

	@Test
	public void shortRowLeavesLevelsAndStarsEmpty() throws Exception {
		HttpServer short_ = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers every path with a row that has only a rank and a name.
		short_.createContext("/", ex -> { byte[] b = "1|Ann".getBytes(); ex.sendResponseHeaders(200, b.length); ex.getResponseBody().write(b); ex.close(); });
		short_.start();
		// Points the proxy away from the main server; tearDown still stops that server and clears
		// the properties.
		proxy(short_.getAddress().getPort());
		try {
			TableLayout t = viewScore().findViewById(R.id.result_table);
			assertEquals(2, t.getChildCount());
			// The missing levels and stars columns show as empty strings instead of failing the
			// row.
			assertEquals(Arrays.asList("1. Ann", "", ""), Arrays.asList(cell(t, 1, 0), cell(t, 1, 1), cell(t, 1, 2)));
		} finally {
			short_.stop(0);
		}
	}

	@Test
	public void serverDownShowsConnectionLost() {
		// With the server stopped, the connection is refused.
		server.stop();
		settings().findViewById(R.id.btnsendscore).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		assertTrue(d.isShowing());
		assertEquals("Connection Lost.", Shadows.shadowOf(d).getTitle().toString());
		assertNotEquals("Your rank successfully updated!", ShadowToast.getTextOfLatestToast());
		// The rating screen also shows the dialog, and only the header row.
		ResultActivity r = viewScore();
		// Opening the rating screen raises a new dialog rather than reusing the one from the
		// settings screen.
		assertNotSame(d, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, ((TableLayout) r.findViewById(R.id.result_table)).getChildCount());
	}

	@Test
	public void noNetworkToastsForBothButtons() {
		SettingsActivity s = settings();
		ConnectivityManager cm = (ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the app treats as offline.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		for (int id : new int[] {R.id.btnsendscore, R.id.btnviewscore}) {
			// Resetting toasts makes each button's assertion see only its own toast.
			ShadowToast.reset();
			s.findViewById(id).performClick();
			assertEquals("No Internet connection.", ShadowToast.getTextOfLatestToast());
			// Offline, the view-score button starts no ResultActivity.
			assertNull(Shadows.shadowOf(s).getNextStartedActivity());
		}
		// The offline path shows a toast instead of the connection-lost dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
