package game.likeorage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.media.SoundPool;
import android.os.Vibrator;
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
	LevelController game;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("likeorange", 0);
		new ProfileStore(app).addProfile("P");
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
	}

	void open(int pack, int level, int reached) {
		prefs.edit().putInt("packP", pack).putInt("levelP_" + pack, level).putInt("current_levelP_" + pack, reached).commit();
		start(new Intent(app, Main.class));
	}

	void start(Intent intent) {
		controller = Robolectric.buildActivity(Main.class, intent).setup();
		main = controller.get();
		game = ReflectionHelpers.getField(main, "game");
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
		main.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {(float) -x, (float) y, 9.8f}).setTimestamp(1).build());
	}

	/** One frame with the phone tilted towards the point, braking as a player would (0.77 holds against gravity). */
	void steer(Vector2 to) {
		Vector3 p = ball().getPosition(), v = ball().getLastPosition();
		tilt(Math.max(-3, Math.min(3, 0.05 * (to.fx - p.fx) - 0.03 * v.fx)), Math.max(-3, Math.min(3, 0.05 * (to.fy - p.fy) - 0.03 * v.fy - 0.77)));
		game.run();
		ShadowLooper.idleMainLooper();
	}

	String title() {
		return main.bestTimeView.getText().toString();
	}

	@Test
	public void playsALevelFromLevelActivityToItsFinish() {
		prefs.edit().putBoolean("soundP", true).commit();
		LevelActivity levels = Robolectric.buildActivity(LevelActivity.class).setup().get();
		GridView grid = levels.findViewById(R.id.gridview);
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
			if (apple == null) break;
			for (int i = 0; i < 300 && !apple.isFlagged(); i++) steer(apple.getPosition());
			assertTrue(apple.isFlagged());
			game.run();
			assertFalse(Arrays.asList(game.getRenderList()).contains(apple));
		}
		SoundPool pool = ReflectionHelpers.getField(field("soundPlayer"), "soundPool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.apple));
		assertTrue(orange.isFaded());
		assertTrue(Arrays.asList(game.getRenderList()).contains(orange));
		assertFalse(wall.flipped);
		for (int i = 0; i < 300 && !title().startsWith("Best"); i++) steer(orange.getPosition());

		assertTrue(title(), title().matches("Best time: P \\d+:\\d\\d\\.\\d{3}"));
		assertEquals(View.VISIBLE, main.menuLayout.getVisibility());
		assertEquals(View.VISIBLE, main.nextButton.getVisibility());
		assertEquals(View.VISIBLE, main.restartButton.getVisibility());
		assertEquals(View.GONE, main.startButton.getVisibility());
		assertEquals(1, prefs.getInt("current_levelP_0", 0));
		assertTrue(prefs.getLong("timeP_00", 0) > 0);
		assertTrue(prefs.getInt("rewardWallMinP_0_0", -1) >= 0);
		assertTrue(prefs.getInt("rewardScreenEdgeMinP_0_0", -1) >= 0);
		assertEquals(2, ((AdView) main.findViewById(R.id.ad)).requests);
	}

	@Test
	public void aDeadlyWallFadesTheBallAndRestartsTheLevel() {
		open(0, 2, 2);
		pressStart();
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
		assertEquals(Math.round(60 * game.scaleX), ball().getPosition().rx);
		assertEquals(Math.round(160 * game.scaleY), ball().getPosition().ry);
		assertEquals("Level 1-3", title());
		assertEquals(View.VISIBLE, main.startButton.getVisibility());
	}

	@Test
	public void theLevelMenuMovesBetweenUnlockedLevelsOnly() {
		open(0, 13, 14);
		Menu menu = shadowOf(main).getOptionsMenu();
		assertEquals("Previous", menu.getItem(0).getTitle());
		assertEquals("Restart", menu.getItem(1).getTitle());
		assertEquals("Next", menu.getItem(2).getTitle());
		assertEquals("Settings", menu.getItem(3).getTitle());
		shadowOf(main).clickMenuItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals("Level 1-15", title());
		shadowOf(main).clickMenuItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals("Level 1-15", title());
		shadowOf(main).clickMenuItem(3);
		ShadowLooper.idleMainLooper();
		assertEquals("Level 1-14", title());
		shadowOf(main).clickMenuItem(2);
		ShadowLooper.idleMainLooper();
		assertEquals("Level 1-14", title());
		assertEquals(13, prefs.getInt("levelP_0", 0));
		main.nextButton.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, main.menuLayout.getVisibility());
		assertEquals(14, prefs.getInt("levelP_0", 0));
		shadowOf(main).clickMenuItem(4);
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		controller.pause().stop().destroy();
		open(0, 0, 0);
		shadowOf(main).clickMenuItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals("Level 1-1", title());
		shadowOf(main).clickMenuItem(3);
		ShadowLooper.idleMainLooper();
		assertEquals("Level 1-1", title());
	}
}
