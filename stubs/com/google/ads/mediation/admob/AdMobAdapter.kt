// Stand-in for the AdMob mediation adapter class of Google Mobile Ads: only its class is used, as
// the key of an AdRequest's network extras.
package com.google.ads.mediation.admob

class AdMobAdapter
