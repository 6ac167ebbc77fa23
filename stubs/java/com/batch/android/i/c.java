// Stand-in for the push service library's runtime manager: keeps the offers it takes and runs the
// runnables it is given.
package com.batch.android.i;

import com.batch.android.Offer;

import java.util.ArrayList;
import java.util.List;

public class c {

    private final List<Offer> mOffers = new ArrayList<>();
    private int mRunCount;

    public synchronized void a(Offer offer) {
        mOffers.add(offer);
    }

    /**
     * Runs the runnable on the calling thread.
     */
    public void a(Runnable runnable) {
        runnable.run();
        synchronized (this) {
            mRunCount++;
        }
    }

    public synchronized List<Offer> getOffers() {
        return new ArrayList<>(mOffers);
    }

    public synchronized int getRunCount() {
        return mRunCount;
    }
}
