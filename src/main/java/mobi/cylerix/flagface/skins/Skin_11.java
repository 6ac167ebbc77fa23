/*
 * Tints the polaroid frame with the background colour, writes the team message in italic DIN Pro
 * Black over it and places a circular team flag. Every position and size is a fraction of the
 * screen width. initializeView finds the frame, flag and label in mLayout; createSkin, which must
 * run after it, styles them, and it sets the flag image only when a team code exists.
 */
package mobi.cylerix.flagface.skins;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.fragments.SkinFragment;
import mobi.cylerix.flagface.utils.FontUtils;
import mobi.cylerix.flagface.widget.CircleButton;

public class Skin_11 extends SkinFragment {

    private ImageView mPolaroidBackground;

    private CircleButton mTeamFlag;

    private TextView mLabelCountry;

    public Skin_11() {
        mInflaterLayoutID = R.layout.skin_2;
    }

    @Override
    protected void initializeView() {
        mPolaroidBackground = (ImageView) mLayout.findViewById(R.id.backgroundPolaroidFrame);
        mTeamFlag = (CircleButton) mLayout.findViewById(R.id.buttonCircleFlag);
        mLabelCountry = (TextView) mLayout.findViewById(R.id.labelMessage);
    }

    @Override
    protected void createSkin() {

        int backgroundColor = getBackgroundColor();
        int textColor = getTextColor();
        int screenWidth = getScreenWidth();

        float width = screenWidth;

        // The label keeps its natural width but is 0.195 of the screen width tall, e.g. (int)
        // 124.8 = 124 px for 640, and sits on the parent's bottom edge.
        RelativeLayout.LayoutParams polaroidLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, (int) (width * 0.195f));
        polaroidLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        Drawable drawable = getContext().getResources().getDrawable(R.drawable.background_polaroid);
        drawable.setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
        mPolaroidBackground.setImageDrawable(drawable);

        mLabelCountry.setLayoutParams(polaroidLayout);
        mLabelCountry.setTypeface(FontUtils.createFFDINProBlackTypeface(getContext()), Typeface.ITALIC);
        // On a 640 px screen the label may grow to 500 px and starts at x = 130, so it ends by x =
        // 630, inside the screen.
        mLabelCountry.setMaxWidth((int) (width * 0.78125f));
        mLabelCountry.setTextColor(textColor);
        mLabelCountry.setX(width * 0.203125f);
        mLabelCountry.setText(getTeamMessage().toUpperCase() + " ");

        mTeamFlag.setStroke(3);
        if (mTeamCode != null) {
            // The team code is used as the name of a drawable in the app's own package;
            // getIdentifier returns 0 when no drawable has that name.
            mTeamFlag.setImageResource(getResources().getIdentifier(
                    mTeamCode, "drawable", getActivity().getPackageName()));
        }

        // On a 640 px screen the flag sits at x = 26, y = 540.
        mTeamFlag.setX(width * 0.040625f);
        mTeamFlag.setY(width * 0.84375f);
    }
}
