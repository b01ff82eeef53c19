package com.hj.gdt;

/**
 * Runs the ad load once ReLoadUtil has set the network SDK up for the requested app id, or
 * reports that the set-up failed.
 */
public interface LoadAdListener {
    void onLoadAd();

    void onLoadFail(String message);
}
