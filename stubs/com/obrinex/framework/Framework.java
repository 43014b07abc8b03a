/*
 * Stand-in for the maker's framework: creates each integration once and hands it the app json.
 */
package com.obrinex.framework;

import com.obrinex.rxbase.Wrapper;

public final class Framework {

    private Framework() {}

    public static void init(String appJson, Class<? extends Wrapper>[] integrations) {
        for (Class<? extends Wrapper> integration : integrations) {
            try {
                integration.getDeclaredConstructor().newInstance().init(appJson);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + integration.getName(), e);
            }
        }
    }
}
