/*
 * Holds one act name and running time, plus exercise and position fields that callers set.
 */
package brinetec;

public class ActItem {
	public String mActname;
	public long mRunningTime;
	public boolean isExercise;
	public int position;

	public ActItem(String actname, long runningTime) {
		super();
		this.mActname = actname;
		this.mRunningTime = runningTime;
	}

}
