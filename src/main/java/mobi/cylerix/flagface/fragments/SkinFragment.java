/*
 * Serves as the base for skin pages that draw team names, codes, flags, colors and scores over a
 * layout that a subclass picks by setting mInflaterLayoutID. The owner calls the setters before
 * the view exists. onViewCreated restores saved fields, then calls initializeView and createSkin
 * in that order. When no layout id is set, no view is made and neither hook runs. Helpers give
 * subclasses ISO-style codes, formatted dates and text with an inline flag image.
 */
package mobi.cylerix.flagface.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Abstract class for skin with common methods for all skins.
 */
public abstract class SkinFragment extends Fragment {

    /**
     * These fields are static, so a score set through any skin is seen by every SkinFragment
     * instance. They are not saved to the bundle.
     */
    protected static int mTeamLeftScore = 0;
    protected static int mTeamRightScore = 0;

    protected String mTeamName = "";
    protected String mTeamMessage = "";
    protected String mTeamCode = null;
    protected String mTeamCodeISO = "";

    protected String mOpponentTeamName = null;
    protected String mOpponentTeamCode = null;
    protected String mOpponentTeamCodeISO = null;

    /**
     * -1 means no layout. onCreateView then returns null, and onViewCreated skips the skin hooks.
     */
    protected int mInflaterLayoutID = -1;

    protected View mLayout;

    protected int mScreenWidth;
    protected int mScreenHeight;

    protected int mBackgroundColor;
    protected int mTextColor;
    protected int mTextColorSecond;

    /**
     * Saves every instance field except mLayout. The static scores are not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("mTeamName", mTeamName);
        outState.putString("mTeamMessage", mTeamMessage);
        outState.putString("mTeamCode", mTeamCode);
        outState.putString("mTeamCodeISO", mTeamCodeISO);

        outState.putString("mOpponentTeamName", mOpponentTeamName);
        outState.putString("mOpponentTeamCode", mOpponentTeamCode);
        outState.putString("mOpponentTeamCodeISO", mOpponentTeamCodeISO);

        outState.putInt("mInflaterLayoutID", mInflaterLayoutID);
        outState.putInt("mBackgroundColor", mBackgroundColor);
        outState.putInt("mTextColor", mTextColor);
        outState.putInt("mTextColorSecond", mTextColorSecond);
        outState.putInt("mScreenWidth", mScreenWidth);
        outState.putInt("mScreenHeight", mScreenHeight);

        super.onSaveInstanceState(outState);
    }

    public void setTeamLeftScore(int teamLeftScore) {
        mTeamLeftScore = teamLeftScore;
    }

    public void setTeamRightScore(int teamRightScore) {
        mTeamRightScore = teamRightScore;
    }

    protected int getScreenWidth() {
        return mScreenWidth;
    }

    protected int getScreenHeight() {
        return mScreenHeight;
    }


    public void setBackgroundColor(@ColorInt int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public void setTextColor(@ColorInt int textColor) {
        mTextColor = textColor;
    }

    public void setTextColorSecond(@ColorInt int textColorSecond) { mTextColorSecond = textColorSecond; }

    /**
     * Keeps the last three characters, upper-cased, so "xyzdef" gives "DEF". A null code, or one
     * shorter than three characters, throws.
     */
    public void setTeamCode(final String code) {
        mTeamCode = code;

        int length = mTeamCode.length();
        mTeamCodeISO = mTeamCode.substring(length - 3, length).toUpperCase();
    }

    public void setTeamName(final String teamName) {
        mTeamName = teamName;
    }

    public void setTeamMessage(final String teamMessage) {
        mTeamMessage = teamMessage;
    }

    /**
     * Uses the same last-three-characters rule as setTeamCode, with the same failure on null or
     * short codes.
     */
    public void setOpponentTeamCode(final String opponentTeamCode) {
        mOpponentTeamCode = opponentTeamCode;

        int length = mOpponentTeamCode.length();
        mOpponentTeamCodeISO = mOpponentTeamCode.substring(length - 3, length).toUpperCase();
    }

