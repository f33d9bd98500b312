/*
 * Resolves pack paths under the "My Yoga" folder of external storage and opens or lists them. Act
 * and language XML files are opened by act name, manager files by a name taken from the listing,
 * and images are decoded to bitmaps. Every public method goes through getFile, so changing the
 * folder there moves all of them at once.
 */
package androidcap.dailyyoga.abs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reads the act pack from the device's storage: actions/, languages/, managers/ and images/ under "My Yoga".
 */
public class FileTool {

	private static File getFile(String path) {
		return new File(Environment.getExternalStorageDirectory() + "/My Yoga/" + path);
	}

	private static InputStream open(String path) {
		try {
			return new FileInputStream(getFile(path));
		} catch (FileNotFoundException e) {
			// A missing or unopenable file gives null instead of an exception, so each caller must
			// check for null.
			return null;
		}
	}

	public static InputStream getActFile(String name, Context context) {
		return open("actions/" + name + ".xml");
	}

	public static InputStream getActLaug(String name, Context context) {
		return open("languages/" + name + ".xml");
	}

	public static String[] getActManagerPathName() {
		String[] names = getFile("managers").list();
		// list() returns null when managers is absent or is not a folder; an empty array lets
		// callers loop without a check.
		if (names == null)
			return new String[0];
		// File.list promises no order, so sorting makes manager files be read by name, e.g. a.xml
		// before b.xml.
		Arrays.sort(names);
		return names;
	}

	public static InputStream getActManagerIS(String fileName, Context context) {
		return open("managers/" + fileName);
	}

	public static Bitmap getBitmap(String name, String ext) {
		// ext carries its own dot; decodeFile gives null when the file is missing or cannot be
		// decoded.
		return BitmapFactory.decodeFile(getFile("images/" + name + ext).getPath());
	}

	public static Bitmap getIconBitmap(String actName) {
		return getBitmap("icon_" + actName, ".png");
	}
}
