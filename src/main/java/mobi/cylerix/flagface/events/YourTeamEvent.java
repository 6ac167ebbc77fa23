/*
 * Carries the chosen team and the caller through the extras of an Intent with action EVENT_SELECT;
 * the Intent constructor rebuilds the event from them.
 */
package mobi.cylerix.flagface.events;

import android.content.Intent;

public class YourTeamEvent extends Event {

	public static final String EVENT_SELECT = "mobi.cylerix.flagface.events.YourTeamEvent.EVENT_SELECT";
	private String mYourTeam;
	private String mCaller;
	
	public YourTeamEvent(String yourTeam, String caller) {
		mYourTeam = yourTeam;
		mCaller = caller;
	}
	
	/**
	 * The extra keys must match those written by getIntent; a missing one gives null.
	 */
	public YourTeamEvent(Intent intent) {
		mYourTeam = intent.getStringExtra("mYourTeam");
		mCaller = intent.getStringExtra("mCaller");
	}
	
	@Override
	public Intent getIntent() {
		Intent intent = new Intent(EVENT_SELECT);
		intent.putExtra("mYourTeam", mYourTeam);
		intent.putExtra("mCaller", mCaller);
		return intent;
	}

	public String getYourTeam() {
		return mYourTeam;
	}

	public String getCaller() {
		return mCaller;
	}
}
