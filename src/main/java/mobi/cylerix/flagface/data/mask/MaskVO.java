/*
 * Describes one mask: the team it belongs to, an image file name, an effect code and a 0–255
 * strength value. It also offers checks of whether the file name contains particular substrings.
 */
package mobi.cylerix.flagface.data.mask;

public class MaskVO {

	private int mValue;
	private String mFile;
	private int mEffect;
	private String mTeam;

	public int getValue() {
		return mValue;
	}

	public String getFile() {
		return mFile;
	}

	public int getEffect() {
		return mEffect;
	}

	public String getTeam() {
		return mTeam;
	}

	/**
	 * For example, value 50 gives (int)(2.55f * 50) = 127 and 100 gives 255, while effect 1
	 * ignores the argument and stores 204.
	 */
	public MaskVO(String team, int value, String file, int effect) {
		// effect 1 always uses a fixed value
		if(effect == 1) {
			value = 80;
		}
		mTeam = team;
		mFile = file;
		mEffect = effect;
		// scale percentage to 0-255
		mValue = (int) (2.55f * value);
	}

	@Override
	public String toString() {
		return "MaskVO [ team: " + mTeam + ", value: " + mValue + ", file: " + mFile + ", effect: " + mEffect + " ]";
	}

	public boolean isRedColor() {
		// Each colour check returns false for a null file name and otherwise looks for its
		// substring anywhere in the name, so more than one check can be true for the same file.
		if(mFile == null) {
			return false;
		}
		return mFile.contains("czerwony");
	}

	public boolean isBlueColor() {
		if(mFile == null) {
			return false;
		}
		return mFile.contains("niebieski");
	}

	public boolean isWhiteColor() {
		if(mFile == null) {
			return false;
		}
		return mFile.contains("bialy");
	}

	public boolean isGreenColor() {
		if(mFile == null) {
			return false;
		}
		return mFile.contains("zielony");
	}

	public boolean isYellowColor() {
		if(mFile == null) {
			return false;
		}
		return mFile.contains("zolty");
	}

	public boolean isOrangeColor() {
		if(mFile == null) {
			return false;
		}
		return mFile.contains("pomaranczowy");
	}

	public boolean isBlackColor() {
		if(mFile == null) {
			return false;
		}
		return mFile.contains("czarny");
	}

	public boolean isLightBlueColor() {
		if(mFile == null) {
			return false;
		}
		return mFile.contains("blekitny");
	}
}
