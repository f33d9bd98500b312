/*
 * Plays one yoga act. Each constructor opens the act's XML through FileTool and feeds it to a SAX
 * handler. The handler turns proper, revs_proper, repeat and SimpleRepeat elements into states
 * held by a RunningStateManege, and the manager then spreads a running time over those states. A
 * caller invokes run repeatedly: each call hands the current tick to the manager and advances it,
 * and broadcasts carry the act name when the act loads and when it finishes. The parse also fills
 * the yoga_act fields that the getters and the first image read, so initCompState must run before
 * timing or display.
 */
package brinetec;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidcap.dailyyoga.abs.FileTool;
import androidcap.dailyyoga.abs.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 *@功能描述：动作解析
 */
public class Act {
	/**
	 * Each of these two constants serves both as the intent action and as the key of the extra
	 * that carries the act name.
	 */
	public static final String BroadCast_Finish_Command = "BroadCast_Finish_Command";
	public static final String BroadCast_Load_Command = "BroadCast_Load_Command";
	/**
	 * Gates run only; updateRun still applies the current tick while this is false.
	 */
	private boolean isRunning = true;
	String mName;
	RunningStateManege mRunningStateManege;
	long mRunningTime;
	/**
	 * Tick counter handed to the manager; it starts at 0, or at -30 in the countdown constructor
	 * so the negative-time states come first.
	 */
	private long runningCount = 0;
	private android.os.Handler mUpdateHandler;
	private ImageView mUpdateView;
	private Activity mActivity;

	/**
	 * Only the first constructor reads this, to scale an auto time_min.
	 */
	private int mTimeweight = 1;

	/**
	 * 实例动作
	 * 
	 * @param name
	 *            动作的名字
	 * @param updateView
	 *            用于显示图片的imageview
	 * @param updateHandler
	 * @param activity
	 * @param timeWeight
	 *            时间系数 与自动获取动作时间的时间相乘得出最终动作的显示时间
	 */
	public Act(String name, ImageView updateView, android.os.Handler updateHandler, Activity activity, int timeWeight) {
		/*
		 * 动作处理
		 */
		mRunningStateManege = new RunningStateManege();
		mUpdateHandler = updateHandler;
		mUpdateView = updateView;
		mActivity = activity;

		// Stored in the field rather than only passed on, because the handler's endDocument closes
		// the stream through this field.
		inputStream = FileTool.getActFile(name, activity);
		/*
		 * 初始化动作元状态
		 */
		initCompState(inputStream);

		/*
		 * 分配动作元状态时间
		 */
		this.mTimeweight = timeWeight;
		// time_min is filled from the yoga_act element by the parse just above, so initCompState
		// must run first. "auto" takes the manager's own total and scales it by timeWeight; any
		// other value is parsed as an int and timeWeight is not applied. With no time_min (no act
		// file, or a parse that failed before yoga_act) the act is timed as "auto".
		if (time_min == null || time_min.equals("auto")) {
			// Example: if getAuto gives 3000 and timeWeight is 2, allotTime is handed 6000.
			mRunningTime = mRunningStateManege.getAuto();
			mRunningTime = mRunningTime * mTimeweight;
		} else
			mRunningTime = Integer.parseInt(time_min);

		mRunningStateManege.allotTime(mRunningTime);
		// The manager's own mRunningTimeLenght, not the value passed in, sets the act length. The
		// extra 100 adds one tick: 6000 becomes 6100, and run sends the finish broadcast when
		// runningCount reaches 6100 / 100 + 1 = 62.
		mRunningTime = mRunningStateManege.mRunningTimeLenght + 100;

		// The image is posted to the handler, so it appears only once that handler's thread runs
		// it.
		updateImageView();
		// Set after the parse, so the caller's name replaces the name attribute the handler copied
		// from yoga_act.
		mName = name;
	}

	public void updateImageView() {
		mUpdateHandler.post(new Runnable() {
			@Override
			public void run() {
				// init_image comes from the yoga_act element, so this needs a finished parse; the
				// .jpg extension is added here.
				RenderImageView.recycleRender(FileTool.getBitmap(init_image, ".jpg"), mUpdateView);
			}
		});
	}

