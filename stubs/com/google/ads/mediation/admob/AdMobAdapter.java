// Stand-in for the AdMob mediation adapter; callers only use its class as the key of the network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
