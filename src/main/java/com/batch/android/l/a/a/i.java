/*
 * Routes the parts of a response o to their handlers. Offers in res.i go to the runtime manager,
 * and offers in res.h and res.f go to e.j(). When res.b() holds, the status in res.b picks a
 * success call, a failure report or a posted task. Reported errors are forwarded only when a code
 * try is given.
 */
package com.batch.android.l.a.a;

import com.batch.android.FailReason;
import com.batch.android.Offer;
import com.batch.android.f.e;
import com.batch.android.i.c;
import com.batch.android.l.a.n;
import com.batch.android.l.a.o;

public final class i implements n {

    c runtimeManager;

    public i(c runtimeManager) {
        // A null manager is rejected at construction, so later calls on runtimeManager need no
        // null checks.
        if (runtimeManager == null) {
            throw new NullPointerException("runtimeManager==null");
        }
        this.runtimeManager = runtimeManager;
    }

    @Override
    public void a(o res) {

        // The isEmpty checks assume res.i and res.h are non-null; they skip an empty loop but do
        // not guard against null.
        if (!res.i.isEmpty()) {
            for (Offer offer: res.i) {
                runtimeManager.a(offer);
            }
        }

        if (!res.h.isEmpty()) {
            for (Offer offer: res.h) {
                e.j().a(offer);
            }
        }

        if (res.a()) {
            runtimeManager.a(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        for (Offer offer : res.f) {
            e.j().a(offer);
        }

        if (res.b()) {
            // SUCCESS passes res.a and res.e. CONDITIONAL posts a task only when res.c() is true.
            // Every other case becomes a failure: INVALID maps to INVALID_CODE, and anything else,
            // including CONDITIONAL with res.c() false, maps to UNEXPECTED_ERROR.
            if (res.b == com.batch.android.d.c.SUCCESS) {
                e.j().a(res.a, res.e);
            } else if (res.b == com.batch.android.d.c.CONDITIONAL && res.c()) {
                runtimeManager.a(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } else {
                e.j().a(
                    res.a,
                    (res.b == com.batch.android.d.c.INVALID) ? FailReason.INVALID_CODE : FailReason.UNEXPECTED_ERROR,
                    res.c);
            }
        }
    }

    /**
     * Handle a reported error
     *
     * @param failReason Error
     * @param codeTry Code redeem try, reported only when not null
     */
    @Override
    public void a(FailReason failReason, String codeTry) {
        // A null codeTry means the failure is dropped and nothing is reported.
        if (codeTry != null) {
            e.j().a(codeTry, failReason, null);
        }
    }

}
