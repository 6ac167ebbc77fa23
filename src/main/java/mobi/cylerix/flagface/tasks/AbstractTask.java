/*
 * Wraps AsyncTask so that subclasses only implement onBackground(), while start, completion and
 * failure are reported on the main thread through optional hook methods and an optional listener.
 * doInBackground catches any exception from onBackground and keeps it, and onPostExecute then
 * routes to either onException or onComplete. Once the task is cancelled or aborted, the callbacks
 * are skipped, but the state flags are still updated.
 */
package mobi.cylerix.flagface.tasks;

import android.os.AsyncTask;
import android.os.Build;

public abstract class AbstractTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	public static interface onTaskListener<Result> {

		public abstract void onStart();

		public abstract void onException(Exception ex);

		public abstract void onComplete(Result result);
	}

	protected abstract Result onBackground();

	private boolean mIsAborted;
	private boolean mIsComplete;
	private boolean mIsStarted;
	private Exception mException;

	private onTaskListener<Result> mOnTaskListener;

	public AbstractTask() {
		mIsAborted = false;
		mIsComplete = false;
		mIsStarted = false;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		mIsStarted = true;
		mIsComplete = false;

		// Aborting before execution still marks the task as started, but no start callbacks fire.
		if (isCancelled() || mIsAborted)
			return;

		// The subclass hook runs before the listener here, while in onPostExecute the listener
		// runs first.
		onStart();

		if (mOnTaskListener != null)
			mOnTaskListener.onStart();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);

		mIsStarted = false;
		mIsComplete = true;

		if (isCancelled() || mIsAborted)
			return;

		if (mException != null) {
			if (mOnTaskListener != null)
				mOnTaskListener.onException(mException);

			onException(mException);

		} else {
			if (mOnTaskListener != null)
				mOnTaskListener.onComplete(result);

			onComplete(result);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Result doInBackground(Params... params) {
		Result result = null;

		if (isCancelled() || mIsAborted)
			return result;

		try {
			result = onBackground();

		} catch (Exception ex) {
			ex.printStackTrace();

			// The result stays null, and onPostExecute reads this field on the main thread to
			// choose onException.
			mException = ex;
		}
		return result;
	}

	protected void onStart() {
	}

	protected void onComplete(Result result) {
	}

	protected void onException(Exception ex) {
	}

	/**
	 * From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool executor
	 * lets several tasks run together.
	 */
	public void runInParallel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			execute();
	}

	public void release() {
		// Aborting sets mIsAborted, so a pending onPostExecute will not call the listener that is
		// cleared below.
		if (mIsStarted)
			abort();

		mOnTaskListener = null;
		mException = null;
	}

	public void abort() {
		mIsAborted = true;

		cancel(true);
	}

	public void setOnTaskListener(onTaskListener<Result> l) {
		mOnTaskListener = l;
	}

	public boolean isAborted() {
		return mIsAborted;
	}

	public boolean isComplete() {
		return mIsComplete;
	}

}
