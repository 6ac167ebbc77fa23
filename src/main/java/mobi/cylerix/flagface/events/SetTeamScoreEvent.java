/*
 * Carries a score for one team side and round-trips both values through the extras of an Intent
 * with action EVENT_SET.
 */
package mobi.cylerix.flagface.events;

import android.content.Intent;

public class SetTeamScoreEvent extends Event {

	public static final String EVENT_SET = "mobi.cylerix.flagface.events.ChooseTeamScoreEvent.EVENT_SET";
	
	public static final String TEAM_LEFT = "left";
	public static final String TEAM_RIGHT = "right";
	
	private String mTeam;
	private int mScore;
	
	public SetTeamScoreEvent(String team, int score) {
		mTeam = team;
		mScore = score;
	}

	public SetTeamScoreEvent(Intent intent) {
		mTeam = intent.getStringExtra("mTeam");
		// A missing score extra reads as 0, which cannot be told apart from a real score of zero.
		mScore = intent.getIntExtra("mScore", 0);
	}
	
	@Override
	public Intent getIntent() {
		Intent intent = new Intent(EVENT_SET);
		intent.putExtra("mTeam", mTeam);
		intent.putExtra("mScore", mScore);
		return intent;
	}
	
	public String getTeam() {
		return mTeam;
	}
	
	public int getScore() {
		return mScore;
	}

}
