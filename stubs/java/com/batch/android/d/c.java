// Stand-in for the push service library's code status enum, as read by the code handler
// com.batch.android.l.a.a.i.
package com.batch.android.d;

public enum c {
    SUCCESS,
    CONDITIONAL,
    INVALID
}
