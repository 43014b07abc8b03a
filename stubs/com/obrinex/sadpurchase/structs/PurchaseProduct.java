/*
 * Stand-in for the maker's billing service (see PurchaseManager): a product's store details, which
 * the stand-in never reports.
 */
package com.obrinex.sadpurchase.structs;

public class PurchaseProduct {
}
