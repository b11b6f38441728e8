// Stand-in for Meta Audience Network (an ad network service, not rebuilt): only the members this app calls.
package com.facebook.ads;

/** Any Audience Network ad; listeners are told which ad an event is about. */
public interface Ad {
}
