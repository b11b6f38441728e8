// Stand-in for the Mintegral SDK (an ad network service, not rebuilt): only the members this app calls.
package com.mbridge.msdk.out;

public enum MBMultiStateEnum {
    positive,
    negative
}
