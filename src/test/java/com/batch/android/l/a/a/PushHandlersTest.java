/*
 * Unit tests that feed responses and failures into two handlers, mCheckHandler and mCodeHandler,
 * then read back what reached f.a(), e.j() and mRuntimeManager. setUp resets f.a() and e.j()
 * before each test, so each test's asserts see only the calls it made. check and code build inputs
 * with fixed fields, so each test states only the status, bump, delay or condition it varies.
 */
package com.batch.android.l.a.a;

import com.batch.android.FailReason;
import com.batch.android.Offer;
import com.batch.android.d.c;
import com.batch.android.f.e;
import com.batch.android.f.f;
import com.batch.android.l.a.o;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.batch.android.h.a.a_2.Status.BUMP;
import static com.batch.android.h.a.a_2.Status.OK;
import static com.batch.android.h.a.a_2.Status.RECHECK;
import static com.batch.android.h.a.a_2.Status.RESEND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PushHandlersTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own runtime manager, and
     * mCodeHandler is built on that manager so its offers and run count can be read back.
     */
    private final com.batch.android.i.c mRuntimeManager = new com.batch.android.i.c();
    private final i mCodeHandler = new i(mRuntimeManager);
    private final a_2 mCheckHandler = new a_2();

    @Before
    public void setUp() {
        f.a().reset();
        e.j().reset();
    }

    /**
     * A null delay passes no delay at all; the recheck asserts below show what that gives.
     */
    private static com.batch.android.h.a.a_2 check(com.batch.android.h.a.a_2.Status status, int bump, Long delay) {
        return new com.batch.android.h.a.a_2(status, bump, delay);
    }

    /**
     * The code text is "CODE-" followed by the status name, e.g. "CODE-SUCCESS", which the result
     * asserts match; conditionHolds goes to setC, and the two CONDITIONAL calls in the tests
     * differ only in it.
     */
    private static o code(c status, boolean conditionHolds) {
        o res = new o();
        res.a = "CODE-" + status;
        res.b = status;
        res.c = "details";
        res.e = new Offer();
        res.setB(true);
        res.setC(conditionHolds);
        return res;
    }

    @Test
    public void checkResponseSchedulesWhatItsStatusSays() {
        // Traced against the asserts: OK records nothing; RESEND with -5 records 0 and with 3000
        // records 3000, so a negative delay becomes 0; RECHECK with no delay records 15000 and
        // with -5 records 0; BUMP with 2 records one bump of 2.
        mCheckHandler.a(check(OK, 0, null));
        mCheckHandler.a(check(RESEND, 0, -5L));
        mCheckHandler.a(check(RESEND, 0, 3000L));
        mCheckHandler.a(check(RECHECK, 0, null));
        mCheckHandler.a(check(RECHECK, 0, -5L));
        mCheckHandler.a(check(BUMP, 2, null));
        // A zero bump is not handled and falls through to the default recheck.
        mCheckHandler.a(check(BUMP, 0, null));
        assertEquals(Arrays.asList(0L, 3000L), f.a().getResendDelays());
        // The third 15000 comes from the zero bump, so the list holds three rechecks from three
        // calls.
        assertEquals(Arrays.asList(15000L, 0L, 15000L), f.a().getRecheckDelays());
        assertEquals(Collections.singletonList(2), f.a().getBumps());
    }

    @Test
    public void checkFailureSchedulesTheDefaultRecheck() {
        // A failed check records the same 15000 default that a RECHECK without a delay gives.
        mCheckHandler.a(FailReason.UNEXPECTED_ERROR);
        assertEquals(Collections.singletonList(15000L), f.a().getRecheckDelays());
    }

    @Test
    public void codeResponseHandsTheOffersOn() {
        // Offers in i, h and f go different ways: only the one in i reaches mRuntimeManager, while
        // those in h and f reach e.j() in that order; the manager runs once and no code result is
        // reported.
        o res = new o();
        Offer kept = new Offer(), unlocked = new Offer(), redeemed = new Offer();
        res.i.add(kept);
        res.h.add(unlocked);
        res.f.add(redeemed);
        res.setA(true);
        mCodeHandler.a(res);
        assertEquals(Collections.singletonList(kept), mRuntimeManager.getOffers());
        assertEquals(Arrays.asList(unlocked, redeemed), e.j().getOffers());
        assertEquals(1, mRuntimeManager.getRunCount());
        assertTrue(e.j().getCodeResults().isEmpty());
    }

    @Test
    public void codeResultsAreReportedWithTheirReason() {
        o success = code(c.SUCCESS, false);
        mCodeHandler.a(success);
        mCodeHandler.a(code(c.INVALID, false));
        // CONDITIONAL with its condition runs a step on the runtime manager and reports nothing.
        mCodeHandler.a(code(c.CONDITIONAL, true));
        assertEquals(1, mRuntimeManager.getRunCount());
        mCodeHandler.a(code(c.CONDITIONAL, false));

        // Three results for four calls: SUCCESS with its own offer and no reason, INVALID as
        // INVALID_CODE with its details, and the CONDITIONAL whose condition does not hold as
        // UNEXPECTED_ERROR.
        List<e.CodeResult> results = e.j().getCodeResults();
        assertEquals(3, results.size());
        assertEquals("CODE-SUCCESS", results.get(0).getCode());
        assertSame(success.e, results.get(0).getOffer());
        assertEquals(null, results.get(0).getFailReason());
        assertEquals("CODE-INVALID", results.get(1).getCode());
        assertEquals(FailReason.INVALID_CODE, results.get(1).getFailReason());
        assertEquals("details", results.get(1).getDetails());
        assertEquals("CODE-CONDITIONAL", results.get(2).getCode());
        assertEquals(FailReason.UNEXPECTED_ERROR, results.get(2).getFailReason());
    }

    @Test
    public void codeErrorIsReportedOnlyWithItsCode() {
        // An error without a code reports nothing; with a code, exactly one result carries that
        // code and the given reason.
        mCodeHandler.a(FailReason.UNEXPECTED_ERROR, null);
        mCodeHandler.a(FailReason.INVALID_CODE, "CODE");
        List<e.CodeResult> results = e.j().getCodeResults();
        assertEquals(1, results.size());
        assertEquals("CODE", results.get(0).getCode());
        assertEquals(FailReason.INVALID_CODE, results.get(0).getFailReason());
    }
}