    public void setOpponentTeamName(final String opponentTeamName) {
        mOpponentTeamName = opponentTeamName;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Screen size is measured on attach; onViewCreated does not restore it.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
    }

    /**
     * The layout id must be set before the view is created. A subclass that leaves it at -1 gets
     * no view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (mInflaterLayoutID == -1) {
            return null;
        } else {
            mLayout = inflater.inflate(mInflaterLayoutID, container, false);
            return mLayout;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fields are restored before the hooks below run, so after recreation initializeView and
        // createSkin see the saved values, not the defaults.
        if (savedInstanceState != null) {
            mTeamName = savedInstanceState.getString("mTeamName");
            mTeamMessage = savedInstanceState.getString("mTeamMessage");
            mTeamCode = savedInstanceState.getString("mTeamCode");
            mTeamCodeISO = savedInstanceState.getString("mTeamCodeISO");
            mOpponentTeamName = savedInstanceState.getString("mOpponentTeamName");
            mOpponentTeamCode = savedInstanceState.getString("mOpponentTeamCode");
            mOpponentTeamCodeISO = savedInstanceState.getString("mOpponentTeamCodeISO");
            mInflaterLayoutID = savedInstanceState.getInt("mInflaterLayoutID");
            mBackgroundColor = savedInstanceState.getInt("mBackgroundColor");
            mTextColor = savedInstanceState.getInt("mTextColor");
            mTextColorSecond = savedInstanceState.getInt("mTextColorSecond");
        }

        // initializeView runs before createSkin, so createSkin can use whatever initializeView
        // prepared. The view is then given a hardware layer.
        if (mInflaterLayoutID != -1) {
            initializeView();
            createSkin();
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            setRetainInstance(false);
        }
    }

    protected String getTeamMessage() {
        return mTeamMessage;
    }

    protected @ColorInt int getTextColor() {
        return mTextColor;
    }

    protected @ColorInt int getTextColorSecond() {
        return mTextColorSecond;
    }

    protected @ColorInt int getBackgroundColor() {
        return mBackgroundColor;
    }

    protected String getTeamCodeISO() {
        return mTeamCodeISO;
    }

    protected String getOpponentTeamCodeISO() {
        return mOpponentTeamCodeISO;
    }

    public enum FormattedDate {
        SHORT_TIME_FORMAT, MEDIUM_DATE_FORMAT
    }

    /**
     * Formats the current time with the locale from the resource configuration: a short time for
     * SHORT_TIME_FORMAT, a medium date for MEDIUM_DATE_FORMAT. Any other value returns "".
     */
    protected String getFormattedDate(FormattedDate dateFormat) {
        String dateFormatted = "";
        Date date = new Date();
        Locale locale = getResources().getConfiguration().locale;

        switch (dateFormat) {
            case SHORT_TIME_FORMAT:
                dateFormatted = DateFormat.getTimeInstance(DateFormat.SHORT, locale).format(date);
                break;
            case MEDIUM_DATE_FORMAT:
                dateFormatted = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(date);
                break;
            default:
                break;
        }

        return dateFormatted;
    }

    /**
     * The first hook, called from onViewCreated only when a layout id is set.
     */
    protected abstract void initializeView();

    /**
     * Called right after initializeView, under the same condition.
     */
    protected abstract void createSkin();

    /**
     * Create Spannable string from the team code text, replacing the character at index 2 with the drawable.
     *
     * @param teamCode Team code.
     * @param drawable Flag drawable.
     * @param size     Height of the drawable; its width is 95% of it.
     * @return Text with the drawable span.
     */
    protected SpannableString getTextWithDrawable(String teamCode, Drawable drawable, int size) {

        // The span covers index 2 only, so teamCode must have at least three characters. With size
        // 40, the drawable is 38 by 40. A null drawable returns the plain text.
        SpannableString content = new SpannableString(teamCode);

        if (drawable != null) {
            drawable.setBounds(0, 0, (int) (size * 0.95f), size);
            content.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 2, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return content;
    }
}
