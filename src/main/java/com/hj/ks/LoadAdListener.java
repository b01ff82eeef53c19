package com.hj.ks;

/**
 * Runs the ad load once ReLoadUtil has set the network SDK up for the requested app id.
 */
public interface LoadAdListener {
    void onLoadAd();
}
