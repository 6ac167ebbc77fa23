/*
 * Names a team side, such as TEAM_LEFT or TEAM_RIGHT, and round-trips it through the "mTeam" extra
 * of an Intent with action EVENT_SELECT.
 */
package mobi.cylerix.flagface.events;

import android.content.Intent;

public class SelectTeamScoreEvent extends Event {

	public static final String EVENT_SELECT = "mobi.cylerix.flagface.events.ChooseTeamScoreEvent.EVENT_SELECT";
	
	public static final String TEAM_LEFT = "left";
	public static final String TEAM_RIGHT = "right";
	
	private String mTeam;
	
	public SelectTeamScoreEvent(String team) {
		mTeam = team;
	}

	/**
	 * A missing extra leaves the team null.
	 */
	public SelectTeamScoreEvent(Intent intent) {
		mTeam = intent.getStringExtra("mTeam");
	}
	
	@Override
	public Intent getIntent() {
		Intent intent = new Intent(EVENT_SELECT);
		intent.putExtra("mTeam", mTeam);
		return intent;
	}
	
	public String getTeam() {
		return mTeam;
	}

}
