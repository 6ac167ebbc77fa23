/*
 * Groups the teams of one named location, parsed from a JSON object with a "name" string and an
 * "items" array of team objects. Lookups by asset scan the list in order and stop at the first
 * match.
 */
package mobi.cylerix.flagface.data.teams;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamsLocationVO {

	private ArrayList<TeamVO> items;
	private String name;
	/**
	 * Set from the JSON array size and used as the bound of every lookup loop. It stays 0 when
	 * "items" cannot be read, so lookups then find nothing.
	 */
	private int mLength = 0;

	public TeamsLocationVO(JSONObject json) {
		try {
			name = json.getString("name");
			JSONArray array = json.getJSONArray("items");
			mLength = array.length();

			items = new ArrayList<TeamVO>(mLength);

			for (int i = 0; i < mLength; ++i) {
				items.add(i, new TeamVO(array.getJSONObject(i)));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public TeamVO getItem(int idx) {
		return items.get(idx);
	}

	public ArrayList<TeamVO> getItems() {
		return items;
	}

	/**
	 * Same as getItem(idx).getImageResource(context); idx must be within 0..length()-1.
	 */
	public int getImageResource(Context context, int idx) {
		return items.get(idx).getImageResource(context);
	}

	public int length() {
		return mLength;
	}

	public boolean contains(String asset) {
		boolean ret = false;
		for (int i = 0; i < mLength; ++i) {
			TeamVO team = items.get(i);
			if (team.getAsset().equals(asset)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * The asset-based lookups return null when no team matches, and contains returns false in that
	 * case.
	 */
	public String getTeamName(String asset) {
		String ret = null;
		for (int i = 0; i < mLength; ++i) {
			TeamVO team = items.get(i);
			if (team.getAsset().equals(asset)) {
				ret = team.getName();
				break;
			}
		}
		return ret;
	}

	public String getTeamMessage(String asset) {
		String ret = null;
		for (int i = 0; i < mLength; ++i) {
			TeamVO team = items.get(i);
			if (team.getAsset().equals(asset)) {
				ret = team.getMessage();
				break;
			}
		}
		return ret;
	}

	public TeamVO getTeam(String asset) {
		TeamVO ret = null;
		for (int i = 0; i < mLength; ++i) {
			TeamVO team = items.get(i);
			if (team.getAsset().equals(asset)) {
				ret = team;
				break;
			}
		}
		return ret;
	}

	public String getName() {
		return name;
	}
}
