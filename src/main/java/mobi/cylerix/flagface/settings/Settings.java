/*
 * Static app preferences kept in one private SharedPreferences file and mirrored in static fields,
 * so reads are served from memory. initializeWithContext must be called once before anything else:
 * it loads stored values, picks or normalizes the user's team, and creates a random UUID on first
 * run. Team selection needs the country code model and the teams model from ModelFacade to be
 * ready, because any team id the teams model cannot resolve falls back to DEFAULT_TEAM. Setters
 * update the field at once and write to disk in the background where the platform allows.
 */
package mobi.cylerix.flagface.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.File;
import java.util.UUID;

import mobi.cylerix.flagface.data.teams.TeamVO;
import mobi.cylerix.flagface.model.ModelFacade;
import mobi.cylerix.flagface.model.TeamsModel;

public class Settings {

    private static final String KEY_UUID = "uuid";

    private static final String KEY_YOUR_TEAM = "your_team";

    private static final String KEY_FILE_LAST_USED = "file_last_used";

    private static final String KEY_INBOX_LAST_MODIFIED = "inbox_last_modified";

    private static final String INBOX_GOOGLE_PLAY_URL = "https://inbox.example/psh/htmls/psh_inbox_android.html";

    /**
     * Every preference read or write goes through this context, so preferences cannot be used
     * until initializeWithContext sets it.
     */
    private static Context mContext;

    public static final String DEFAULT_TEAM = "team_bra";

    private static final String NAME = "mobi.cylerix.flagface.settings.Settings";

    private static String mUUID, mYourTeam, mFileLastUsed, mInboxLastModified;

    /**
     * Evaluated once, when the class loads.
     */
    private static final boolean HAS_API_9 = Build.VERSION.SDK_INT >= Build.VERSION_CODES
            .GINGERBREAD;

    public static void initializeWithContext(Context context) {
        mContext = context;
        initialize();
    }

    private static int getSharedPreferencesMode() {
        return Context.MODE_PRIVATE;
    }

    private static SharedPreferences getSharedPreferences() {
        // All keys live in the single file named NAME, private to the app.
        return mContext.getSharedPreferences(NAME, getSharedPreferencesMode());
    }

    public static SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferences().edit();
    }

    /**
     * From API 9 on, apply updates the in-memory preferences at once and writes the file later; on
     * older versions commit writes before returning.
     */
    @SuppressLint("NewApi")
    private static void saveAsync(SharedPreferences.Editor editor) {
        if (HAS_API_9) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    private static void saveSync(SharedPreferences.Editor editor) {
        editor.commit();
    }

    private static void initialize() {

        SharedPreferences sharedPreferences = getSharedPreferences();

        mYourTeam = sharedPreferences.getString(Settings.KEY_YOUR_TEAM, null);
        mFileLastUsed = sharedPreferences.getString(Settings.KEY_FILE_LAST_USED, null);
        mInboxLastModified = sharedPreferences.getString(Settings.KEY_INBOX_LAST_MODIFIED, null);

        // With no stored team, a default is built from the device locale: its three-letter ISO
        // country code is mapped to a FIFA code and prefixed with "team_".
        if (mYourTeam == null) {

            String countryCode = null;

            try {
                countryCode = mContext.getResources().getConfiguration().locale.getISO3Country()
                        .toLowerCase();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (countryCode != null) {
                countryCode = ModelFacade.getCountryCodeModel().toFIFA(countryCode).toLowerCase();
            }

            // Covers a locale lookup that threw, which falls back to "bra".
            if (countryCode == null) {
                countryCode = "bra";
            }
            mYourTeam = "team_" + countryCode;
        } else {
            // A stored id is normalized again: for "team_bra", indexOf("_") is 4, so the code is
            // "bra", which goes through toFIFA before "team_" is put back in front.
            String countryCode = mYourTeam.substring(mYourTeam.indexOf("_") + 1, mYourTeam
                    .length());
            countryCode = ModelFacade.getCountryCodeModel().toFIFA(countryCode).toLowerCase();
            mYourTeam = "team_" + countryCode;
        }

        // Any id the teams model cannot resolve is replaced by DEFAULT_TEAM; this corrected value
        // stays only in memory until setYourTeam stores a team.
        TeamsModel teamsModel = ModelFacade.getTeamsModel();
        TeamVO yourTeam = teamsModel.getTeam(mYourTeam);

        if (yourTeam == null) {
            mYourTeam = Settings.DEFAULT_TEAM;
        }

        mUUID = sharedPreferences.getString(Settings.KEY_UUID, null);

        // The UUID is created once and persisted, so it stays the same across launches as long as
        // the app's data is kept.
        if (mUUID == null) {

            mUUID = UUID.randomUUID().toString();

            saveUUID();
        }
    }

    private static void saveUUID() {

        SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferencesEditor();

        sharedPreferencesEditor.putString(Settings.KEY_UUID, mUUID);

        saveAsync(sharedPreferencesEditor);
    }

    public static String getUUID() {
        return mUUID;
    }

    public static void setYourTeam(String yourTeam) {
        mYourTeam = yourTeam;

        SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferencesEditor();

        sharedPreferencesEditor.putString(Settings.KEY_YOUR_TEAM, mYourTeam);

        saveAsync(sharedPreferencesEditor);
    }

    public static String getYourTeam() {
        // Falls back to DEFAULT_TEAM when called before initialization.
        return mYourTeam == null ? Settings.DEFAULT_TEAM : mYourTeam;
    }

    public static void setInboxLastModified(String inboxLastModified) {
        mInboxLastModified = inboxLastModified;

        SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferencesEditor();

        sharedPreferencesEditor.putString(Settings.KEY_INBOX_LAST_MODIFIED, mInboxLastModified);

        saveAsync(sharedPreferencesEditor);
    }

    public static String getInboxLastModified() {
        return mInboxLastModified;
    }

    public static void setFileLastUsed(File fileLastUsed) {
        mFileLastUsed = fileLastUsed.getAbsolutePath();

        SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferencesEditor();

        sharedPreferencesEditor.putString(Settings.KEY_FILE_LAST_USED, mFileLastUsed);

        saveAsync(sharedPreferencesEditor);
    }

    /**
     * Returns null when no path was saved or when no file exists any more at the saved absolute
     * path.
     */
    public static File getFileLastUsed() {

        File fileLastUsed = null;

        if (mFileLastUsed != null) {
            File file = new File(mFileLastUsed);

            if (file.exists()) {
                fileLastUsed = file;
            }
        }

        return fileLastUsed;
    }

    /**
     * The system property "flagface.inbox.url" points the app at another inbox server.
     */
    public static String getInboxUrl() {
        return System.getProperty("flagface.inbox.url", INBOX_GOOGLE_PLAY_URL);
    }
}
