/*
 * Stand-in for the maker's rxbase Wrapper: the base of the integrations that Framework.init creates.
 */
package com.obrinex.rxbase;

public abstract class Wrapper {

    /**
     * Called once, by Framework.init, with the app json.
     */
    public abstract void init(String appJson);
}
