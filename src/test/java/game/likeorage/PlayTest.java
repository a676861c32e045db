/*
 * Tests that play levels inside Main under Robolectric: they launch it for profile "P" with the
 * pack, chosen level and reached level stored in preferences, stop the render thread, and step
 * LevelController.run themselves one frame at a time. The controller's private fields (playerBall,
 * apples, balls, barriers, tilt values, hit counters) are read by reflection, so start or open
 * must come before any field call, and pressStart must come before frames that need the level
 * running. steer turns the distance to a target, minus the ball's velocity, into a clamped
 * accelerometer reading, sends it through onSensorChanged, and runs one frame. tearDown destroys
 * the activity after every test.
 */
package game.likeorage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;

import com.google.ads.AdView;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** Plays levels in Main as a player would: start, tilt, frames, the level menu. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	Application app;
	SharedPreferences prefs;
	ActivityController<Main> controller;
	Main main;
	/**
	 * The game controller taken from Main's private field, and replaced on each start.
	 */
	LevelController game;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("likeorange", 0);
		// Every test plays as profile "P", so every preference key here ends in "P" plus pack and
		// level suffixes.
		new ProfileStore(app).addProfile("P");
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
	}

	/**
	 * Level numbers are zero-based here while titles are one-based: open(0, 2, 2) writes packP=0,
	 * levelP_0=2 and current_levelP_0=2, and the title then reads "Level 1-3".
	 */
	void open(int pack, int level, int reached) {
		prefs.edit().putInt("packP", pack).putInt("levelP_" + pack, level).putInt("current_levelP_" + pack, reached).commit();
		start(new Intent(app, Main.class));
	}

	void start(Intent intent) {
		// setup() takes Main through create, start and resume before the game field is read, so
		// the controller already exists when it is fetched.
		controller = Robolectric.buildActivity(Main.class, intent).setup();
		main = controller.get();
		game = ReflectionHelpers.getField(main, "game");
		// The tests step the frames themselves, so the render thread, live on the full-screen surface, only draws.
		((GameSurfaceView) main.findViewById(R.id.surface)).stopRendering();
		ShadowLooper.idleMainLooper();
	}

	<T> T field(String name) {
		return ReflectionHelpers.getField(game, name);
	}

	PhysicsBody ball() {
		return field("playerBall");
	}

	void pressStart() {
		main.startButton.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** One accelerometer reading; at rotation 0 Main reads x as -values[0] and y as values[1]. */
	void tilt(double x, double y) {
		// Sends -x as values[0] so that Main's negation gives back x. Gravity's 9.8 sits on z, and
		// the timestamp is fixed at 1.
		main.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {(float) -x, (float) y, 9.8f}).setTimestamp(1).build());
	}

	/** One frame with the phone tilted towards the point, braking as a player would (0.77 holds against gravity). */
	void steer(Vector2 to) {
		// Proportional steering with damping, with each axis clamped to ±3. A target 40 units
		// right of a ball at rest gives an x tilt of 0.05 × 40 = 2. The extra -0.77 on y offsets
		// gravity, so a ball already at its target and at rest gets a y tilt of -0.77 and stays
		// put.
		Vector3 p = ball().getPosition(), v = ball().getLinearVelocity();
		tilt(Math.max(-3, Math.min(3, 0.05 * (to.fx - p.fx) - 0.03 * v.fx)), Math.max(-3, Math.min(3, 0.05 * (to.fy - p.fy) - 0.03 * v.fy - 0.77)));
		game.run();
		ShadowLooper.idleMainLooper();
	}

	/** Opens Main's options menu with the menu key, as a player would. */
	Menu menu() {
		// The menu key is sent as a down event and then an up event through the decor view, as a
		// keypress would be, before the shadow's options menu is read.
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
			main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_MENU));
		return shadowOf(main).getOptionsMenu();
	}

	/** Picks an item of Main's options menu and returns the title then shown. */
	String choose(int item) {
		// Idling runs the level reload the item triggers, so the returned title is the one for the
		// new level.
		menu().performIdentifierAction(item, 0);
		ShadowLooper.idleMainLooper();
		return title();
	}

	String title() {
		return main.bestTimeView.getText().toString();
	}

	/** The game field is sized from the whole display, so the surface must cover it. */
	void assertSurfaceFillsDisplay() {
		// The game field is sized from the display metrics, so a surface smaller than the display
		// would leave part of the field off screen.
		DisplayMetrics dm = new DisplayMetrics();
		main.getWindowManager().getDefaultDisplay().getMetrics(dm);
		View surface = main.findViewById(R.id.surface);
		assertEquals(dm.widthPixels, surface.getWidth());
		assertEquals(dm.heightPixels, surface.getHeight());
	}

	@Test
	public void playsALevelFromLevelActivityToItsFinish() {
		// Sound is switched on for P, so the apple pickup later reaches the SoundPool that the
		// test inspects.
		prefs.edit().putBoolean("soundP", true).commit();
		LevelActivity levels = Robolectric.buildActivity(LevelActivity.class).setup().get();
		GridView grid = levels.findViewById(R.id.gridview);
		// Taps the first level tile and then starts Main with the exact intent LevelActivity
		// produced, so the path from the level grid into the game is tested as a whole.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		start(shadowOf(levels).getNextStartedActivity());
		assertEquals("Level 1-1", title());
		assertEquals(View.VISIBLE, main.startButton.getVisibility());
		assertEquals(View.GONE, main.nextButton.getVisibility());
		assertEquals(View.GONE, main.restartButton.getVisibility());
		pressStart();
		assertEquals(View.GONE, main.menuLayout.getVisibility());

		FlagSprite[] apples = field("apples");
		FadeSprite orange = field("orange");
		OscillatingBody wall = (OscillatingBody) ((PhysicsBody[]) field("balls"))[0];
		for (FlagSprite apple : apples) {
			// The apples array ends at its first null, so the loop stops there.
			if (apple == null) break;
			for (int i = 0; i < 300 && !apple.isFlagged(); i++) steer(apple.getPosition());
			assertTrue(apple.isFlagged());
			// One more frame after an apple is flagged takes it out of the render list.
			game.run();
			assertFalse(Arrays.asList(game.getRenderList()).contains(apple));
		}
		SoundPool pool = ReflectionHelpers.getField(field("soundPlayer"), "soundPool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.apple));
		// After the last apple, the orange is faded but still drawn, and wall 0 has stayed
		// harmless.
		assertTrue(orange.isFaded());
		assertTrue(Arrays.asList(game.getRenderList()).contains(orange));
		assertFalse(wall.flipped);
		for (int i = 0; i < 300 && !title().startsWith("Best"); i++) steer(orange.getPosition());

		assertTrue(title(), title().matches("Best time: P \\d+:\\d\\d\\.\\d{3}"));
		assertEquals(View.VISIBLE, main.menuLayout.getVisibility());
		assertEquals(View.VISIBLE, main.nextButton.getVisibility());
		assertEquals(View.VISIBLE, main.restartButton.getVisibility());
		assertEquals(View.GONE, main.startButton.getVisibility());
		// Finishing level 0 raises the reached level to 1 and stores a positive time and both
		// reward minimums. The ad is requested a second time on finishing.
		assertEquals(1, prefs.getInt("current_levelP_0", 0));
		assertTrue(prefs.getLong("timeP_00", 0) > 0);
		assertTrue(prefs.getInt("rewardWallMinP_0_0", -1) >= 0);
		assertTrue(prefs.getInt("rewardScreenEdgeMinP_0_0", -1) >= 0);
		assertEquals(2, ((AdView) main.findViewById(R.id.ad)).requests);
	}

	@Test
	public void aDeadlyWallOrGateFadesTheBallAndRestartsTheLevel() {
		open(0, 2, 2);
		pressStart();
		// In level 1-3, body 1 of balls is already flipped, meaning deadly. Touching it fades the
		// ship and swaps in a new Ship object.
		OscillatingBody deadly = (OscillatingBody) ((PhysicsBody[]) field("balls"))[1];
		assertTrue(deadly.flipped);
		Ship first = (Ship) ball();
		boolean faded = false;
		for (int i = 0; i < 300 && ball() == first; i++) {
			steer(deadly.getPosition());
			faded |= first.fading;
		}
		assertTrue(faded);
		assertNotSame(first, ball());
		// The replacement ball appears at reference point (60, 160), scaled by the level's factors
		// and rounded, and the level waits for Start again.
		assertEquals(Math.round(60 * game.scaleX), ball().getPosition().rx);
		assertEquals(Math.round(160 * game.scaleY), ball().getPosition().ry);
		assertEquals("Level 1-3", title());
		assertEquals(View.VISIBLE, main.startButton.getVisibility());

		controller.pause().stop().destroy();
		open(0, 4, 4);
		pressStart();
		// In level 1-5, gate 0 starts selected, and touching it also replaces the ship and
		// restarts the level.
		BubbleSprite gate = ((BubbleSprite[]) field("barriers"))[0];
		assertTrue(gate.selected);
		first = (Ship) ball();
		for (int i = 0; i < 300 && ball() == first; i++) steer(gate.getPosition());
		assertNotSame(first, ball());
		assertEquals("Level 1-5", title());
	}

	@Test
	public void theLevelMenuMovesBetweenUnlockedLevelsOnly() {
		open(0, 13, 14);
		assertSurfaceFillsDisplay();
		Menu menu = menu();
		assertEquals("Previous", menu.getItem(0).getTitle());
		assertEquals("Restart", menu.getItem(1).getTitle());
		assertEquals("Next", menu.getItem(2).getTitle());
		assertEquals("Settings", menu.getItem(3).getTitle());
		// By the titles, item 1 moves forward to 1-15 and then stays there because the reached
		// level is 14, item 3 moves back, and item 2 keeps the current level.
		assertEquals("Level 1-15", choose(1));
		assertEquals("Level 1-15", choose(1));
		// each restart scales the ball from the fresh image, not from the one already scaled
		assertEquals(2 * Math.round(13 * game.scaleY), ((Ship) ball()).bitmaps[0].getWidth());
		assertEquals("Level 1-14", choose(3));
		assertEquals("Level 1-14", choose(2));
		assertEquals(13, prefs.getInt("levelP_0", 0));
		// The Next button must hide the menu layout and store level 14 as the chosen level.
		main.nextButton.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, main.menuLayout.getVisibility());
		assertEquals(14, prefs.getInt("levelP_0", 0));
		menu().performIdentifierAction(4, 0);
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		controller.pause().stop().destroy();
		open(0, 0, 0);
		// At level 0 with nothing reached, moving forward is blocked and moving back has no
		// earlier level, so both leave "Level 1-1".
		assertEquals("Level 1-1", choose(1));
		assertEquals("Level 1-1", choose(3));

		// another pack chosen while Main is away opens at that pack's own stored level
		prefs.edit().putInt("packP", 1).putInt("levelP_1", 2).putInt("current_levelP_1", 3).commit();
		// A pause and resume reloads the pack and level from preferences, so pack 1, level 2 shows
		// "Level 2-3".
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("Level 2-3", title());
		assertEquals(2, prefs.getInt("levelP_1", 0));
	}

	@Test
	public void fixedWallsAndTheScreenStopTheBallAndHardHitsCount() {
		open(0, 0, 0);
		pressStart();
		OscillatingBody wall = (OscillatingBody) ((PhysicsBody[]) field("balls"))[0];
		// Vertex float 5 is used as the wall's lower edge. The ball's centre may not rise above
		// that edge plus its radius, within 2 pixels of overlap and a 5-pixel gap.
		float bottom = wall.vertices[5];
		double highest = 1e9;
		for (int i = 0; i < 150; i++) {
			steer(new Vector2(wall.getPosition().fx, -200));
			highest = Math.min(highest, ball().getPosition().fy);
		}
		assertTrue("ball centre reached " + highest, highest >= bottom + ball().currentRadius - 2);
		assertTrue(highest < bottom + ball().currentRadius + 5);
		assertTrue((Integer) field("wallHits") > 0);
		// A hard wall hit vibrates for 15 ms.
		assertEquals(15L, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		for (int i = 0; i < 150; i++) {
			// Steering far left past the screen must leave the centre at least one radius (less 2
			// pixels) from x = 0, and must count screen-edge hits.
			steer(new Vector2(-300, ball().getPosition().fy));
			assertTrue(ball().getPosition().fx >= ball().currentRadius - 2);
		}
		assertTrue((Integer) field("screenEdgeHits") > 0);
	}

	@Test
	public void tiltIsMappedByTheScreenRotationAndSmallTiltsAreIgnored() {
		open(0, 0, 0);
		Ship ship = (Ship) ball();
		// An x tilt of 0.15 produces no horizontal force while a y tilt of 0.5 does, so the
		// smaller reading falls under the ignored range. applyAttraction runs first with no
		// bodies, so only the tilt acts.
		tilt(0.15, 0.5);
		ship.applyAttraction(new PhysicsBody[0]);
		ship.applyInput(field("tiltX"), field("tiltY"));
		assertEquals(0, ship.externalForce.fx, 0);
		assertTrue(ship.externalForce.fy > 0);
		// At rotation 1 the axes swap: the reading (-2, 3) reaches Main as values (2, 3), and Main
		// stores tiltX 3 and tiltY 2.
		main.screenRotation = 1;
		tilt(-2, 3);
		assertEquals(3f, (Float) field("tiltX"), 0);
		assertEquals(2f, (Float) field("tiltY"), 0);
	}

	@Test
	public void movingWallsGoBetweenTheirBoundsAndGatesPulseOrbitAndPull() {
		open(0, 1, 1);
		pressStart();
		OscillatingBody moving = (OscillatingBody) ((PhysicsBody[]) field("balls"))[1];
		// The moving wall in level 1-2 must reach both of its scaled bounds, reference y 200 and
		// 300, within one pixel, while a y tilt of -0.77 keeps the ball still.
		long low = Math.round(200 * game.scaleY), high = Math.round(300 * game.scaleY), top = high, bottom = low;
		for (int i = 0; i < 2 * (high - low) + 20; i++) {
			tilt(0, -0.77);
			game.run();
			top = Math.min(top, moving.getPosition().ry);
			bottom = Math.max(bottom, moving.getPosition().ry);
		}
		assertTrue(top <= low + 1 && top >= low - 1);
		assertTrue(bottom >= high - 1 && bottom <= high + 1);

		controller.pause().stop().destroy();
		open(0, 5, 5);
		pressStart();
		BubbleSprite[] gates = field("barriers");
		Vector3 center = new Vector3(Math.round(390 * game.scaleX), Math.round(270 * game.scaleY));
		// Gate 1 must stay at its starting distance from the scaled centre (390, 270), within 1.5,
		// while moving more than 10 in x, so it circles the centre. Over 60 frames, gate 0's
		// radius must fall to 5 or below and rise to 20 or above.
		double orbit = gates[1].getPosition().subtractInto(center, new Vector3()).length();
		double smallest = 1e9, largest = 0, start = gates[1].getPosition().fx;
		boolean orbits = false;
		for (int i = 0; i < 60; i++) {
			game.run();
			smallest = Math.min(smallest, gates[0].currentRadius);
			largest = Math.max(largest, gates[0].currentRadius);
			assertEquals(orbit, gates[1].getPosition().subtractInto(center, new Vector3()).length(), 1.5);
			orbits |= Math.abs(gates[1].getPosition().fx - start) > 10;
		}
		assertTrue(smallest <= 5 && largest >= 20);
		assertTrue(orbits);

		controller.pause().stop().destroy();
		open(0, 3, 3);
		pressStart();
		BubbleSprite gate = ((BubbleSprite[]) field("barriers"))[0];
		// a gate at the right edge samples the last column of the picture under it
		gate.setPosition(318, gate.getPosition().fy);
		gate.setSize(20);
		assertEquals(((Bitmap) field("templateBitmap")).getPixel(318, (int) gate.getPosition().ry), gate.bitmaps[0].getPixel(25, 25));
		Ship ship = (Ship) ball();
		// A positive dot product between the ship's force and the direction to the gate means the
		// gate pulls the ship toward it.
		ship.applyAttraction(field("barriers"));
		assertTrue(ship.externalForce.dotWith(gate.getPosition().subtractInto(ship.getPosition(), new Vector3())) > 0);
	}

	@Test
	public void inTheThreeSpecialLevelsWallsTurnDeadlyAfterTheLastApple() {
		// In pack 1, level 12, wall 0 stays harmless while the apple is uncollected. One frame
		// after the apple is flagged, every non-null wall is flipped.
		open(1, 12, 12);
		pressStart();
		FlagSprite apple = ((FlagSprite[]) field("apples"))[0];
		PhysicsBody[] walls = field("balls");
		for (int i = 0; i < 300 && !apple.isFlagged(); i++) {
			assertFalse(((OscillatingBody) walls[0]).flipped);
			steer(apple.getPosition());
		}
		game.run();
		for (PhysicsBody wall : walls)
			if (wall != null) assertTrue(((OscillatingBody) wall).flipped);
	}

	/** The device's surface: a canvas over a bitmap, and a latch per posted frame. */
	static final class BitmapSurface extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * Sized to match the 320×470 surface passed to surfaceChanged below.
		 */
		final Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		/**
		 * Volatile because the render thread counts it down while the test thread replaces it with
		 * a fresh latch.
		 */
		volatile CountDownLatch posted = new CountDownLatch(1);

		@Override
		public Canvas lockCanvas() {
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			posted.countDown();
		}
	}

	@Test
	public void theRenderThreadDrawsTheBackgroundAndLayersWhileShown() throws Exception {
		open(0, 0, 0);
		GameSurfaceView view = main.findViewById(R.id.surface);
		BitmapSurface surface = new BitmapSurface();
		// The fake holder is put into the render thread's own field, so its frames land on this
		// bitmap.
		ReflectionHelpers.setField(ReflectionHelpers.getField(view, "renderThread"), "holder", surface);
		view.surfaceCreated(surface);
		view.surfaceChanged(surface, 0, 320, 470);
		view.onWindowFocusChanged(true);
		view.setEvent(game);
		// Advancing the shadow clock by 20 ms lets the render thread post a frame, and the latch
		// reports that post.
		ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		assertTrue(surface.posted.await(10, TimeUnit.SECONDS));
		view.pauseRendering();
		// Leaves time for a frame already under way to finish before pixels are read.
		Thread.sleep(300);
		// The corner pixel must be the expected background colour, and the pixel under the ball's
		// centre must match the centre pixel of the ship sprite.
		assertEquals(0xFF101828, surface.bitmap.getPixel(300, 450));
		Vector3 ball = ball().getPosition();
		Bitmap sprite = ((Ship) ball()).bitmaps[0];
		assertEquals(sprite.getPixel(sprite.getWidth() / 2, sprite.getHeight() / 2), surface.bitmap.getPixel((int) ball.rx, (int) ball.ry));

		surface.posted = new CountDownLatch(1);
		ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		// While paused, no frame is posted within 300 ms even after the clock advances. After
		// resumeRendering, posting starts again.
		assertFalse(surface.posted.await(300, TimeUnit.MILLISECONDS));
		view.resumeRendering();
		ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		assertTrue(surface.posted.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void finishingKeepsOnlyBetterTimesAndLowerHitCounts() {
		// A stored best time of 5 ms and a zero wall-hit minimum are seeded, so finishing this run
		// cannot improve on either.
		prefs.edit().putLong("timeP_00", 5).putInt("rewardWallMinP_0_0", 0).commit();
		open(0, 0, 5);
		pressStart();
		game.run();
		// Moving the start back by 75042 ms makes the HUD read at least 1:15.042. Moving it
		// forward by 70000 ms leaves about 5.042 s, shown as 0:05.0xx.
		game.hud.startTime -= 75042;
		game.run();
		assertTrue(game.hud.timeBuffer.toString(), game.hud.timeBuffer.toString().matches("1:15\\.0[4-9]\\d"));
		game.hud.startTime += 70000;
		game.run();
		assertTrue(game.hud.timeBuffer.toString(), game.hud.timeBuffer.toString().matches("0:05\\.0\\d\\d"));
		FadeSprite orange = field("orange");
		for (FlagSprite apple : (FlagSprite[]) field("apples"))
			for (int i = 0; i < 300 && apple != null && !apple.isFlagged(); i++) steer(apple.getPosition());
		for (int i = 0; i < 300 && !title().startsWith("Best"); i++) steer(orange.getPosition());
		// The slower finish keeps the stored 5 ms, the reached level stays at 5 instead of
		// dropping to 1, and the zero hit minimum is kept.
		assertEquals("Best time: P 0:00.005", title());
		assertEquals(5, prefs.getLong("timeP_00", 0));
		assertEquals(5, prefs.getInt("current_levelP_0", 0));
		assertEquals(0, prefs.getInt("rewardWallMinP_0_0", -1));
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp")
	public void opensLevelOneAtALandscapeDisplay() {
		open(0, 0, 0);
		// On an 800×480 dp landscape display, scaleX times the reference width gives the full 800.
		assertEquals(800, (int) (game.scaleX * LevelController.refWidth));
		assertSurfaceFillsDisplay();
		assertEquals("Level 1-1", title());
		assertEquals(View.VISIBLE, main.startButton.getVisibility());
		assertEquals(View.GONE, main.nextButton.getVisibility());
		assertEquals(View.GONE, main.restartButton.getVisibility());
	}
}
