/*
 * Requests the inbox URL with OkHttp and reports true when the Last-Modified header differs from
 * the value stored in Settings, or when none is stored yet. The header value is kept for the
 * caller through getInboxLastModified.
 */
package mobi.cylerix.flagface.tasks;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import mobi.cylerix.flagface.settings.Settings;

public class DetectNewInboxTask extends AbstractTask<Void, Void, Boolean> {

	private static final String TAG = DetectNewInboxTask.class.getSimpleName();

	/**
	 * Set only when the response carries a Last-Modified header, and null otherwise.
	 */
	private String mInboxLastModified;

	public DetectNewInboxTask() {
	}

	public String getInboxLastModified() {
		return mInboxLastModified;
	}

	@Override
	protected Boolean onBackground() {
		try {
			OkHttpClient httpClient = new OkHttpClient();
			Request request = new Request.Builder().url(Settings.getInboxUrl()).build();
			Response response = httpClient.newCall(request).execute();
			if (response != null) {
				String responseLastModified = response.header("Last-Modified");
				if (responseLastModified != null) {
					mInboxLastModified = responseLastModified;
					String settingsLastModified = Settings.getInboxLastModified();
					if (settingsLastModified == null) {
						return true;
					}
					boolean isEqual = mInboxLastModified.equals(settingsLastModified);
					if (isEqual) {
						return false;
					} else {
						return true;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// A missing header or any exception ends here, so the task completes with false rather
		// than reaching onException.
		return false;
	}

}
