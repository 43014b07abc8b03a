/*
 * Stand-in for the maker's billing service (Google Play billing can't be reached here). Restore
 * always answers unpaid; a purchase completes only through purchase(), which only a test calls.
 */
package com.obrinex.sadpurchase;

import android.app.Activity;

import com.obrinex.sadpurchase.structs.ProductRequest;
import com.obrinex.sadpurchase.structs.PurchaseStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PurchaseManager {

    private static PurchaseManager instance;

    private final List<PurchaseManagerObserver> observers = new CopyOnWriteArrayList<>();
    private List<ProductRequest> productRequests = new ArrayList<>();

    private PurchaseManager() {}

    public static synchronized PurchaseManager getInstance(Activity activity) {
        if (instance == null) instance = new PurchaseManager();
        return instance;
    }

    public void setProductRequest(List<ProductRequest> requests) {
        productRequests = new ArrayList<>(requests);
    }

    public void addObserver(PurchaseManagerObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(PurchaseManagerObserver observer) {
        observers.remove(observer);
    }

    public void restore() {
        for (PurchaseManagerObserver observer : observers) observer.restoreDidComplete(new ArrayList<>());
    }

    /**
     * Completes a purchase of a requested product (any other product is an error) and then
     * reports the new status list.
     */
    public void purchase(String productId, boolean trialPeriod) {
        PurchaseStatus.State state = PurchaseStatus.State.ERROR;
        for (ProductRequest request : productRequests) {
            if (request.getProductId().equals(productId)) state = PurchaseStatus.State.PURCHASED;
        }
        PurchaseStatus status = new PurchaseStatus(productId, state, trialPeriod);
        for (PurchaseManagerObserver observer : observers) {
            observer.purchaseDidComplete(status);
            observer.updateStatusDidComplete(Collections.singletonList(status));
        }
    }
}
