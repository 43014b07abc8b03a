/*
 * Robolectric tests that drive the shared ecosystem repository through a started MainActivity.
 * They check its effect on views and on the stored analytics events. Purchases go through
 * PurchaseManager, banner timing through the main looper's clock, and offer callbacks through
 * SadManager dialogs. The checks read stored events through RecordedEvents, whose last entry is
 * the most recently logged event.
 */
package com.brimetor.shared_ecosystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimetor.shared_ecosystem.data.EcosystemRepository;
import com.brimetor.shared_ecosystem.data.OfferVisibilityCallback;
import com.brimetor.shared_ecosystem.di.EcosystemDependencyFactory;
import com.obrinex.bemetrics.RecordedEvents;
import com.obrinex.launchscreen.LaunchScreenManager;
import com.obrinex.launchscreen.ui.CustomLayout;
import com.obrinex.sadmanager.SadManager;
import com.obrinex.sadpurchase.PurchaseManager;
import com.velvarix.MultitaskingSplitScreen.TestApp;
import com.velvarix.MultitaskingSplitScreen.view.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Jobs 15 to 17: the shared ecosystem module, as MainActivity gets it.
 */
@RunWith(RobolectricTestRunner.class)
public class EcosystemTest {

    @Test
    public void restoreLeavesNonSubscribersAndAPurchaseReachesTheListeners() throws Exception {
        // The app starts without a subscription, so events carry the allelemets ad status.
        MainActivity activity = TestApp.start().get();
        EcosystemRepository repository = EcosystemDependencyFactory.INSTANCE.provideEcosystemRepository(activity);
        View banner = activity.findViewById(com.velvarix.MultitaskingSplitScreen.R.id.static_banner);
        assertFalse(repository.isSubscriptionPurchased());
        assertEquals("allelemets", lastEvent().getString("ad_status"));

        // The listeners react on the main looper, so idle must run before the repository state and
        // the banner reflect the purchase.
        PurchaseManager.getInstance(activity).purchase("6monthsub", true);
        TestApp.idle();
        assertTrue(repository.isSubscriptionPurchased());
        assertTrue(repository.isTrialActive());
        assertEquals(View.GONE, banner.getVisibility());
        List<String> names = RecordedEvents.names();
        assertTrue(names.containsAll(List.of("IAP.buy", "IAP.buy.success")));
        // The last stored event carries the offer name as its first property.
        JSONObject parameter = lastEvent().getJSONArray("event_properties").getJSONObject(0);
        assertEquals("parameters", parameter.getString("name"));
        assertEquals("start_offer", parameter.getString("value"));
        // An event logged after the purchase carries the nothing ad status.
        repository.logEventByName("after_purchase");
        assertEquals("nothing", lastEvent().getString("ad_status"));

        // A product that was not requested fails, and is logged as such.
        PurchaseManager.getInstance(activity).purchase("lifetime", false);
        assertEquals("IAP.buy.error", lastEvent().getString("event_name"));

        // The new start reads the subscription as not restored, so the repository reports false
        // again.
        activity = TestApp.start().get();
        banner = activity.findViewById(com.velvarix.MultitaskingSplitScreen.R.id.static_banner);
        assertFalse(repository.isSubscriptionPurchased());
        // Once the listener and observer are removed, a purchase changes neither the repository
        // nor the banner and logs nothing; logged is the event count taken before the purchase.
        repository.unregisterPurchaseListener();
        repository.removeObserver();
        int logged = RecordedEvents.names().size();
        PurchaseManager.getInstance(activity).purchase("1monthsub", false);
        assertFalse(repository.isSubscriptionPurchased());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(logged, RecordedEvents.names().size());
    }

    @Test
    public void aBannerIsPresentedInTheContainerAndItsEventsAreLogged() throws Exception {
        MainActivity activity = TestApp.start().get();
        EcosystemRepository repository = EcosystemDependencyFactory.INSTANCE.provideEcosystemRepository(activity);
        LinearLayout container = activity.findViewById(com.velvarix.MultitaskingSplitScreen.R.id.banner_container);

        // The banner is the container's first child; its first child is the Ad label and its
        // second the close control.
        LinearLayout banner = (LinearLayout) container.getChildAt(0);
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        assertFalse(RecordedEvents.names().contains("present_standard_banner"));
        // The present event is stored only after the looper clock has advanced 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(RecordedEvents.names().contains("present_standard_banner"));

        // Closing removes the banner from the container and logs the cross event.
        banner.getChildAt(1).performClick();
        assertEquals(0, container.getChildCount());
        assertTrue(RecordedEvents.names().contains("ads.cross"));

        List<String> heard = new ArrayList<>();
        repository.setOfferVisibilityCallback(new OfferVisibilityCallback() {
            @Override
            public void startOfferOpen() {
                heard.add("open");
            }

            @Override
            public void startOfferClose() {
                heard.add("close");
            }
        });
        // Only start_offer content reaches the callback; showing and dismissing the offer content
        // leaves the list empty.
        SadManager.presentFullScreenContent(activity, "offer");
        ShadowDialog.getLatestDialog().dismiss();
        TestApp.idle();
        assertTrue(heard.isEmpty());
        SadManager.presentFullScreenContent(activity, "start_offer");
        // open is heard as soon as the content is presented, before any idle; close is heard only
        // after the dismissal has been processed.
        assertEquals(List.of("open"), heard);
        ShadowDialog.getLatestDialog().dismiss();
        TestApp.idle();
        assertEquals(List.of("open", "close"), heard);
    }

    @Test
    public void launchScreenIsBuiltOnItsLayoutAndProgressBar() throws Exception {
        MainActivity activity = TestApp.start().get();
        // callLaunchScreen builds the custom layout that LaunchScreenManager then returns.
        EcosystemDependencyFactory.INSTANCE.provideEcosystemRepository(activity).callLaunchScreen(activity);

        CustomLayout launchScreen = LaunchScreenManager.getCustomFragment();
        assertEquals(R.id.progressBar, launchScreen.getProgressBar().getId());
        // The progress bar's parent's parent is the launch screen layout itself.
        assertSame(launchScreen, launchScreen.getProgressBar().getParent().getParent());
    }

    private static JSONObject lastEvent() throws Exception {
        List<JSONObject> events = RecordedEvents.all();
        // Throws when nothing is stored, since index -1 is out of range.
        return events.get(events.size() - 1);
    }
}
