/*
 * Static wrapper around LocalBroadcastManager. Nothing happens until
 * initializeWithApplicationContext has received a non-null context, and release puts the class
 * back into that inactive state. While it is inactive, each send, register and unregister method
 * checks mIsInitialized and does nothing, and the two boolean send methods return false.
 */
package mobi.cylerix.flagface.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

import mobi.cylerix.flagface.events.Event;

public final class BroadcastManager {

    private static WeakReference<Context> mContext = null;
    private static LocalBroadcastManager mBroadcaster = null;
    private static boolean mIsInitialized = false;

    private BroadcastManager() { }

    public static final void initializeWithApplicationContext(Context context) {
        // The first non-null context is used; later calls are ignored until release resets the
        // flag.
        if (!mIsInitialized && context != null) {
            mIsInitialized = true;
            // The context is held weakly so the static field does not keep it alive, and it is
            // read back at once to get the LocalBroadcastManager instance.
            mContext = new WeakReference<>(context);
            mBroadcaster = LocalBroadcastManager.getInstance(getContext());
        }
    }

    private static final Context getContext() {
        return mContext != null ? mContext.get() : null;
    }

    public static final void release() {
        // The flag is cleared first so that later sends return false instead of reaching the
        // nulled mBroadcaster.
        mIsInitialized = false;
        if (mContext != null) {
            mContext.clear();
            mContext = null;
        }
        if (mBroadcaster != null) {
            mBroadcaster = null;
        }
    }

    public static final boolean sendBroadcast(Intent intent) {
        return mIsInitialized ? mBroadcaster.sendBroadcast(intent) : false;
    }

    public static final boolean sendBroadcast(Event event) {
        // The Event is turned into an Intent with getIntent before it is sent.
        return mIsInitialized ? mBroadcaster.sendBroadcast(event.getIntent()) : false;
    }

    public static final void sendBroadcastSync(Intent intent) {
        if (mIsInitialized) {
            mBroadcaster.sendBroadcastSync(intent);
        }
    }

    public static final void unregisterReceiver(BroadcastReceiver receiver) {
        if (mIsInitialized) {
            mBroadcaster.unregisterReceiver(receiver);
        }
    }

    public static final void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (mIsInitialized) {
            mBroadcaster.registerReceiver(receiver, filter);
        }
    }
}
