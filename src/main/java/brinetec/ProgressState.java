package brinetec;

import android.widget.ProgressBar;

/**
 * Shows the elapsed time in percent of its running time.
 */
public class ProgressState extends RunningState {
	private ProgressBar mProgressBar;

	public ProgressState(long runningTime, long startTime, ProgressBar progressBar) {
		super(runningTime, startTime);
		this.mProgressBar = progressBar;
	}

	@Override
	protected void update(long elapsed) {
		mProgressBar.setProgress((int) (elapsed * 100 / mRunningTime));
	}
}
