/*
 * Orders teams alphabetically by their localized name. It uses one locale-aware collator that
 * every comparator instance shares.
 */
package mobi.cylerix.flagface.comparators;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import mobi.cylerix.flagface.data.teams.TeamVO;

public class TeamNameComparator implements Comparator<TeamVO> {

	private static Collator sCollator;

	static {
		sCollator = Collator.getInstance(Locale.getDefault());
		// Secondary strength makes letter case not matter, while accents still do.
		sCollator.setStrength(Collator.SECONDARY);
	}

	@Override
	public int compare(TeamVO objectLHS, TeamVO objectRHS) {
		return sCollator.compare(objectLHS.getLocalName(), objectRHS.getLocalName());
	}

}
