// Stand-in for the push service library's code/offer response listener, implemented by
// com.batch.android.l.a.a.i.
package com.batch.android.l.a;

import com.batch.android.FailReason;

public interface n {

    void a(o res);

    void a(FailReason failReason, String codeTry);
}
