/*
 * Stand-in for the maker's billing service (see PurchaseManager): the state of a product.
 */
package com.obrinex.sadpurchase.structs;

public class PurchaseStatus {

    public enum State {
        PURCHASED,
        UNPURCHASED,
        ERROR
    }

    private final String productId;
    private final State state;
    private final boolean trialPeriod;

    public PurchaseStatus(String productId, State state, boolean trialPeriod) {
        this.productId = productId;
        this.state = state;
        this.trialPeriod = trialPeriod;
    }

    public State getState() {
        return state;
    }

    public boolean isTrialPeriod() {
        return trialPeriod;
    }

    @Override
    public String toString() {
        return productId + " " + state + (trialPeriod ? " trial" : "");
    }
}
