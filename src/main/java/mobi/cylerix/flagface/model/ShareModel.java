/*
 * Supplies the ordered list of skin class names. Each call builds a new Vector of fully qualified
 * names, so a caller can change its list without affecting later calls. The order is fixed here
 * and does not follow the numbers in the class names, and EmptySkin is always last of the eighteen
 * entries.
 */
package mobi.cylerix.flagface.model;

import java.util.List;
import java.util.Vector;

import mobi.cylerix.flagface.skins.EmptySkin;
import mobi.cylerix.flagface.skins.Skin_1;
import mobi.cylerix.flagface.skins.Skin_10;
import mobi.cylerix.flagface.skins.Skin_11;
import mobi.cylerix.flagface.skins.Skin_12;
import mobi.cylerix.flagface.skins.Skin_13;
import mobi.cylerix.flagface.skins.Skin_14;
import mobi.cylerix.flagface.skins.Skin_15;
import mobi.cylerix.flagface.skins.Skin_16;
import mobi.cylerix.flagface.skins.Skin_17;
import mobi.cylerix.flagface.skins.Skin_2;
import mobi.cylerix.flagface.skins.Skin_3;
import mobi.cylerix.flagface.skins.Skin_4;
import mobi.cylerix.flagface.skins.Skin_5;
import mobi.cylerix.flagface.skins.Skin_6;
import mobi.cylerix.flagface.skins.Skin_7;
import mobi.cylerix.flagface.skins.Skin_8;
import mobi.cylerix.flagface.skins.Skin_9;

public class ShareModel {

	// init data provider
	public List<String> getDataProvider() {
		// Vector is a synchronized List, and a fresh one is built on every call.
		final List<String> dataProvider = new Vector<String>();
		// List position follows the order of these calls, so index 0 is Skin_11 and index 1 is
		// Skin_15.
		dataProvider.add(Skin_11.class.getName());
		dataProvider.add(Skin_15.class.getName());
		dataProvider.add(Skin_14.class.getName());
		dataProvider.add(Skin_16.class.getName());
		dataProvider.add(Skin_10.class.getName());
		dataProvider.add(Skin_17.class.getName());
		dataProvider.add(Skin_8.class.getName());
		dataProvider.add(Skin_13.class.getName());
		dataProvider.add(Skin_12.class.getName());
		dataProvider.add(Skin_5.class.getName());
		dataProvider.add(Skin_4.class.getName());
		dataProvider.add(Skin_1.class.getName());
		dataProvider.add(Skin_2.class.getName());
		dataProvider.add(Skin_3.class.getName());
		dataProvider.add(Skin_9.class.getName());
		dataProvider.add(Skin_7.class.getName());
		dataProvider.add(Skin_6.class.getName());
		// Eighteenth and final entry.
		dataProvider.add(EmptySkin.class.getName());
		return dataProvider;
	}

}
