package brinetec;

import android.widget.ImageView;

import androidcap.dailyyoga.abs.FileTool;

/**
 * From startoffset after its start until endoffset before its end, shows its pictures forward and
 * back, one a tick (a b c b a b c ...); outside that span the first picture.
 */
public class RepeatState extends RunningState {
	private ImageView mImageView;
	private long mStartoffset;
	private long mEndoffset;
	String[] mResPaths;

	public RepeatState(long runningTime, long startTime, ImageView imageView, long startoffset, long endoffset, String[] resPaths) {
		super(runningTime, startTime);
		this.mImageView = imageView;
		this.mStartoffset = startoffset;
		this.mEndoffset = endoffset;
		this.mResPaths = resPaths;
	}

	public void setResPaths(String[] resPaths) {
		this.mResPaths = resPaths;
	}

	/* tick: 从循环开始经过的计数 */
	int getIndex(long tick) {
		int cycle = 2 * mResPaths.length - 2;
		if (cycle == 0)
			return 0;
		int i = (int) (tick % cycle);
		return i < mResPaths.length ? i : cycle - i;
	}

	@Override
	protected void update(long elapsed) {
		int index = 0;
		if (elapsed >= mStartoffset && elapsed < mRunningTime - mEndoffset)
			index = getIndex((elapsed - mStartoffset) / 100);
		RenderImageView.recycleRender(FileTool.getBitmap(mResPaths[index], ".jpg"), mImageView);
	}
}
