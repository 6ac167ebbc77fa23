/*
 * Builds a skin with two background images as wide as the screen and one styled label showing the
 * team message. initializeView looks up the views inside mLayout. createSkin then sizes the images
 * from the screen width and tints the bottom frame with the background colour. It also upper-cases
 * the message and splits it at its first space, so the first word gets the primary text colour and
 * the rest gets the secondary colour at one and a half times the size. createSkin uses the fields
 * that initializeView assigns, so initializeView must run first.
 */
package mobi.cylerix.flagface.skins;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.fragments.SkinFragment;
import mobi.cylerix.flagface.utils.FontUtils;
import mobi.cylerix.flagface.widget.AutoScaleTextView;

public class Skin_17 extends SkinFragment {

    private ImageView mBackgroundTop;

    private ImageView mBackgroundBottom;

    private AutoScaleTextView mCustomStyledLabel;

    public Skin_17() {

        mInflaterLayoutID = R.layout.skin_8;
    }

    @Override
    protected void initializeView() {

        mBackgroundTop = (ImageView) mLayout.findViewById(R.id.backgroundTop);

        mBackgroundBottom = (ImageView) mLayout.findViewById(R.id.backgroundBottom);

        mCustomStyledLabel = (AutoScaleTextView) mLayout.findViewById(R.id.labelCustomStyle);
    }

    @Override
    protected void createSkin() {

        final int backgroundColor = getBackgroundColor();

        final int primaryColor = getTextColor();

        final int secondaryColor = getTextColorSecond();

        int screenWidth = getScreenWidth();

        // The height is seven eighths of the width, so on a screen 1080 px wide the top image is
        // 1080 by 945.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth * 0.875f));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mBackgroundTop.setLayoutParams(layoutParams);

        // The bottom strip's height is 0.21875 of the width. For example, 1080 * 0.21875 = 236.25,
        // which the cast turns into 236.
        layoutParams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth * 0.21875f));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mBackgroundBottom.setLayoutParams(layoutParams);

        Drawable drawable = getContext().getResources().getDrawable(R.drawable.ramka_poszarpana_down);
        // MULTIPLY scales each pixel of the frame by the background colour, so the white areas
        // take that colour.
        drawable.setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
        mBackgroundBottom.setImageDrawable(drawable);

        String message = getTeamMessage();

        boolean isSingleWord = !message.contains(" ");

        boolean isTeamNameOnly = message.equals(mTeamName);

        int endStringPosition;
        // A message equal to the team name is kept whole even if it has spaces. All of it gets the
        // primary colour and its size does not change.
        if (isSingleWord || isTeamNameOnly) {

            isSingleWord = true;

            endStringPosition = message.length();
        } else {
            endStringPosition = message.indexOf(" ");
        }

        //add a trailing space for equal string selection if isSingleWord
        Spannable teamMessage = new SpannableString(message.toUpperCase() + " ");

        if (endStringPosition != -1) {

            //first word color
            teamMessage.setSpan(new ForegroundColorSpan(primaryColor), 0, endStringPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // For "GO POLAND", endStringPosition is 2, so "GO" spans 0 to 2 and "POLAND" spans 3 to 9.
        // That end is message.length(), which stays inside the spannable because of the trailing
        // space.
        if (!isTeamNameOnly && !isSingleWord) {

            //second word color
            teamMessage.setSpan(new ForegroundColorSpan(secondaryColor), endStringPosition + 1, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            teamMessage.setSpan(new RelativeSizeSpan(1.5f), endStringPosition + 1, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Padding is 1/64 of the width, which is 16 px at 1080.
        int padding = (int) (screenWidth * 0.015625f);

        mCustomStyledLabel.setPadding(padding, 0, padding, padding);

        mCustomStyledLabel.setTypeface(FontUtils.createDINProCondBoldTypeface(getContext()), Typeface.ITALIC);

        mCustomStyledLabel.setText(teamMessage);
    }
}
