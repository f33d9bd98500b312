package brinetec;

/**
 * A part of an act that acts over a span of the running time: from mStartTime for mRunningTime ms.
 */
public abstract class RunningState {
	long mRunningTime;
	long mStartTime;
	int mTimeWeight = 1;

	public RunningState(long runningTime, long startTime) {
		this.mRunningTime = runningTime;
		this.mStartTime = startTime;
	}

	public void setTimeWeight(int timeWeight) {
		this.mTimeWeight = timeWeight;
	}

	/* 将绑定view更新到指定时间，只在 start <= time < start + length 时生效 */
	public void runningManage(long time) {
		if (time >= mStartTime && time < mStartTime + mRunningTime)
			update(time - mStartTime);
	}

	/* elapsed: 从本状态开始经过的时间 */
	protected abstract void update(long elapsed);
}
