package brinetec;

import android.widget.TextView;

/**
 * Sets its text at one moment of the running time.
 */
public class MomentState extends RunningState {
	private TextView mTextView;
	private String mText;

	public MomentState(long time, TextView textView, String text) {
		super(1, time);
		this.mTextView = textView;
		this.mText = text;
	}

	@Override
	protected void update(long elapsed) {
		mTextView.setText(mText);
	}
}
