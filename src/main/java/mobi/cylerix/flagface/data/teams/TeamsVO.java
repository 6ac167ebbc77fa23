/*
 * Parses the top-level JSON object, turning each element of its "data" array into a
 * TeamsLocationVO in the same order.
 */
package mobi.cylerix.flagface.data.teams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamsVO {

	/**
	 * Number of locations read; it remains 0, and items stays null, when "data" is absent.
	 */
	private int mLength = 0;
	private ArrayList<TeamsLocationVO> items;

	public ArrayList<TeamsLocationVO> getItems() {
		return items;
	}

	public TeamsLocationVO getItem(int idx) {
		return items.get(idx);
	}

	public TeamsVO(JSONObject json) {
		try {
			JSONArray array = json.getJSONArray("data");
			mLength = array.length();

			items = new ArrayList<TeamsLocationVO>(mLength);

			for (int i = 0; i < mLength; ++i) {
				items.add(i, new TeamsLocationVO(array.getJSONObject(i)));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int length() {
		return mLength;
	}
}
