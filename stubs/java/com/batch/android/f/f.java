// Stand-in for the push service library's scheduler: keeps each resend delay, recheck delay and
// bump it is asked for, in order.
package com.batch.android.f;

import java.util.ArrayList;
import java.util.List;

public final class f {

    private static final f INSTANCE = new f();

    private final List<Long> mResendDelays = new ArrayList<>();
    private final List<Long> mRecheckDelays = new ArrayList<>();
    private final List<Integer> mBumps = new ArrayList<>();

    private f() {
    }

    public static f a() {
        return INSTANCE;
    }

    /**
     * Schedules a resend after the given delay in milliseconds.
     */
    public synchronized void a(long resendDelay) {
        mResendDelays.add(resendDelay);
    }

    /**
     * Schedules a recheck after the given delay in milliseconds.
     */
    public synchronized void b(long recheckDelay) {
        mRecheckDelays.add(recheckDelay);
    }

    /**
     * Records the bump it is asked for.
     */
    public synchronized void c(int bump) {
        mBumps.add(bump);
    }

    public synchronized List<Long> getResendDelays() {
        return new ArrayList<>(mResendDelays);
    }

    public synchronized List<Long> getRecheckDelays() {
        return new ArrayList<>(mRecheckDelays);
    }

    public synchronized List<Integer> getBumps() {
        return new ArrayList<>(mBumps);
    }

    public synchronized void reset() {
        mResendDelays.clear();
        mRecheckDelays.clear();
        mBumps.clear();
    }
}
