/*
 * Stand-in for the maker's adfactory AdOption: the base of an ad's options.
 */
package com.obrinex.adfactory.options;

import java.io.Serializable;

public abstract class AdOption implements Serializable {
}
