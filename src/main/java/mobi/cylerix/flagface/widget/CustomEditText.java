/*
 * An EditText that passes two events to one optional listener: each change of its text, reported
 * through a TextWatcher added at construction, and the release of the back key while the input
 * method is up, reported before the keyboard handles it. All three constructors run the same
 * setup, so the watcher is there however the view is created. Until setListener is called, or
 * after it is given null, both events are dropped.
 */
package mobi.cylerix.flagface.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that reports the back key pressed while the keyboard is open, and every change of
 * its text.
 */
public class CustomEditText extends EditText {

    public interface Listener {
        void onIMEBack();

        void onChanged();
    }

    private Listener mListener;

    public CustomEditText(Context context) {
        super(context);
        initialize();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * The watcher is added once per instance, and it reads mListener on each call, so a listener
     * set later still receives every following change.
     */
    private void initialize() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged also runs for a setText from code, so onChanged is called for
                // changes made in code as well as for typing.
                if (mListener != null) {
                    mListener.onChanged();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * onKeyPreIme receives keys before the input method does, which is how a back press is seen
     * here while the keyboard is open; only the release is reported, so one press calls onIMEBack
     * once.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The key is not consumed, so the keyboard still closes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mListener != null) {
                mListener.onIMEBack();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
