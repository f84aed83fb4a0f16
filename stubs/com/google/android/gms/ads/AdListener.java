// Stand-in for Google's ads library, which is not served: no ad ever loads, so no callback comes.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
