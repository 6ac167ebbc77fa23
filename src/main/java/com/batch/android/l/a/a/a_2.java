package com.batch.android.l.a.a;

import com.batch.android.FailReason;
import com.batch.android.f.f;

public class a_2 implements com.batch.android.l.a.a_2 {
    private static final long DEFAULT_RECHECK_DELAY = 15000;

    @Override
    public void a(com.batch.android.h.a.a_2 response) {
        boolean successful = false;
        // Only OK, RESEND and RECHECK always count as handled; BUMP counts only with a positive
        // value. Anything else falls through to the default recheck below.
        switch (response.a()) {
            case OK:
                successful = true;
                break;
            case RESEND:
                Long resendDelay = response.b;
                // A missing or negative resend delay becomes 0.
                if (resendDelay == null || resendDelay < 0) {
                    resendDelay = 0l;
                }
                f.a().a(resendDelay);
                successful = true;
                break;
            case RECHECK:
                Long recheckDelay = response.b;
                // A missing recheck delay defaults to DEFAULT_RECHECK_DELAY, and a negative one is
                // clamped to 0 below.
                if (recheckDelay == null) {
                    recheckDelay = DEFAULT_RECHECK_DELAY;
                }
                if (recheckDelay < 0) {
                    recheckDelay = 0l;
                }
                f.a().b(recheckDelay);
                successful = true;
                break;
            case BUMP:
                if (response.a > 0) {
                    f.a().c(response.a);
                    successful = true;
                }
                break;
        }

        if (!successful) {
            f.a().b(DEFAULT_RECHECK_DELAY);
        }
    }

    @Override
    public void a(FailReason failReason) {
        f.a().b(DEFAULT_RECHECK_DELAY);
    }
}
