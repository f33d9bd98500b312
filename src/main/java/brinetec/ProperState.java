/*
 * Picks one of its paths from the elapsed time and loads that picture from images/ as a .jpg. It
 * draws the picture through RenderImageView inside a runnable posted to the handler, not directly.
 */
package brinetec;

import android.os.Handler;
import android.widget.ImageView;

import androidcap.dailyyoga.abs.FileTool;

/**
 * Shows its pictures once, in order, spread evenly over its running time.
 */
public class ProperState extends RunningState {
	private Handler mHandler;
	private ImageView mImageView;
	private String[] mResPaths;

	public ProperState(long runningTime, long startTime, Handler handler, ImageView imageView, String[] resPaths) {
		super(runningTime, startTime);
		this.mHandler = handler;
		this.mImageView = imageView;
		this.mResPaths = resPaths;
	}

	public void setResPaths(String[] resPaths) {
		this.mResPaths = resPaths;
	}

	public String[] getResPaths() {
		return mResPaths;
	}

	@Override
	protected void update(long elapsed) {
		// The index is elapsed × count / running time, e.g. 3 pictures over 2400 ms: 799 gives 0,
		// 800 gives 1, 2399 gives 2. Elapsed stays below mRunningTime, so the index never reaches
		// the length.
		final String path = mResPaths[(int) (elapsed * mResPaths.length / mRunningTime)];
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				RenderImageView.recycleRender(FileTool.getBitmap(path, ".jpg"), mImageView);
			}
		});
	}
}
