/*
 * Reads and maintains act data. Static helpers use a pull parser to get the title and instructions
 * from an act's language file and the category from its act file. Other helpers copy act files
 * from assets to the My Yoga folder on external storage, and raise or lower the instance_count
 * attribute in those copies by editing the file text. Building an instance parses every category
 * list file that FileTool names and merges their categories and act names into the static
 * mActCategories vector, which the constructor resets and release clears.
 */
package brinetec;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import androidcap.dailyyoga.abs.FileTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

import junit.framework.Assert;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *@功能描述：动作管理，获取具体动作信息
 */
public class ActManager {
	/**
	 * Static, so each new ActManager replaces the list for every caller.
	 */
	public static Vector<ActCategories> mActCategories;
	/**
	 * Shared toggle for getCategoriesIcon, flipped on each call from any caller.
	 */
	private static boolean isTrueIcon = false;

	public ActManager(Context context) {
		mActCategories = new Vector<ActManager.ActCategories>();

		updateActCategories(context);
	}

	/* 将sdcard上动作文件中的instance_count减一 */
	public static boolean delete(Context context, String actName) {
		try {
			// Edits only the external storage copy; the asset copy is not touched.
			String sdcardDir = Environment.getExternalStorageDirectory() + "/My Yoga";
			String actionsDir = sdcardDir + "/actions/";
			FileInputStream fis = new FileInputStream(actionsDir + actName + ".xml");
			DataInputStream dis = new DataInputStream(fis);
			// The whole file is read into one buffer sized by available() and decoded with the
			// platform charset.
			byte[] tmpBytes = new byte[dis.available()];
			dis.read(tmpBytes);
			dis.close();
			String fileData = new String(tmpBytes);
			Log.d("d", fileData);
			// If the text has no instance_count, indexOf gives -1 and substring(-1, 0) throws
			// StringIndexOutOfBoundsException, which is not caught here.
			int countIndex = fileData.indexOf("instance_count");

			int countBegin = 0;
			// The first quote after instance_count opens the value and the next quote closes it;
			// instance_count="3" yields 3, and the text is rewritten with 2.
			for (int i = countIndex; true; i++) {
				if (countBegin == 0 && fileData.substring(i, i + 1).equals("\"")) {
					countBegin = i + 1;
					Log.d("liu", fileData.substring(i, i + 1));
				} else if (fileData.substring(i, i + 1).equals("\"")) {
					Log.d("liu", fileData.substring(i, i + 1));
					String actCount = fileData.substring(countBegin, i).trim();
					String tmp = fileData.substring(countIndex, i + 1);
					String tmpFstr = tmp;
					int actcount = Integer.parseInt(actCount);
					actcount--;
					// replaceFirst treats its first argument as a regular expression; digits match
					// themselves, so the first digit run in the attribute is replaced.
					tmp = tmp.replaceFirst(actCount, actcount + "");
					fileData = fileData.replaceFirst(tmpFstr, tmp);
					break;
				}
			}
			// The old file is deleted and rewritten in full with the edited text.
			File file = new File(sdcardDir + "/actions/", actName + ".xml");
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream fos = new FileOutputStream(file);
			DataOutputStream dos = new DataOutputStream(fos);
			dos.write(fileData.getBytes());
			dos.close();
			fos.close();
			// Returns true only after the write; an IOException, including a missing file, returns
			// false.
			return true;

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return false;
	}

	/* 从assets复制动作文件到sdcard，已存在时instance_count加一 */
	public static void addAct(String actName, Context context) {
		String sdcardDir = Environment.getExternalStorageDirectory() + "/My Yoga";
		String actionsDir = sdcardDir + "/actions/";

		File actFile = new File(actionsDir + actName + ".xml");

		// An existing copy keeps only its count; the rest of the file is reset to the asset text.
		if (actFile.exists()) {
			try {
				FileInputStream fis = new FileInputStream(actionsDir + actName + ".xml");
				DataInputStream dis = new DataInputStream(fis);
				byte[] tmpBytes = new byte[dis.available()];
				dis.read(tmpBytes);
				String fileData = new String(tmpBytes);
				Log.d("d", fileData);
				int countIndex = fileData.indexOf("instance_count");

				int countBegin = 0;
				for (int i = countIndex; true; i++) {
					if (countBegin == 0 && fileData.substring(i, i + 1).equals("\"")) {
						countBegin = i + 1;
						Log.d("liu", fileData.substring(i, i + 1));
					} else if (fileData.substring(i, i + 1).equals("\"")) {
						Log.d("liu", fileData.substring(i, i + 1));
						String actCount = fileData.substring(countBegin, i).trim();
						int actcount = Integer.parseInt(actCount);
						// Example: a stored count of 4 with an asset count of 1 writes the asset
						// text with instance_count 5.
						actcount = actcount + 1;

						dis.close();
						fis.close();

						DataInputStream actfs = new DataInputStream(context.getAssets().open("My Yoga/actions/" + actName + ".xml"));
						byte[] actxmlData = new byte[actfs.available()];
						actfs.read(actxmlData);
						String actXmlS = new String(actxmlData);

						int assetCountIndex = actXmlS.indexOf("instance_count");
						int assetCountBegin = 0;
						for (int k = assetCountIndex; true; k++) {
							if (assetCountBegin == 0 && actXmlS.substring(k, k + 1).equals("\"")) {
								assetCountBegin = k + 1;
								Log.d("liu", actXmlS.substring(k, assetCountBegin));
							} else if (actXmlS.substring(k, k + 1).equals("\"")) {
								Log.d("liu", actXmlS.substring(k, k + 1));
								String actCount1 = actXmlS.substring(assetCountBegin, k).trim();
								String actSubStr = actXmlS.substring(assetCountIndex, k + 1);

								String tmpstr = actSubStr.replaceFirst(actCount1, actcount + "");

								actXmlS = actXmlS.replaceFirst(actSubStr, tmpstr);
								break;
							}
						}
						actfs.close();

						File file = new File(sdcardDir + "/actions/", actName + ".xml");
						if (file.exists()) {
							file.delete();
						}
						FileOutputStream fos = new FileOutputStream(file);
						DataOutputStream dos = new DataOutputStream(fos);
						dos.write(actXmlS.getBytes());
						dos.close();
						fos.close();
						// Leaves the scan once the file is written.
						break;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				// A first add copies the asset bytes unchanged, count included.
				DataInputStream actfs = new DataInputStream(context.getAssets().open("My Yoga/actions/" + actName + ".xml"));
				byte[] actxmlData = new byte[actfs.available()];
				actfs.read(actxmlData);
				actfs.close();

				File file = new File(sdcardDir + "/actions/", actName + ".xml");
				if (file.exists()) {
					file.delete();
				}
				FileOutputStream fos = new FileOutputStream(file);
				DataOutputStream dos = new DataOutputStream(fos);
				dos.write(actxmlData);
				dos.close();
				fos.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/* 返回动作标题 */
	public static String getActTitle(String actName, Context context) {
		XmlPullParser ptParser = Xml.newPullParser();
		try {
			Log.d("liu", actName + "_l");
			// Titles come from the language file named actName plus _l, not from the act file.
			InputStream inputStream = FileTool.getActLaug(actName + "_l", context);
			if (inputStream == null)
				return null;
			ptParser.setInput(inputStream, "UTF-8");
			int event = ptParser.getEventType();
			// Returns the text of the first title element; returns null when the stream is
			// missing, no title exists, or parsing fails.
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if ("title".equals(ptParser.getName())) {
						String titl = ptParser.nextText();
						Log.d("liu", ">>>>>" + titl);
						inputStream.close();
						return titl;
					}
					break;
				}
				event = ptParser.next();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	/* 返回动作描述 */
	public static String getActInstructions(String actName, Context context) {
		XmlPullParser ptParser = Xml.newPullParser();
		try {
			InputStream inputStream = FileTool.getActLaug(actName + "_l", context);
			if (inputStream == null)
				return null;
			ptParser.setInput(inputStream, "UTF-8");
			int event = ptParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					// The tag match is case-sensitive: only Instructions, with a capital I,
					// counts.
					if ("Instructions".equals(ptParser.getName())) {
						String titl = ptParser.nextText();
						inputStream.close();
						return titl;
					}
					break;
				}
				event = ptParser.next();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	/* 返回动作图标 */
	public static Bitmap getActIcon(String actname) {
		return FileTool.getIconBitmap(actname);

	}

	/* 返回动作所属分类 */
	public static String getActCategories(String actName, Context context) {
		// Reads the act file itself, unlike title and instructions, which use the _l file.
		InputStream inputStream = FileTool.getActFile(actName, context);
		XmlPullParser ptParser = Xml.newPullParser();
		if (inputStream == null)
			return null;
		try {
			ptParser.setInput(inputStream, "UTF-8");
			int event = ptParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					// Only the first yoga_act counts; if it has no categories attribute, the
					// method returns null at once.
					if ("yoga_act".equals(ptParser.getName())) {
						for (int i = 0; i < ptParser.getAttributeCount(); i++) {
							if (ptParser.getAttributeName(i).equals("categories")) {
								String categories = ptParser.getAttributeValue(i);
								inputStream.close();
								return categories;
							}
						}
						return null;
					}
					break;
				}
				event = ptParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	public void updateActCategories(Context context) {
		// Each listed file is merged in turn, so a category spread over several files ends up
		// combined.
		String[] fileNames = FileTool.getActManagerPathName();
		for (String fileName : fileNames) {
			initFile(fileName, context);
		}

	}

	/* 每次调用在_true和_false图标之间切换 */
	public static Bitmap getCategoriesIcon(String categories) {
		Log.d("liu", categories);
		// Flips before choosing, so the first call gives the _true icon and the second gives
		// _false; categories x gives icon_categories_x_true, then icon_categories_x_false.
		isTrueIcon = !isTrueIcon;
		String path;
		if (isTrueIcon) {
			path = "_true";
		} else {
			path = "_false";
		}
		return FileTool.getBitmap("icon_categories_" + categories + path, ".png");
	}

	private ActCategories getAddCategories(String categories) {
		// The assert only checks when assertions are enabled; otherwise a null list fails at the
		// loop.
		assert mActCategories != null;
		for (ActCategories element : mActCategories) {
			if (element.mCategories.equals(categories))
				return element;
		}
		return null;

	}

	/**
	 * Reuses getActTitle, so the title comes from the file categories_<name>_l.
	 */
	private String getCategoriesTitle(String categoriesName, Context context) {
		return getActTitle("categories_" + categoriesName, context);
	}

	private void initFile(String fileName, Context context) {
		InputStream inputStream = FileTool.getActManagerIS(fileName, context);
		XmlPullParser pullParser = Xml.newPullParser();
		// name is not cleared between categories elements, so one whose first attribute is not
		// name keeps the previous name.
		String name = null;
		ArrayList<String> actNameList = null;
		try {
			pullParser.setInput(inputStream, "UTF-8");
			int type;
			for (type = pullParser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = pullParser.next()) {
				switch (type) {
				case XmlPullParser.START_TAG: {
					if ("categories".equals(pullParser.getName())) {
						// Only the first attribute is checked for name.
						if ("name".equals(pullParser.getAttributeName(0))) {
							name = pullParser.getAttributeValue(0);
						}

						actNameList = new ArrayList<String>();
					} else if ("act".equals(pullParser.getName())) {

						// An act outside any categories element still starts a list, which the
						// next categories start tag replaces.
						if (actNameList == null)
							actNameList = new ArrayList<String>();
						// nextText reads the act element's text and moves the parser to its end
						// tag.
						actNameList.add(pullParser.nextText());
					}
					break;
				}
				case XmlPullParser.END_TAG: {
					if ("categories".equals(pullParser.getName())) {
						// JUnit's Assert throws AssertionFailedError if no name was seen.
						Assert.assertNotNull(name);
						ActCategories actCategories = getAddCategories(name);
						// A category with the same name is reused, so a repeat across files merges
						// rather than duplicates.
						if (actCategories == null) {
							actCategories = new ActCategories(name, getCategoriesTitle(name, context));
							mActCategories.addElement(actCategories);
						}
						// Skips act names already listed, so each list holds each name once.
						for (String name_item : actNameList) {
							if (!actCategories.mActNameList.contains(name_item))
								actCategories.mActNameList.add(name_item);
						}
						actNameList = null;
					}
					break;
				}
				default:
					break;
				}

			}

			inputStream.close();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Non-static inner class, so each instance belongs to an ActManager; initFile creates them
	 * through this.
	 */
	public class ActCategories {
		public String mCategories;
		public String mTitle;
		public ArrayList<String> mActNameList;

		public ActCategories(String categories, String title) {
			super();
			this.mCategories = categories;
			this.mTitle = title;
			this.mActNameList = new ArrayList<String>();
		}
	}

	public void release() {
		// Clears the static list for all callers; getAddCategories and initFile need a new
		// ActManager before they can run again.
		mActCategories = null;
		System.gc();
	}
}
