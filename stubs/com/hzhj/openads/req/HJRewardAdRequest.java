// Stand-in for the ad SDK's rewarded video request: the placement the ad is loaded for.
package com.hzhj.openads.req;

import java.util.Map;

public class HJRewardAdRequest {
    private final String placementId;

    public HJRewardAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
