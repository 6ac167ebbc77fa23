/*
 * Static registry of the app's models. initializeWith fills three of them from raw JSON resources,
 * and ShareModel is created when the class loads. Until initializeWith runs, getTeamsModel,
 * getMaskModel and getCountryCodeModel return null. Each resource is read into a string, parsed
 * and handed to its model; parse errors are printed and not rethrown. Calling initializeWith again
 * replaces all three models with new instances.
 */
package mobi.cylerix.flagface.model;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import mobi.cylerix.flagface.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ModelFacade {

	// fields
	// TeamsModel
	private static TeamsModel mTeamsModel = null;
	// MaskModel
	private static MaskModel mMaskModel = null;
	// Share model
	private static ShareModel mShareModel = new ShareModel();
	// Country Code model
	private static CountryCodeModel mCountryCodeModel = null;

	/**
	 * Models are built in order: country codes, teams, masks. The countryCode argument only
	 * selects the teams resource.
	 */
	public static void initializeWith(final Context context, final String countryCode) {
		final Resources resources = context.getResources();

		// Initialize mCountryCodeModel

		mCountryCodeModel = new CountryCodeModel(context);
		// get iso to fifa data provider
		InputStream rawResource = resources.openRawResource(R.raw.iso_to_fifa);
		// One variable is reused for all five parsed objects.
		JSONObject dataProvider = null;
		try {
			dataProvider = new JSONObject(getStringFromInputStream(rawResource));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		mCountryCodeModel.setISOToFIFA(dataProvider);
		// get fifa to iso data provider
		rawResource = resources.openRawResource(R.raw.fifa_to_iso);
		try {
			dataProvider = new JSONObject(getStringFromInputStream(rawResource));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		mCountryCodeModel.setFIFAToISO(dataProvider);

		// Initialize mTeamsModel

		rawResource = resources.openRawResource(getRawResourceId(countryCode));
		try {
			dataProvider = new JSONObject(getStringFromInputStream(rawResource));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		// TeamsModel receives the parsed teams object whole.
		mTeamsModel = new TeamsModel(dataProvider);

		// Initialize mMaskModel

		mMaskModel = new MaskModel();
		// country to mask data provider
		rawResource = resources.openRawResource(R.raw.country_to_mask);
		try {
			dataProvider = new JSONObject(getStringFromInputStream(rawResource));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		mMaskModel.initializeCountry(dataProvider);
		// mask effect formula data provider
		rawResource = resources.openRawResource(R.raw.mask_effect_formula);
		try {
			dataProvider = new JSONObject(getStringFromInputStream(rawResource));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		mMaskModel.initializeEffect(dataProvider);
	}

	// private methods
	private static int getRawResourceId(final String countryCode) {
		// Returns the same resource for every country code.
		return R.raw.teams_en;
	}

	/**
	 * Joins the lines without separators, which is harmless for JSON because a newline is only
	 * whitespace. The reader is closed in finally, which also closes the raw resource stream; an
	 * IOException leaves whatever text was already read.
	 */
	private static String getStringFromInputStream(final InputStream inputStream) {
		BufferedReader reader = null;
		final StringBuilder builder = new StringBuilder();
		String line;
		try {
			reader = new BufferedReader(new InputStreamReader(inputStream));
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return builder.toString();
	}

	// getters/setters
	public static TeamsModel getTeamsModel() {
		return mTeamsModel;
	}

	public static MaskModel getMaskModel() {
		return mMaskModel;
	}
	
	public static ShareModel getShareModel() {
		return mShareModel;
	}

	public static CountryCodeModel getCountryCodeModel() {
		return mCountryCodeModel;
	}

}
