/*
 * Stand-in for the maker's billing service (see PurchaseManager): what it tells its observers.
 */
package com.obrinex.sadpurchase;

import com.obrinex.sadpurchase.structs.PurchaseProduct;
import com.obrinex.sadpurchase.structs.PurchaseStatus;

import java.util.List;

public interface PurchaseManagerObserver {

    void updatePurchaseProduct(List<PurchaseProduct> products);

    void updateStatusDidComplete(List<PurchaseStatus> purchaseStatusList);

    void purchaseDidComplete(PurchaseStatus purchaseStatus);

    void restoreDidComplete(List<PurchaseStatus> purchaseStatusList);
}
