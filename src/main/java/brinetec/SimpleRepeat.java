package brinetec;

import android.widget.ImageView;

/**
 * Like RepeatState, but its pictures run in a forward loop (a b c a b c ...).
 */
public class SimpleRepeat extends RepeatState {

	public SimpleRepeat(long runningTime, long startTime, ImageView imageView, long startoffset, long endoffset, String[] resPaths) {
		super(runningTime, startTime, imageView, startoffset, endoffset, resPaths);
	}

	@Override
	int getIndex(long tick) {
		return (int) (tick % mResPaths.length);
	}
}
