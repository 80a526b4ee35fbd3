// Stand-in for the ad SDK, which is an outside ad service and not rebuilt here: an ad object.
package com.facebook.ads;

public interface Ad {
}
