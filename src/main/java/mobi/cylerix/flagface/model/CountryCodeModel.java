/*
 * Converts country codes between ISO and FIFA forms using two JSON maps that ModelFacade installs,
 * and turns a code into a readable country name. Both setters must run before toFIFA or toISO,
 * since each one reads its map without a null check. Codes not in a map pass through unchanged.
 * Names for six fixed codes come from string resources, and all other names come from Locale after
 * conversion to ISO.
 */
package mobi.cylerix.flagface.model;

import android.content.Context;

import java.util.Locale;

import mobi.cylerix.flagface.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryCodeModel {

	// Fields
	private Context mContext;
	// ISO -> FIFA
	private JSONObject mISOToFIFADataProvider;
	// FIFA -> ISO
	private JSONObject mFIFAToISODataProvider;

	// Constructor
	public CountryCodeModel(Context context) {
		mContext = context;
	}

	// Setters
	public void setISOToFIFA(JSONObject dataProvider) {
		mISOToFIFADataProvider = dataProvider;
	}

	public void setFIFAToISO(JSONObject dataProvider) {
		mFIFAToISODataProvider = dataProvider;
	}

	// Public Methods
	public String toFIFA(String countryCode) {
		// look up with the uppercased country code
		final String upperCode = countryCode.toUpperCase(Locale.US);
		String fifaCode = null;
		if(mISOToFIFADataProvider.has(upperCode)) {
			try {
				fifaCode = mISOToFIFADataProvider.getString(upperCode);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			fifaCode = countryCode;
		}
		// fifa code
		return fifaCode;
	}

	public String toISO(String countryCode) {
		// look up with the uppercased country code
		final String upperCode = countryCode.toUpperCase(Locale.US);
		// Starts from the input, so both an absent key and a read error return the code unchanged,
		// unlike toFIFA.
		String isoCode = countryCode;
		if(mFIFAToISODataProvider.has(upperCode)) {
			try {
				isoCode = mFIFAToISODataProvider.getString(upperCode);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// iso code
		return isoCode;
	}

	public String getCountryLocalName(final Locale locale, final String countryCode) {
		// These six codes match only as exact uppercase strings and bypass toISO; any other code
		// is converted and named by Locale.
		if (countryCode.equals("NIR")) {
			return mContext.getString(R.string.nir);
		}
		else if (countryCode.equals("WAL")) {
			return mContext.getString(R.string.wal);
		}
		else if (countryCode.equals("SCO")) {
			return mContext.getString(R.string.sco);
		}
		else if (countryCode.equals("ENG")) {
			return mContext.getString(R.string.eng);
		}
		else if (countryCode.equals("ROC")) {
			return mContext.getString(R.string.roc);
		}
		else if (countryCode.equals("KUR")) {
			return mContext.getString(R.string.kur);
		}
		else {
			// A Locale with an empty language and the ISO code as its region gives the country
			// name in the requested locale; Locale returns the code itself when it has no name for
			// it.
			return new Locale("", toISO(countryCode)).getDisplayCountry(locale);
		}
	}

	public String getCountryLocalName(final String countryCode) {
		if (countryCode.equals("NIR")) {
			return mContext.getString(R.string.nir);
		}
		else if (countryCode.equals("WAL")) {
			return mContext.getString(R.string.wal);
		}
		else if (countryCode.equals("SCO")) {
			return mContext.getString(R.string.sco);
		}
		else if (countryCode.equals("ENG")) {
			return mContext.getString(R.string.eng);
		}
		else if (countryCode.equals("ROC")) {
			return mContext.getString(R.string.roc);
		}
		else if (countryCode.equals("KUR")) {
			return mContext.getString(R.string.kur);
		}
		else {
			// Same as the overload above, but the name is given in the default locale.
			return new Locale("", toISO(countryCode)).getDisplayCountry();
		}
	}

}
