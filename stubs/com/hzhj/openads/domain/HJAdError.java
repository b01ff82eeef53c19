// Stand-in for the ad SDK's error: a code and a message.
package com.hzhj.openads.domain;

public class HJAdError {
    private final int errorCode;
    private final String message;

    public HJAdError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "HJAdError " + errorCode + ": " + message;
    }
}