	/**
	 * 职一动作
	 * 
	 * @param name
	 *            动作的名字
	 * @param updateView
	 *            用于显示图片的imageview
	 * @param updateHandler
	 *            显示图片是需要在UI线程执行的
	 * @param activity
	 * @param runningTime
	 *            动作运行的时间
	 */
	public Act(String name, ImageView updateView, android.os.Handler updateHandler, Activity activity, long runningTime) {

		/*
		 * 动作处理
		 */
		mRunningStateManege = new RunningStateManege();
		mUpdateHandler = updateHandler;
		mUpdateView = updateView;
		mActivity = activity;

		inputStream = FileTool.getActFile(name, activity);
		/*
		 * 初始化动作元状态
		 */
		initCompState(inputStream);

		/*
		 * 分配动作元状态时间
		 */
		mRunningTime = runningTime;
		// runningTime is used as given, with no time_min lookup and no weight.
		mRunningStateManege.allotTime(mRunningTime);
		mRunningTime = mRunningStateManege.mRunningTimeLenght + 100;

		updateImageView();
		mName = name;
	}

	/**
	 * 带 ready set start 提示、动作计时和进度条的动作
	 * 
	 * @param name
	 * @param activity
	 * @param updateView
	 * @param updateHandler
	 * @param title
	 * @param progressBar
	 * @param runningTime
	 */
	public Act(String name, Activity activity, ImageView updateView, android.os.Handler updateHandler, TextView title, ProgressBar progressBar, long runningTime) {
		// The bar is set to 0 before any progress state updates it.
		progressBar.setProgress(0);
		/*
		 * 动作处理
		 */
		mActivity = activity;
		mRunningStateManege = new RunningStateManege();
		mUpdateHandler = updateHandler;
		mUpdateView = updateView;
		inputStream = FileTool.getActFile(name, activity);

		// Only logged; initCompState is still called, and its finally skips closing a null stream.
		if (inputStream == null)
			Log.d("liu", "inputStream==null");

		/*
		 * 初始化动作元状态
		 */
		initCompState(inputStream);

		/*
		 * 分配动作元状态时间
		 */
		mRunningTime = runningTime;
		mRunningStateManege.allotTime(mRunningTime);
		mRunningTime = mRunningStateManege.mRunningTimeLenght + 100;

		/*
		 * 显示ready set start. 时间为负数
		 */
		mRunningStateManege.addRunningState(new MomentState(-3000l, title, activity.getResources().getString(R.string.ready)));
		// Each tick stands for 100, and runningCount starts at -30, so the ready, set and start
		// texts fall at ticks -30, -20 and -10, before the act's own states at 0.
		mRunningStateManege.addRunningState(new MomentState(-2000l, title, activity.getResources().getString(R.string.set)));
		mRunningStateManege.addRunningState(new MomentState(-1000l, title, activity.getResources().getString(R.string.start)));
		/*
		 * 显示动作时间run中
		 */
		ShowRunningTimeState runningTimeState = new ShowRunningTimeState(mRunningTime, 0, title);
		// This and the progress state both get the padded mRunningTime and start at 0, so they
		// span the act after the countdown.
		mRunningStateManege.addRunningState(runningTimeState);
		/*
		 * 进度条
		 */
		ProgressState progressState = new ProgressState(mRunningTime, 0, progressBar);
		mRunningStateManege.addRunningState(progressState);

		// -30 ticks of 100 reach back to the -3000 ready state. The load broadcast still fires
		// when runningCount becomes 1, which is after tick 0, so it follows the countdown.
		runningCount = -30;

		mName = name;
	}

	public String getName() {
		return mName;
	}

