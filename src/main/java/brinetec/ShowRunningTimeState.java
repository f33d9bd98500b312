/*
 * Formats elapsed milliseconds as minutes and zero-padded seconds, dropping partial seconds, e.g.
 * 65400 ms gives 65 s and "1:05".
 */
package brinetec;

import android.widget.TextView;

/**
 * Shows the elapsed time as m:ss.
 */
public class ShowRunningTimeState extends RunningState {
	private TextView mTextView;

	public ShowRunningTimeState(long runningTime, long startTime, TextView textView) {
		super(runningTime, startTime);
		this.mTextView = textView;
	}

	@Override
	protected void update(long elapsed) {
		long second = elapsed / 1000;
		mTextView.setText(second / 60 + ":" + (second % 60 < 10 ? "0" : "") + second % 60);
	}
}
