/*
 * Robolectric tests that launch MainActivity on the shipped assets and move the main looper's
 * clock forward to check what the screen shows. The first plays the default act for the default
 * 30000 ms. The second picks an act and a time through extras and checks that pausing and resuming
 * keep the shown time. Both end with no task left on the looper.
 */
package androidcap.dailyyoga.abs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startPlaysTheFirstActOfThePackToItsEnd() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		TextView countdown = activity.findViewById(R.id.countdown);
		ProgressBar progress = activity.findViewById(R.id.progress);

		// The asset copy in onCreate has put the shipped manager file on storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "My Yoga/managers/acts.xml").exists());
		assertEquals("Cat Stretch", activity.getTitle());
		assertTrue(((TextView) activity.findViewById(R.id.instructions)).getText().toString().startsWith("On hands and knees"));
		// The countdown shows Ready, Set and Start, one second each, before the running time.
		assertEquals("Ready", countdown.getText().toString());
		looper.idleFor(Duration.ofMillis(1000));
		assertEquals("Set", countdown.getText().toString());
		looper.idleFor(Duration.ofMillis(1000));
		assertEquals("Start", countdown.getText().toString());

		looper.idleFor(Duration.ofMillis(10000));
		// About nine seconds of running time follow the three seconds of countdown; the pattern
		// accepts any time from 0:01 to 0:09.
		assertTrue(countdown.getText().toString().matches("0:0[1-9]"));
		assertTrue(progress.getProgress() > 0);
		assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap());

		looper.idleFor(Duration.ofMillis(60000));
		assertEquals("0:30", countdown.getText().toString());
		// The last update inside the span comes 100 ms before its end, and integer percent rounds
		// down: 29900 × 100 / 30000 = 99.
		assertEquals(99, progress.getProgress());
		// An empty queue means the tick was removed, which the finish receiver does.
		assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
	}

	@Test
	public void extrasChooseTheActAndItsTimeAndLeavingTheScreenPausesIt() {
		// The time must be a long, because getLongExtra gives its default for an int extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("act", "boat_pose").putExtra("time", 2000l);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		TextView countdown = controller.get().findViewById(R.id.countdown);
		assertEquals("Boat Pose", controller.get().getTitle());

		// After 4000 ms the 2000 ms act is still running, because the three seconds of countdown
		// come first.
		looper.idleFor(Duration.ofMillis(4000));
		controller.pause();
		String time = countdown.getText().toString();
		looper.idleFor(Duration.ofMillis(5000));
		// Clearing the text shows that onResume draws the view again at once, with the time held
		// since the pause.
		countdown.setText("");
		controller.resume();
		assertEquals(time, countdown.getText().toString());
		looper.idleFor(Duration.ofMillis(5000));
		// After resuming, the act runs on to its full two seconds and finishes.
		assertEquals("0:02", countdown.getText().toString());
		assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
	}
}