	/*
	 * 发送动作加载广播
	 */
	/* 发送动作结束广播 */
	public void run() {
		// The manager gets the tick before it is incremented, so the checks below see the next
		// value. runningCount 1 means tick 0 was just shown and sends the load broadcast;
		// mRunningTime / 100 + 1 means the last tick was shown, e.g. 62 for 6100.
		if (isRunning) {
			mRunningStateManege.runningManage(runningCount);
			runningCount++;

			if (runningCount == 1) {
				Intent intent = new Intent();
				intent.setAction(BroadCast_Load_Command);
				intent.putExtra(BroadCast_Load_Command, mName);
				mActivity.sendBroadcast(intent);
			} else if (mRunningTime / 100 + 1 == runningCount) {
				Intent intent = new Intent();
				intent.setAction(BroadCast_Finish_Command);
				intent.putExtra(BroadCast_Finish_Command, mName);
				mActivity.sendBroadcast(intent);
			}
		}
	}

	/**
	 * 释放动作，不恢复！*
	 */
	public void release() {
		mRunningStateManege.releaseStateData();
	}

	/**
	 * 将数据更新到绑定view
	 */
	public void updateRun() {
		// Re-applies the current tick without advancing it or sending broadcasts, and ignores
		// isRunning, so a paused act can still redraw.
		mRunningStateManege.runningManage(runningCount);
	}

	/**
	 * 暂停动作
	 */
	public void pause() {
		// run then returns at once, so runningCount holds and a later start resumes from the same
		// tick.
		this.isRunning = false;
	}

	/**
	 * 恢复动作*
	 */
	public void start() {
		this.isRunning = true;
	}

