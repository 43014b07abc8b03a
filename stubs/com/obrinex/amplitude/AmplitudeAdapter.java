/*
 * Stand-in for the Amplitude analytics integration, a service that can't be reached here: a plain
 * Wrapper that sends nothing.
 */
package com.obrinex.amplitude;

import com.obrinex.rxbase.Wrapper;

public class AmplitudeAdapter extends Wrapper {

    @Override
    public void init(String appJson) {}
}
