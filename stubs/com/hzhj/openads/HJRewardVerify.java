// Stand-in for the ad SDK's reward verification result.
package com.hzhj.openads;

public class HJRewardVerify {
    private final boolean reward;

    public HJRewardVerify(boolean reward) {
        this.reward = reward;
    }

    public boolean isReward() {
        return reward;
    }
}
