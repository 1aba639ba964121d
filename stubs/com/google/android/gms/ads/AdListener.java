// Stand-in for the ad service's listener: no ad server is reachable, so no event is ever sent.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
