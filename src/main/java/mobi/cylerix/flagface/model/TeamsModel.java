/*
 * Wraps team data parsed from a JSON object and grouped into locations (TeamsLocationVO), and
 * answers lookups by team id, by location index and by search text. getAllTeams flattens the teams
 * of every location into one list sorted by TeamNameComparator, and fills two parallel lowercase
 * name lists whose positions match that list. searchForTeam reads those lists, so getAllTeams must
 * run before any search. Location indexes wrap around at both ends for paging, and the id lookups
 * scan locations in order and stop at the first one that contains the id.
 */
package mobi.cylerix.flagface.model;

import java.util.ArrayList;
import java.util.Collections;

import mobi.cylerix.flagface.comparators.TeamNameComparator;
import mobi.cylerix.flagface.data.teams.TeamVO;
import mobi.cylerix.flagface.data.teams.TeamsLocationVO;
import mobi.cylerix.flagface.data.teams.TeamsVO;

import org.json.JSONObject;

public class TeamsModel {

    private TeamsVO mTeams;

    private ArrayList<TeamVO> mAllTeams;
    private ArrayList<String> mTeamNames;
    private ArrayList<String> mLocalTeamNames;

    /**
     * Count of entries in the name lists; it stays 0 until getAllTeams runs, so a search before
     * that loops zero times.
     */
    private int mTeamNamesLength;

    public TeamsModel(JSONObject teamsJSONObject) {
        mTeams = new TeamsVO(teamsJSONObject);
    }

    public TeamsVO getTeams() {
        return mTeams;
    }

    public ArrayList<TeamVO> getAllTeams() {
        // The list is built on the first call and the same instance is returned on every later
        // call.
        if (mAllTeams == null) {

            mAllTeams = new ArrayList<TeamVO>();

            int teamsLength = mTeams.length();
            for (int i = 0; i < teamsLength; i++) {
                mAllTeams.addAll(mTeams.getItem(i).getItems());
            }

            // Sorting happens before the name lists are filled so that index i in mTeamNames and
            // mLocalTeamNames refers to mAllTeams.get(i).
            Collections.sort(mAllTeams, new TeamNameComparator());

            int teamAllLength = mAllTeams.size();

            mLocalTeamNames = new ArrayList<String>(teamAllLength);
            mTeamNames = new ArrayList<String>(teamAllLength);

            mTeamNamesLength = teamAllLength;

            for (int i = 0; i < teamAllLength; i++) {

                TeamVO team = mAllTeams.get(i);

                // Names are lowercased once here, so a search only has to lowercase the query.
                mTeamNames.add(i, team.getName().toLowerCase());
                mLocalTeamNames.add(i, team.getLocalName().toLowerCase());
            }
        }
        return mAllTeams;
    }

    public ArrayList<TeamVO> searchForTeam(String query) {
        ArrayList<TeamVO> foundTeams;

        if (query == null) {
            // A null query returns the cached full list itself rather than a new list, so it is
            // null if getAllTeams has not run yet.
            foundTeams = mAllTeams;
        } else {
            // a single character only matches at the start of a name
            boolean isSearchingOnlyOnBeginningOfWord = 1 == query.length();

            String characters = query.toLowerCase();

            foundTeams = new ArrayList<TeamVO>();

            for (int i = 0; i < mTeamNamesLength; i++) {

                String name = mTeamNames.get(i);

                // With the query "b", "cuba" is skipped because its match is at index 2, while
                // "ba" finds it anywhere; an empty query has length 0, takes the substring branch
                // and matches every team because indexOf("") is 0.
                if (isSearchingOnlyOnBeginningOfWord) {
                    int index = name.indexOf(characters);
                    if (index == 0) {
                        foundTeams.add(mAllTeams.get(i));
                    }
                } else {
                    int index = name.indexOf(characters);
                    if (index > -1) {
                        foundTeams.add(mAllTeams.get(i));
                    }
                }

                // The local name is checked second and only adds a team the English-name check did
                // not already add, so results keep the sorted order with no duplicates.
                name = mLocalTeamNames.get(i);

                if (isSearchingOnlyOnBeginningOfWord) {
                    int index = name.indexOf(characters);
                    if (index == 0) {
                        TeamVO team = mAllTeams.get(i);
                        if (!foundTeams.contains(team)) {
                            foundTeams.add(team);
                        }
                    }
                } else {
                    int index = name.indexOf(characters);
                    if (index > -1) {
                        TeamVO team = mAllTeams.get(i);
                        if (!foundTeams.contains(team)) {
                            foundTeams.add(team);
                        }
                    }
                }
            }
        }
        return foundTeams;
    }

    public TeamsLocationVO getTeamsByIndex(int teamsIndex) {
        return mTeams.getItems().get(teamsIndex);
    }

    public int getPreviousTeamsIndex(int currentTeamsIndex) {
        // Wraps to the last location: with 3 locations, index 0 gives 2.
        int newTeamsIndex = currentTeamsIndex - 1;

        if (newTeamsIndex < 0) {
            newTeamsIndex = mTeams.length() - 1;
        }

        return newTeamsIndex;
    }

    public int getNextTeamsIndex(int currentTeamsIndex) {
        // Wraps to the first location: with 3 locations, index 2 gives 0.
        int newTeamsIndex = currentTeamsIndex + 1;

        if (newTeamsIndex >= mTeams.length()) {
            newTeamsIndex = 0;
        }

        return newTeamsIndex;
    }

    public int getYourTeamLocation(String teamId) {

        int teamsLength = mTeams.length();
        for (int i = 0; i < teamsLength; i++) {
            if (mTeams.getItem(i).contains(teamId)) {
                return i;
            }
        }

        // An unknown id yields 0, the same result as a team in the first location, so callers
        // cannot tell the two apart.
        return 0;
    }

    /**
     * Returns null when no location contains teamId; otherwise the first matching location
     * supplies the name.
     */
    public String getYourTeamName(String teamId) {

        String teamName = null;

        int teamsLength = mTeams.length();
        for (int i = 0; i < teamsLength; i++) {
            TeamsLocationVO team = mTeams.getItem(i);
            if (team.contains(teamId)) {
                teamName = team.getTeamName(teamId);
                break;
            }
        }

        return teamName;
    }

    /**
     * Returns null when no location contains teamId.
     */
    public String getYourTeamMessage(String teamId) {

        String teamMessage = null;

        int teamsLength = mTeams.length();
        for (int i = 0; i < teamsLength; i++) {
            TeamsLocationVO team = mTeams.getItem(i);
            if (team.contains(teamId)) {
                teamMessage = team.getTeamMessage(teamId);
                break;
            }
        }

        return teamMessage;
    }

    /**
     * Returns null for an unknown id; Settings relies on that null to reject a stored or
     * locale-derived team.
     */
    public TeamVO getTeam(String teamId) {

        TeamVO teamVO = null;

        int teamsLength = mTeams.length();
        for (int i = 0; i < teamsLength; i++) {
            TeamsLocationVO team = mTeams.getItem(i);
            if (team.contains(teamId)) {
                teamVO = team.getTeam(teamId);
                break;
            }
        }

        return teamVO;
    }
}
