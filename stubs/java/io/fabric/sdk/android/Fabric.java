// Stand-in for the crash reporting framework's Fabric entry point: starts the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    /**
     * Starts each kit in order.
     */
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.onStart(context);
        }
    }
}
