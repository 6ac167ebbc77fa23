/*
 * Selects the skin_empty layout for inflation and overrides both view hooks with empty bodies, so
 * no view is looked up or styled.
 */
package mobi.cylerix.flagface.skins;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.fragments.SkinFragment;

public class EmptySkin extends SkinFragment {

    public EmptySkin() {
        mInflaterLayoutID = R.layout.skin_empty;
    }

    @Override
    protected void initializeView() {

    }

    @Override
    protected void createSkin() {

    }
}
