// Stand-in for the ad mediation's bid price, as an adapter reports it.
package com.mobads.vivatb.models;

public class BidPrice {
    private final String price;

    public BidPrice(String price) {
        this.price = price;
    }

    @Override
    public String toString() {
        return price;
    }
}
