/*
 * Each state's weight decides its share. getAuto gives a default total of 1000 ms per weight unit,
 * and allotTime lays the states end to end over a total. runningManage turns a count into ms for
 * every state. allotTime must run after all states are added and weighted.
 */
package brinetec;

import java.util.ArrayList;

/**
 * Holds an act's states in the order added and hands each of them the running time.
 */
public class RunningStateManege {
	private ArrayList<RunningState> mRunningStates = new ArrayList<RunningState>();
	/* 分配后各状态时间之和 */
	public long mRunningTimeLenght;

	public void addRunningState(RunningState runningState) {
		mRunningStates.add(runningState);
	}

	public RunningState getRunningState(int id) {
		return mRunningStates.get(id);
	}

	/* 各状态时间系数之和 × 1000 ms */
	public long getAuto() {
		long auto = 0;
		for (RunningState element : mRunningStates)
			auto += element.mTimeWeight * 1000l;
		return auto;
	}

	/* 按时间系数分配时间，依添加顺序首尾相接 */
	public void allotTime(long time) {
		long weight = 0;
		for (RunningState element : mRunningStates)
			weight += element.mTimeWeight;
		long startTime = 0;
		for (RunningState element : mRunningStates) {
			element.mStartTime = startTime;
			// Integer division drops remainders, e.g. 1000 ms over weights 2 and 1 gives 666 and
			// 333, so the sum can be short of time.
			element.mRunningTime = time * element.mTimeWeight / weight;
			startTime += element.mRunningTime;
		}
		mRunningTimeLenght = startTime;
	}

	/* 每次计数为 100 ms */
	public void runningManage(long runningCount) {
		for (RunningState element : mRunningStates)
			element.runningManage(runningCount * 100);
	}

	public void releaseStateData() {
		mRunningStates.clear();
	}
}
