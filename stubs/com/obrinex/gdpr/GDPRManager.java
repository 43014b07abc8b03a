/*
 * Stand-in for the maker's consent (GDPR) service: where the app json does not ask for consent
 * (auth_gdpr false) it reports the privacy policy accepted on the bus.
 * Asking for consent is not part of the stand-in.
 */
package com.obrinex.gdpr;

import com.obrinex.rxbase.Rx;
import com.obrinex.rxbase.Wrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

public class GDPRManager extends Wrapper {

    @Override
    public void init(String appJson) {
        try {
            if (!new JSONObject(appJson).getBoolean("auth_gdpr")) {
                Rx.publish(Rx.GDPR_POLICY, Collections.singletonMap("accepted", true));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
