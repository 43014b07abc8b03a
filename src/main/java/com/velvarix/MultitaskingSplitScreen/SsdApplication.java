/*
 * Application class that sets up the shared framework once, when the class is loaded, from a JSON
 * configuration and a list of integration wrapper classes, then registers activity and component
 * callbacks in onCreate and installs MultiDex as soon as a base context is attached.
 */
package com.velvarix.MultitaskingSplitScreen;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.obrinex.amplitude.AmplitudeAdapter;
import com.obrinex.bemetrics.BeMetrics;
import com.obrinex.framework.Framework;
import com.obrinex.gdpr.GDPRManager;
import com.obrinex.rxbase.ActivityCallback;
import com.obrinex.rxbase.ComponentCallback;
import com.obrinex.rxbase.Wrapper;
import com.velvarix.MultitaskingSplitScreen.view.main.App;

public class SsdApplication extends App {

    /**
     * JSON configuration passed to Framework.init, with orientation, platform, privacy and
     * analytics endpoints and a map of module versions.
     */
    static String appJson = "{\"orientation\":\"portrait\",\"inner_id\":\"YOUR_INNER_ID\",\"build_name\":\"1.1.3\",\"platform\":\"android\",\"gdpr_support\":\"default\",\"auth_gdpr\":false,\"company_id\":50,\"public_api_key\":\"YOUR_PUBLIC_API_KEY\",\"main_privacy_domain\":\"https://privacy0.vendor.example/api/v3/privacy/\",\"reserve_privacy_domain\":\"https://privacy1.vendor.example/api/v3/privacy/\",\"build_tech_version\":7,\"main_analytics_domain\":\"https://bh0.vendor.example/receiver/api/v2/events\",\"reserve_analytics_domain\":\"https://bh1.vendor.example/receiver/api/v2/events\",\"versions\":{\"rxbase\":\"2.6.0\",\"sadmanager\":\"5.4.3\",\"acsconfig\":\"1.2.6\",\"adfactory\":\"2.3.0\",\"crosspromovideo\":\"2.1.4\",\"crosspromofs\":\"3.0.2\",\"crosspromonative\":\"2.2.2\",\"crosspromohtml\":\"1.0.0\",\"standardbannerbase\":\"2.2.6\",\"crosspromobanner\":\"2.1.4\",\"launchscreen\":\"6.0.4\",\"internalfs\":\"1.2.0\",\"analytic-base\":\"3.4.1\",\"amplitude\":\"1.2.2\",\"bemetrics\":\"3.4.0\",\"framework-full\":\"5.5.8\",\"gdpr\":\"3.1.7\",\"sadpurchase-google\":\"3.2.2\"},\"InnerID\":\"YOUR_INNER_ID\",\"AmplitudeID\":\"YOUR_AMPLITUDE_ID\",\"project_type\":\"native\"}";

    // Cписок классов движков должен быть определен ДО вызова Framework.init(...)
    static Class<? extends Wrapper>[] integrationClass = new Class[]{ AmplitudeAdapter.class, BeMetrics.class, GDPRManager.class };

    // Инициализируем фреймфорк с классами Wrapper'ов, что описаны в integrationClass[]
    static {
        // Static initializers run in textual order when the class loads, so integrationClass is
        // already set here, and this call happens before attachBaseContext or onCreate on any
        // instance.
        Framework.init(appJson, integrationClass);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(new ActivityCallback());
        registerComponentCallbacks(new ComponentCallback());
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install needs the attached base context, so it must follow
        // super.attachBaseContext.
        MultiDex.install(this);
    }

}
