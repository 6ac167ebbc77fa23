// Stand-in for the crash reporting framework's Fabric entry point: starts the kits it is given and
// keeps them with the context.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Fabric {

    private static Fabric sInstance;

    private final Context mContext;
    private final List<Kit> mKits;

    private Fabric(Context context, List<Kit> kits) {
        mContext = context;
        mKits = Collections.unmodifiableList(kits);
    }

    /**
     * Starts each kit in order. The returned instance becomes the current one.
     */
    public static Fabric with(Context context, Kit... kits) {
        Fabric fabric = new Fabric(context, new ArrayList<>(Arrays.asList(kits)));
        synchronized (Fabric.class) {
            sInstance = fabric;
        }
        for (Kit kit : fabric.mKits) {
            kit.onStart(context);
        }
        return fabric;
    }

    /**
     * The instance the last call to with returned, or null before any.
     */
    public static synchronized Fabric getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public List<Kit> getKits() {
        return mKits;
    }
}
