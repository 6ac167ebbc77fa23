// Stand-in for the push service library's offer: the handlers only pass offers along, so an offer
// here is just an object with its own identity.
package com.batch.android;

public class Offer {
}
