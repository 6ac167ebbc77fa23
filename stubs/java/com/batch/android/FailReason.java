// Stand-in for the push service library's failure reasons: the ones the app's handlers use.
package com.batch.android;

public enum FailReason {
    INVALID_CODE,
    UNEXPECTED_ERROR
}
