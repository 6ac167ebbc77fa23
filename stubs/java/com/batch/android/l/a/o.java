// Stand-in for the push service library's code/offer response, as read by the handler
// com.batch.android.l.a.a.i: the fields it reads, and three conditions a(), b() and c() that hold
// when set with setA, setB and setC.
package com.batch.android.l.a;

import com.batch.android.Offer;

import java.util.ArrayList;
import java.util.List;

public class o {

    /**
     * The code tried.
     */
    public String a;

    /**
     * The code's status.
     */
    public com.batch.android.d.c b;

    /**
     * Details reported with a failed code.
     */
    public String c;

    /**
     * The offer a successful code unlocks.
     */
    public Offer e;

    public final List<Offer> f = new ArrayList<>();
    public final List<Offer> h = new ArrayList<>();
    public final List<Offer> i = new ArrayList<>();

    private boolean mA;
    private boolean mB;
    private boolean mC;

    public boolean a() {
        return mA;
    }

    public boolean b() {
        return mB;
    }

    public boolean c() {
        return mC;
    }

    public void setA(boolean holds) {
        mA = holds;
    }

    public void setB(boolean holds) {
        mB = holds;
    }

    public void setC(boolean holds) {
        mC = holds;
    }
}
