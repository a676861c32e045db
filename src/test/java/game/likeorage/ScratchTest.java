package game.likeorage;

import static org.junit.Assert.*;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.widget.TextView;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
	static void tilt(Main m, float x, float y) {
		// rotation 0: game x = -values[0], game y = values[1]
		m.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{-x, y, 9f}).setTimestamp(1).build());
	}
	@Test
	public void main() {
		ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
		Main m = c.get();
		ShadowLooper.idleMainLooper();
		LevelController g = ReflectionHelpers.getField(m, "game");
		m.startButton.performClick();
		ShadowLooper.idleMainLooper();
		PhysicsBody[] apples = ReflectionHelpers.getField(g, "apples");
		PhysicsBody orange = ReflectionHelpers.getField(g, "orange");
		for (int i = 0; i < 400; i++) {
			PhysicsBody ball = ReflectionHelpers.getField(g, "playerBall");
			PhysicsBody target = orange;
			for (PhysicsBody a : apples) if (a != null && !((FlagSprite) a).isFlagged()) { target = a; break; }
			double dx = target.getPosition().getX() - ball.getPosition().getX();
			double dy = target.getPosition().getY() - ball.getPosition().getY();
			double vx = ball.getLastPosition().getX(), vy = ball.getLastPosition().getY();
			float tx = (float) Math.max(-3, Math.min(3, 0.05 * dx - 0.03 * vx));
			float ty = (float) Math.max(-3, Math.min(3, 0.05 * dy - 0.03 * vy - 0.77));
			tilt(m, tx, ty);
			g.run();
			if (i % 10 == 0) System.out.println(i + " ball=" + ball.getPosition() + " cc=" + g.collisionCount + " faded=" + ((FadeSprite)orange).isFaded()+ " loop=" + ((FadeSprite)orange).isLooping() + " hud=" + g.hud.timeBuffer + " text=" + m.bestTimeView.getText());
		}
		ShadowLooper.idleMainLooper();
		System.out.println("text=" + m.bestTimeView.getText() + " next=" + m.nextButton.getVisibility() + " restart=" + m.restartButton.getVisibility() + " menu=" + m.menuLayout.getVisibility());
		System.out.println(m.getSharedPreferences("likeorange", 0).getAll());
	}
}