	/**
	 * Parse errors are printed and swallowed. The constructors then carry on with whatever fields
	 * were set before the failure. The stream is closed either way.
	 */
	private void initCompState(InputStream inputStream) {

		// A null stream is only logged here; parsing still goes ahead.
		if (inputStream == null)
			Log.d("liu", "ggggggggggggggggggggggggggggg");

		SAXParserFactory saxP_factory = SAXParserFactory.newInstance();
		SAXParser saxP;
		try {
			saxP = saxP_factory.newSAXParser();
			XMLReader readerXML = saxP.getXMLReader();
			// defaultHandler is set by a field initializer, so it already exists when a
			// constructor body calls this.
			readerXML.setContentHandler(defaultHandler);
			// States are created and added to the manager inside this call, in document order. A
			// NumberFormatException from a bad numeric attribute is not among the catches below,
			// so it leaves the constructor.
			readerXML.parse(new InputSource(inputStream));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/* 以下字段用于解析xml */
	String time_min;
	/**
	 * Set from yoga_act attributes; any attribute left out stays null.
	 */
	String categories;
	String icon_path;
	String start_audio_path;
	String end_audio_path;
	InputSource inputSource;
	String init_image;

	/**
	 * The handler's fields carry the state being built from its start tag to its end tag. tmp
	 * carries image paths from an images element to the end tag of the state around it.
	 */
	DefaultHandler defaultHandler = new DefaultHandler() {
		ProperState properState;
		RepeatState repeatState;
		SimpleRepeat simpleRepeat;
		String[] tmp;

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
			try {
				// Closes the stream held in the act's inputStream field, which each constructor
				// sets before parsing; initCompState's finally closes it again.
				inputStream.close();
			} catch (IOException e) {
				Log.e("d", e.getMessage());
				e.printStackTrace();
			}

			// A fresh Timer requests garbage collection 3 ms later on its own thread.
			new Timer().schedule(new TimerTask() {

				@Override
				public void run() {
					System.gc();
				}
			}, 3);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			// The closing tag hands the current tmp to the state made at the matching start tag
			// and adds that state, so an images element must come inside the state element.
			if ("proper".equals(localName)) {
				/* 为proper赋值屏图 */
				properState.setResPaths(tmp);
				mRunningStateManege.addRunningState(properState);
				// Cleared so a later proper without its own images element gets null rather than
				// these paths.
				tmp = null;
			} else if ("revs_proper".equals(localName)) {
				/* 为proper赋值屏图 */
				properState.setResPaths(tmp);
				mRunningStateManege.addRunningState(properState);
				tmp = null;
			} else if ("repeat".equals(localName)) {
				/* 为repeat赋值屏图 */
				repeatState.setResPaths(tmp);
				mRunningStateManege.addRunningState(repeatState);
				// The loop needs tmp set; a repeat with no images before its end tag throws a
				// NullPointerException here.
				for (String element : tmp) {
					Log.d("liu", "repeat >>resPath=" + element);
				}

			} else if ("SimpleRepeat".equals(localName)) {
				/* 为repeat赋值屏图 */
				simpleRepeat.setResPaths(tmp);
				mRunningStateManege.addRunningState(simpleRepeat);
			}
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// yoga_act sets mName here, but each constructor sets it again after the parse.
			if (localName.equals("yoga_act")) {
				mName = attributes.getValue("name");
				categories = attributes.getValue("categories");
				icon_path = attributes.getValue("icon_path");
				time_min = attributes.getValue("time_min");
				start_audio_path = attributes.getValue("start_audio_path");
				end_audio_path = attributes.getValue("end_audio_path");
				init_image = attributes.getValue("init_image");
			} else if ("images".equals(localName)) {
				// Every attribute value, whatever its name, becomes one path in the parser's
				// attribute order; three attributes give a three-entry array.
				int size = attributes.getLength();
				tmp = new String[size];
				for (int i = 0; i < size; i++) {
					tmp[i] = attributes.getValue(i);
				}
			} else if ("proper".equals(localName)) {

				/* 实例proper */
				int time_weight = Integer.parseInt(attributes.getValue("time_weight"));

				// Created with zero times; the constructor calls allotTime only after the whole
				// parse.
				properState = new ProperState(0l, 0l, mUpdateHandler, mUpdateView, null);
				properState.setTimeWeight(time_weight);

			}

			else if ("revs_proper".equals(localName)) {

				/* 实例proper，图片顺序与指定id的proper相反 */
				int time_weight = Integer.parseInt(attributes.getValue("time_weight"));
				// id must pick a state the manager already holds, so the proper being mirrored
				// must come earlier, and the cast needs that state to be a ProperState.
				int id = Integer.parseInt(attributes.getValue("id"));

				ProperState pp = (ProperState) mRunningStateManege.getRunningState(id);
				String[] properTmp = pp.getResPaths();

				// Reversed copy: paths a, b, c become c, b, a. tmp is set on this state at the
				// revs_proper end tag, so a nested images element would replace it.
				tmp = new String[properTmp.length];

				for (int i = 0; i < properTmp.length; i++) {
					tmp[i] = properTmp[properTmp.length - 1 - i];
				}
				properState = new ProperState(0l, 0l, mUpdateHandler, mUpdateView, null);
				properState.setTimeWeight(time_weight);
			} else if ("repeat".equals(localName)) {
				/* 实例repeat */
				int time_weight = Integer.parseInt(attributes.getValue("time_weight"));
				// Offsets are read with Integer.parseInt and widened to long, so they must fit in
				// an int.
				long startoffset = Integer.parseInt(attributes.getValue("startoffset"));
				long endoffset = Integer.parseInt(attributes.getValue("endoffset"));

				repeatState = new RepeatState(0l, 0l, mUpdateView, startoffset, endoffset, null);
				repeatState.setTimeWeight(time_weight);
			} else if ("SimpleRepeat".equals(localName)) {
				/* 实例simpleRepeat */
				int time_weight = Integer.parseInt(attributes.getValue("time_weight"));
				long startoffset = Integer.parseInt(attributes.getValue("startoffset"));
				long endoffset = Integer.parseInt(attributes.getValue("endoffset"));

				simpleRepeat = new SimpleRepeat(0l, 0l, mUpdateView, startoffset, endoffset, null);
				simpleRepeat.setTimeWeight(time_weight);
			}
		}
	};
	/**
	 * Assigned by the constructors before parsing; both endDocument and initCompState close it.
	 */
	InputStream inputStream;

	public Bitmap getActIcon() {
		// Uses icon_path from yoga_act with .png added; icon_path stays null if the act file
		// lacked that attribute.
		return FileTool.getBitmap(icon_path, ".png");
	}

	public String getTitle() {
		// Looked up by mName, which the constructors set to the name passed in.
		return ActManager.getActTitle(mName, mActivity);
	}

	public String getInstructions() {
		return ActManager.getActInstructions(mName, mActivity);
	}

	public String getStartAudioPath() {
		return start_audio_path;
	}

	public String getEndAudioPath() {
		return end_audio_path;
	}

}
