/*
 * Looks up face-paint mask data in two JSON objects: a country table keyed by "<code>.png", where
 * each entry carries a "label_pliku" label, and an effect table of named arrays. getEffect finds
 * the entry with the wanted label, reads the field named by effectKey, resolves that value in the
 * effect table and builds one MaskVO per element. Every lookup returns null or false when the data
 * is not set, the key is absent or the JSON does not match. initializeCountry, and for getEffect
 * also initializeEffect, must run first.
 */
package mobi.cylerix.flagface.model;

import mobi.cylerix.flagface.data.mask.MaskVO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MaskModel {

	// constants
	// chicks paint type
	public static final String PAINT_TYPE_CHICKS_1 = "chicks";
	public static final String PAINT_TYPE_CHICKS_2 = "chicks 2";
	// country flag mask type
	public static final String PAINT_TYPE_FLAG_1 = "Flag 1";
	public static final String PAINT_TYPE_FLAG_2 = "Flag 2";
	public static final String PAINT_TYPE_FLAG_3 = "Flag 3";
	public static final String PAINT_TYPE_FLAG_4 = "Flag 4";
	public static final String PAINT_TYPE_FLAG_5 = "Flag 5";
	// blending type
	public static final String BLENDING_TYPE_1 = "camo";
	public static final String BLENDING_TYPE_2 = "camo1";

	// Fields
	// Country / file mask properties
	private JSONObject mCountry;
	// Effect/formula data provider
	private JSONObject mEffect;

	// Setters
	public void initializeCountry(final JSONObject dataProvider) {
		mCountry = dataProvider;
	}

	public void initializeEffect(final JSONObject dataProvider) {
		mEffect = dataProvider;
	}

	// public methods
	public MaskVO[] getEffect(final String countryCode, final String effectLabel, final String effectKey) {
		// The country table is keyed by file name, so "POL" becomes "POL.png".
		final String fileName = countryCode + ".png";
		if (mEffect != null && mCountry != null) {
			if (mCountry.has(fileName)) {
				try {
					final JSONArray array = mCountry.getJSONArray(fileName);
					final int length = array.length();
					// The first entry with a matching label wins; later entries with the same
					// label are ignored.
					for (int i = 0; i < length; i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						if (jsonObject.getString("label_pliku").equals(effectLabel)) {
							// The value of the effectKey field names an array in mEffect; if that
							// name is absent, the exception is caught below and the method returns
							// null.
							final JSONArray effect = mEffect.getJSONArray(jsonObject.getString(effectKey));
							return getMask(fileName, effect);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Also reached when no entry has the requested label.
		return null;
	}

	public String[] getPaintTypes(final String countryCode) {
		final String fileName = countryCode + ".png";
		if (mCountry != null) {
			if (mCountry.has(fileName)) {
				try {
					final JSONArray array = mCountry.getJSONArray(fileName);
					final int length = array.length();
					// One slot per entry, in table order; if any entry lacks a label, the whole
					// method returns null instead of a partial array.
					final String[] paintTypes = new String[length];
					for (int i = 0; i < length; i++) {
						paintTypes[i] = array.getJSONObject(i).getString("label_pliku");
					}
					return paintTypes;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public String[] getBlendingTypes() {
		// Fixed list that does not depend on the country.
		return new String[] { BLENDING_TYPE_1, BLENDING_TYPE_2 };
	}
	
	/**
	 * Gives the same answer as checking whether getPaintTypes contains paintType, without building
	 * the array.
	 */
	public boolean hasPaintType(final String countryCode, final String paintType) {
		final String fileName = countryCode + ".png";
		if (mCountry != null) {
			if (mCountry.has(fileName)) {
				try {
					final JSONArray array = mCountry.getJSONArray(fileName);
					final int length = array.length();
					for (int i = 0; i < length; i++) {
						if (array.getJSONObject(i).getString("label_pliku").equals(paintType)) {
							return true;
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	// private methods
	private MaskVO[] getMask(final String fileName, final JSONArray array) {
		MaskVO[] mask;
		try {
			final int length = array.length();
			mask = new MaskVO[length];
			for (int i = 0; i < length; i++) {
				final JSONObject jsonObject = array.getJSONObject(i);
				mask[i] = new MaskVO(fileName, jsonObject.getInt("wartosc"), jsonObject.getString("nazwapliku"), jsonObject.getInt("efekt"));
			}
		}
		catch (Exception e) {
			mask = null;
		}
		return mask;
	}

}
