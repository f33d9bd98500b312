/*
 * Robolectric tests of ActManager's static catalogue and per-act lookups. Each test writes its own
 * small pack files through Pack before it calls ActManager. They check that manager files merge
 * categories by name without repeating acts, that titles and instructions come from language
 * files, and that category icons alternate. They also check that adding and deleting an act
 * changes the instance_count in its act file.
 */
package brinetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActManagerTest {
	private Context context = RuntimeEnvironment.getApplication();

	@Test
	public void catalogueMergesTheCategoriesOfEveryManagerFile() throws IOException {
		// Both files list legs: merging keeps a2 once and appends a3, with a.xml read before
		// b.xml.
		Pack.write("managers/a.xml", "<m><categories name=\"legs\"><act>a1</act><act>a2</act></categories>"
				+ "<categories name=\"arms\"><act>b1</act></categories></m>");
		Pack.write("managers/b.xml", "<m><categories name=\"legs\"><act>a2</act><act>a3</act></categories></m>");
		// Only legs gets a title; category language files are named categories_<name>_l.xml.
		Pack.write("languages/categories_legs_l.xml", "<l><title>Legs</title></l>");

		ActManager manager = new ActManager(context);
		assertEquals(2, ActManager.mActCategories.size());
		ActManager.ActCategories legs = ActManager.mActCategories.get(0);
		assertEquals("legs", legs.mCategories);
		assertEquals("Legs", legs.mTitle);
		assertEquals(Arrays.asList("a1", "a2", "a3"), legs.mActNameList);
		// arms has no language file
		assertNull(ActManager.mActCategories.get(1).mTitle);
		// release sets the static list to null.
		manager.release();
		assertNull(ActManager.mActCategories);
	}

	@Test
	public void actDetailsComeFromItsActAndLanguageFiles() throws IOException {
		// The act file gives the category, icon and audio paths; the language file gives the title
		// and instructions.
		Pack.write("actions/t.xml", "<yoga_act name=\"t\" categories=\"legs\" icon_path=\"icon_t\" time_min=\"1000\" start_audio_path=\"s.mp3\""
				+ " end_audio_path=\"e.mp3\" init_image=\"x\" instance_count=\"1\" />");
		Pack.write("languages/t_l.xml", "<l><title>Tree</title><Instructions>Stand on one leg.</Instructions></l>");
		// Any shipped picture can serve as t's icon, since only that it decodes is checked.
		Pack.copyImage("icon_cat_stretch.png", "icon_t.png");

		assertEquals("Tree", ActManager.getActTitle("t", context));
		assertEquals("Stand on one leg.", ActManager.getActInstructions("t", context));
		assertEquals("legs", ActManager.getActCategories("t", context));
		assertNotNull(ActManager.getActIcon("t"));
		// an act with no language or act file
		assertNull(ActManager.getActInstructions("none", context));
		assertNull(ActManager.getActCategories("none", context));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The int last argument is a time weight, as in ActTest; here only the getters are used.
		Act act = new Act("t", new ImageView(activity), new Handler(Looper.getMainLooper()), activity, 1);
		assertEquals("t", act.getName());
		assertEquals("Tree", act.getTitle());
		assertEquals("Stand on one leg.", act.getInstructions());
		assertNotNull(act.getActIcon());
		assertEquals("s.mp3", act.getStartAudioPath());
		assertEquals("e.mp3", act.getEndAudioPath());
	}

	@Test
	public void categoryIconAlternatesBetweenTrueAndFalse() throws IOException {
		Pack.copyImage("icon_categories_core_true.png", "icon_categories_core_true.png");
		Pack.copyImage("icon_categories_core_false.png", "icon_categories_core_false.png");

		// Each call flips between the _true and _false picture, so three calls give A, B, A at the
		// centre pixel.
		int first = ActManager.getCategoriesIcon("core").getPixel(32, 32);
		assertNotEquals(first, ActManager.getCategoriesIcon("core").getPixel(32, 32));
		assertEquals(first, ActManager.getCategoriesIcon("core").getPixel(32, 32));
	}

	@Test
	public void addActCopiesTheActOrCountsOneMore() throws IOException {
		// Only the folder exists, so addAct must create boat_pose.xml from the shipped pack with a
		// count of 1.
		Pack.file("actions").mkdirs();
		ActManager.addAct("boat_pose", context);
		assertTrue(Pack.read("actions/boat_pose.xml").contains("init_image=\"boat_pose_0\" instance_count=\"1\""));

		// An existing count of 3 goes up to 4, and init_image is set to the act's first picture.
		Pack.write("actions/cat_stretch.xml", "<yoga_act instance_count=\"3\" />");
		ActManager.addAct("cat_stretch", context);
		assertTrue(Pack.read("actions/cat_stretch.xml").contains("init_image=\"cat_stretch_0\" instance_count=\"4\""));
	}

	@Test
	public void deleteCountsOneLessOrFailsWithoutAFile() throws IOException {
		Pack.write("actions/t.xml", "<yoga_act name=\"t\" instance_count=\"3\" />");
		assertTrue(ActManager.delete(context, "t"));
		// Only the count changes, and the rest of the file is written back unchanged.
		assertEquals("<yoga_act name=\"t\" instance_count=\"2\" />", Pack.read("actions/t.xml"));
		// With no act file, delete reports false.
		assertFalse(ActManager.delete(context, "none"));
	}
}
