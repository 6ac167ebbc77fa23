/*
 * Carries a navigation request, made of an action and an optional sender, and converts it to and
 * from an Intent whose action is EVENT_NAVIGATE.
 */
package mobi.cylerix.flagface.events;

import android.content.Intent;

public class NavigationEvent extends Event {

	public static final String EVENT_NAVIGATE = "mobi.cylerix.flagface.events.NavigationEvent.EVENT_NAVIGATE";
	
	/**
	 * Expected values of the action field; nothing in this class restricts the action to them.
	 */
	public static final String ACTION_MAIN_MENU = "ACTION_MAIN_MENU";
	public static final String ACTION_PAINTING_FACE = "ACTION_PAINTING_FACE";
	public static final String ACTION_PAINTING_FACE_DONE = "ACTION_PAINTING_FACE_DONE";
	public static final String ACTION_GALLERY = "ACTION_GALLERY";
	public static final String ACTION_YOUR_TEAM = "ACTION_YOUR_TEAM";
	private String mAction;
	private String mFrom;
	
	public NavigationEvent(String action) {
		mAction = action;
	}
	
	public NavigationEvent(String action, String from) {
		mAction = action;
		mFrom = from;
	}
	
	/**
	 * Reads the same extra keys that getIntent writes; a missing extra gives null.
	 */
	public NavigationEvent(Intent intent) {
		mAction = intent.getStringExtra("mAction");
		mFrom = intent.getStringExtra("mFrom");
	}
	
	@Override
	public Intent getIntent() {
		Intent intent = new Intent(EVENT_NAVIGATE);
		intent.putExtra("mAction", mAction);
		intent.putExtra("mFrom", mFrom);
		return intent;
	}

	public String getAction() {
		return mAction;
	}
	
	public String getFrom() {
		return mFrom;
	}
	
	/**
	 * Compares the fully qualified class name with the stored sender, so a sender must be recorded
	 * as getName() output. A null sender never matches.
	 */
	@SuppressWarnings("rawtypes")
	public boolean isFrom(Class senderClass) {
		return mFrom == null ? false : senderClass.getName().equals(mFrom);
	}
}
