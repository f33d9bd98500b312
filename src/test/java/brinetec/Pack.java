package brinetec;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

/** Writes and reads a test's own pack files under the storage root. */
class Pack {

	static File file(String path) {
		return new File(Environment.getExternalStorageDirectory(), "My Yoga/" + path);
	}

	static void write(String path, String text) throws IOException {
		file(path).getParentFile().mkdirs();
		Files.write(file(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(String path) throws IOException {
		return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
	}

	/* copies a picture of the shipped pack */
	static void copyImage(String name, String as) throws IOException {
		file("images").mkdirs();
		Files.copy(RuntimeEnvironment.getApplication().getAssets().open("My Yoga/images/" + name), file("images/" + as).toPath());
	}
}
