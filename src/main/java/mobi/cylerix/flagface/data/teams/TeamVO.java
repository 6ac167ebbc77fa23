/*
 * Builds one team from a JSON object: its name, asset name and message, a localized name looked up
 * through the country code model, and optional colours. A JSONException is printed and stops
 * parsing, which leaves later fields null or at their default colours.
 */
package mobi.cylerix.flagface.data.teams;

import android.content.Context;
import android.graphics.Color;

import mobi.cylerix.flagface.model.ModelFacade;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamVO {

	private String message;
	private String name;
	private String localName;
	private String asset;

	private int textColor = Color.BLACK;
	private int textColorSecond = Color.BLACK;
	private int backgroundColor = Color.WHITE;

	
	
	public TeamVO(JSONObject json) {
		try {
			name = json.getString("name");
			asset = json.getString("asset");
			message = json.getString("string");

			// The localized name is looked up by a code derived from asset, so asset must be read
			// first; name is the fallback.
			String countryCodeFIFA = getCountryFIFACode();
			localName = ModelFacade.getCountryCodeModel().getCountryLocalName(countryCodeFIFA);
			if(localName == null) {
				localName = name;
			}
			
			if(json.has("color_bg")) {
				backgroundColor = Color.parseColor(json.getString("color_bg"));
			}
			
			if(json.has("color_txt")) {
				textColor = Color.parseColor(json.getString("color_txt"));
			}
			
			if(json.has("color_txt1")) {
				textColorSecond = Color.parseColor(json.getString("color_txt1"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes everything after the first underscore and upper-cases it, so "flag_bra" gives "BRA".
	 * With no underscore, indexOf returns -1 and the whole asset is used.
	 */
	public String getCountryFIFACode() {
		return asset.substring(asset.indexOf("_")+1, asset.length()).toUpperCase();
	}

	public String getName() {
		return name;
	}
	
	public String getLocalName() {
		return localName;
	}

	public String getMessage() {
		return message;
	}

	public String getAsset() {
		return asset;
	}

	/**
	 * Looks up a drawable resource whose name equals asset; getIdentifier returns 0 when none
	 * exists.
	 */
	public int getImageResource(Context context) {
		return context.getResources().getIdentifier(asset, "drawable", context.getPackageName());
	}
	
	public int getBackgroundColor() {
		return backgroundColor;
	}
	
	public int getTextColor() {
		return textColor;
	}
	
	public int getTextColorSecond() {
		return textColorSecond;
	}
}
