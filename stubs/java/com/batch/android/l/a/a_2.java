// Stand-in for the push service library's check response listener, implemented by
// com.batch.android.l.a.a.a_2.
package com.batch.android.l.a;

import com.batch.android.FailReason;

public interface a_2 {

    void a(com.batch.android.h.a.a_2 response);

    void a(FailReason failReason);
}
