/*
 * Robolectric tests that drive an Act by calling run() directly, one call per 100 ms count, and
 * read after each run which picture the view shows. The shipped grey, red, green and blue pictures
 * are copied before each test, so frame() can tell states apart by one pixel. assertSent checks
 * the load and finish broadcasts, each carrying the act name as an extra under its own action. Act
 * files are built from proper and repeat snippets with weights and offsets.
 */
package brinetec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActTest {
	private static final String LOAD = Act.BroadCast_Load_Command;
	private static final String FINISH = Act.BroadCast_Finish_Command;
	/* red, green and blue pictures */
	private static final String IMAGES = "<images a=\"cat_stretch_1\" b=\"cat_stretch_2\" c=\"cat_stretch_3\" />";

	private Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private ImageView view = new ImageView(activity);
	private Handler handler = new Handler(Looper.getMainLooper());

	@Before
	public void copyPictures() throws IOException {
		// The pictures numbered 0 to 3 are the init image plus the three that IMAGES names.
		for (int i = 0; i < 4; i++)
			Pack.copyImage("cat_stretch_" + i + ".jpg", "cat_stretch_" + i + ".jpg");
	}

	private static String proper(int timeWeight) {
		return "<proper time_weight=\"" + timeWeight + "\">" + IMAGES + "</proper>";
	}

	private static String repeat(String tag, int offset) {
		return "<" + tag + " time_weight=\"1\" startoffset=\"" + offset + "\" endoffset=\"" + offset + "\">" + IMAGES + "</" + tag + ">";
	}

	private static void writeAct(String timeMin, String states) throws IOException {
		Pack.write("actions/t.xml", "<yoga_act name=\"t\" time_min=\"" + timeMin + "\" init_image=\"cat_stretch_0\">" + states + "</yoga_act>");
	}

	/* r, g or b for the picture in the view, 0 for the grey init image, - for none */
	private char frame() {
		// Idling runs the image updates that ProperState posts to the handler, so the view is
		// current before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bitmap = view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
		if (bitmap == null)
			return '-';
		int c = bitmap.getPixel(32, 32), r = Color.red(c), g = Color.green(c), b = Color.blue(c);
		// A spread under 30 between the channels counts as grey.
		if (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) < 30)
			return '0';
		return r > g && r > b ? 'r' : g > b ? 'g' : 'b';
	}

	private String play(Act act, int runs) {
		StringBuilder frames = new StringBuilder();
		for (int i = 0; i < runs; i++) {
			act.run();
			frames.append(frame());
		}
		return frames.toString();
	}

	private void assertSent(String... actions) {
		List<String> sent = new ArrayList<String>();
		for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents())
			sent.add(intent.getAction() + ":" + intent.getStringExtra(intent.getAction()));
		List<String> expected = new ArrayList<String>();
		for (String action : actions)
			expected.add(action + ":t");
		assertEquals(expected, sent);
	}

	/**
	 * LOAD goes out on the first run, and FINISH only on run lastRun, not one run earlier.
	 */
	private void assertFinishOn(int lastRun, Act act) {
		shadowOf(activity.getApplication()).clearBroadcastIntents();
		// The init image is in the view before any run, so the Act constructor draws it.
		assertEquals('0', frame());
		play(act, 1);
		assertSent(LOAD);
		play(act, lastRun - 2);
		assertSent(LOAD);
		play(act, 1);
		assertSent(LOAD, FINISH);
	}

	@Test
	public void actIsTimedByItsFileOrByTheCaller() throws IOException {
		// (2 + 1) × 1000 ms × time weight 2: 6000 ms, one more tick, and the finish on the run after
		writeAct("auto", proper(2) + repeat("repeat", 0));
		assertFinishOn(62, new Act("t", view, handler, activity, 2));
		// time_min takes no time weight: 1500 ms
		writeAct("1500", proper(2) + repeat("repeat", 0));
		// 15 runs, one more tick and the finish run give 17.
		assertFinishOn(17, new Act("t", view, handler, activity, 2));
		// A long argument sets the time itself: 600 ms gives 6 + 2 = 8 runs.
		assertFinishOn(8, new Act("t", view, handler, activity, 600l));
		// with no act file there is nothing to play
		Pack.file("actions/t.xml").delete();
		Act none = new Act("t", view, handler, activity, 2);
		shadowOf(activity.getApplication()).clearBroadcastIntents();
		play(none, 2);
		// Without a file, load and finish both go out within two runs.
		assertSent(LOAD, FINISH);
	}

	@Test
	public void pauseFreezesTheCountStartResumesItAndReleaseStopsDrawing() throws IOException {
		writeAct("3000", repeat("SimpleRepeat", 0));
		Act act = new Act("t", view, handler, activity, 1);
		assertEquals('0', frame());
		assertEquals("rg", play(act, 2));
		act.pause();
		// While paused, each run redraws the last picture, and the count does not move.
		assertEquals("ggg", play(act, 3));
		act.start();
		// After start the loop goes on from where it stopped, r g then b.
		assertEquals("b", play(act, 1));
		view.setImageDrawable(null);
		// updateRun puts a picture back in the cleared view without a run.
		act.updateRun();
		assertEquals('r', frame());
		act.release();
		view.setImageDrawable(null);
		// After release no run draws again, so the cleared view stays empty.
		assertEquals("--", play(act, 2));
	}

	@Test
	public void imageStatesShowTheirPicturesInTheirOwnOrder() throws IOException {
		// 2400, 1200, 1200 and 1200 ms: 24, 12, 12 and 12 runs
		writeAct("auto", proper(2) + "<revs_proper time_weight=\"1\" id=\"0\" />" + repeat("repeat", 300) + repeat("SimpleRepeat", 0));
		Act act = new Act("t", view, handler, activity, 6000l);
		// The first state shows r, g and b for 8 runs each. The second shows the first state's
		// pictures backwards. The repeat with offset 300 shows r for 3 runs, then ticks 0 to 5 as
		// r g b g r g, then r for its last 3. SimpleRepeat loops r g b.
		assertEquals("rrrrrrrrggggggggbbbbbbbb" + "bbbbggggrrrr" + "rrrrgbgrgrrr" + "rgbrgbrgbrgb", play(act, 60));
	}

	@Test
	public void countdownActSaysReadySetStartThenShowsTimeAndProgress() throws IOException {
		writeAct("auto", repeat("SimpleRepeat", 0));
		TextView title = new TextView(activity);
		ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		Act act = new Act("t", activity, view, handler, title, progress, 1000l);
		// Index 0 is unused, so texts[run] matches the run number from 1 to 41.
		String[] texts = new String[42];
		for (int run = 1; run <= 41; run++) {
			play(act, 1);
			texts[run] = title.getText().toString();
		}
		assertEquals(Arrays.asList("Ready", "Ready", "Set", "Set", "Start", "Start", "0:00", "0:00", "0:01"),
				Arrays.asList(texts[1], texts[10], texts[11], texts[20], texts[21], texts[30], texts[31], texts[40], texts[41]));
		// Run 31 is elapsed 0 of the 1000 ms, so run 41 is elapsed 900, and 900 × 100 / 1000 = 90.
		assertEquals(90, progress.getProgress());
		assertSent(LOAD);
		play(act, 1);
		// The finish goes out on run 42, the first run past the span.
		assertSent(LOAD, FINISH);
	}
}
