/*
 * Sets up the player screen. It copies pack files missing from storage out of the assets, builds
 * the category catalogue, and creates an Act bound to the image, countdown and progress views. A
 * tick posted to the main looper then runs the act every 100 ms, until the act's finish broadcast
 * removes the tick and releases the act. onPause, onResume and onDestroy hand the lifecycle to the
 * act and stop the tick.
 */
package androidcap.dailyyoga.abs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import brinetec.Act;
import brinetec.ActManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plays one act: the intent extra "act" (else the first act of the first category) for the extra
 * "time" in ms (else 30000).
 */
public class MainActivity extends Activity {
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Act mAct;

	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mAct.run();
			// Reposting itself makes a loop of 100 ms, which matches the 100 ms per count that
			// RunningStateManege assumes.
			mHandler.postDelayed(this, 100);
		}
	};

	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mHandler.removeCallbacks(mTick);
			mAct.release();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		try {
			// This runs before ActManager is built, so on a first start the manager and act files
			// it reads already exist on storage; a failed copy is only logged.
			copyAssets("My Yoga");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The instance is not kept; building it fills the static ActManager.mActCategories read
		// just below.
		new ActManager(this);
		String name = getIntent().getStringExtra("act");
		if (name == null)
			name = ActManager.mActCategories.get(0).mActNameList.get(0);
		mAct = new Act(name, this, findViewById(R.id.image), mHandler, findViewById(R.id.countdown), findViewById(R.id.progress),
				getIntent().getLongExtra("time", 30000));
		setTitle(mAct.getTitle());
		((TextView) findViewById(R.id.instructions)).setText(mAct.getInstructions());
		// Not exported, so only broadcasts sent from inside this app reach the receiver.
		registerReceiver(mFinishReceiver, new IntentFilter(Act.BroadCast_Finish_Command), RECEIVER_NOT_EXPORTED);
		mHandler.post(mTick);
	}

	/* 将assets中缺少的文件复制到sdcard */
	private void copyAssets(String path) throws IOException {
		String[] names = getAssets().list(path);
		// An asset path that lists children is a folder and is walked into; a file lists none.
		if (names.length > 0) {
			for (String name : names)
				copyAssets(path + "/" + name);
			return;
		}
		File file = new File(Environment.getExternalStorageDirectory(), path);
		// An existing file is left alone, so files already on storage win over the shipped copies.
		if (file.exists())
			return;
		file.getParentFile().mkdirs();
		InputStream in = getAssets().open(path);
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		out.close();
		in.close();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAct.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAct.start();
		mAct.updateRun();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mTick);
		unregisterReceiver(mFinishReceiver);
	}
}
