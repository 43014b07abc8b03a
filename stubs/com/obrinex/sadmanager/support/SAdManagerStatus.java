/*
 * Stand-in for the maker's ad service (see SadManager): which ads are shown.
 */
package com.obrinex.sadmanager.support;

public enum SAdManagerStatus {
    Nothing,
    AllElemets
}
