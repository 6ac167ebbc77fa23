// Stand-in for the push service library's check response, as read by the handler
// com.batch.android.l.a.a.a_2: a status, a bump value (a) and an optional delay (b).
package com.batch.android.h.a;

public class a_2 {

    public enum Status {
        OK,
        RESEND,
        RECHECK,
        BUMP
    }

    private final Status mStatus;

    /**
     * The bump value.
     */
    public final int a;

    /**
     * The delay in milliseconds, or null when the response has none.
     */
    public final Long b;

    public a_2(Status status, int a, Long b) {
        mStatus = status;
        this.a = a;
        this.b = b;
    }

    public Status a() {
        return mStatus;
    }
}
