// Stand-in for the crash reporting framework's kit base class: something Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /**
     * Called by Fabric.with when it starts this kit.
     */
    protected abstract void onStart(Context context);
}
