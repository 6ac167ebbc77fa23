// Stand-in for the push service library's unlock dispatcher: keeps each offer handed to it and
// each code result reported to it, in order.
package com.batch.android.f;

import com.batch.android.FailReason;
import com.batch.android.Offer;

import java.util.ArrayList;
import java.util.List;

public final class e {

    private static final e INSTANCE = new e();

    private final List<Offer> mOffers = new ArrayList<>();
    private final List<CodeResult> mCodeResults = new ArrayList<>();

    private e() {
    }

    public static e j() {
        return INSTANCE;
    }

    /**
     * An offer to unlock.
     */
    public synchronized void a(Offer offer) {
        mOffers.add(offer);
    }

    /**
     * A code that succeeded, with the offer it unlocks.
     */
    public synchronized void a(String code, Offer offer) {
        mCodeResults.add(new CodeResult(code, offer, null, null));
    }

    /**
     * A code that failed, with the reason and any details.
     */
    public synchronized void a(String code, FailReason failReason, String details) {
        mCodeResults.add(new CodeResult(code, null, failReason, details));
    }

    public synchronized List<Offer> getOffers() {
        return new ArrayList<>(mOffers);
    }

    public synchronized List<CodeResult> getCodeResults() {
        return new ArrayList<>(mCodeResults);
    }

    public synchronized void reset() {
        mOffers.clear();
        mCodeResults.clear();
    }

    /**
     * One reported code result: either an offer (success) or a fail reason (failure).
     */
    public static final class CodeResult {

        private final String mCode;
        private final Offer mOffer;
        private final FailReason mFailReason;
        private final String mDetails;

        CodeResult(String code, Offer offer, FailReason failReason, String details) {
            mCode = code;
            mOffer = offer;
            mFailReason = failReason;
            mDetails = details;
        }

        public String getCode() {
            return mCode;
        }

        public Offer getOffer() {
            return mOffer;
        }

        public FailReason getFailReason() {
            return mFailReason;
        }

        public String getDetails() {
            return mDetails;
        }
    }
}
