/*
 * Builds the settings screen: it inflates the layout, shows the build's version name, opens the
 * privacy and terms pages through an ACTION_VIEW intent, and removes itself when back is tapped.
 * onCreateView must run before onStart, because onStart reads the repository that onCreateView
 * assigns. Each start by a user without a purchased subscription logs a screen-visit event.
 */
package com.velvarix.MultitaskingSplitScreen.view.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brimetor.shared_ecosystem.data.EcosystemRepository;
import com.brimetor.shared_ecosystem.di.EcosystemDependencyFactory;
import com.velvarix.MultitaskingSplitScreen.BuildConfig;
import com.velvarix.MultitaskingSplitScreen.R;

import java.util.Objects;

public class SettingsFragment extends Fragment {

    /**
     * Stays null until onCreateView assigns it, so onStart depends on the view having been created
     * first.
     */
    private EcosystemRepository ecosystemRepository = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_settings, container, false);

        ecosystemRepository = EcosystemDependencyFactory.INSTANCE.provideEcosystemRepository(getContext());

        LinearLayout policy = view.findViewById(R.id.privacy_layout);
        LinearLayout tos = view.findViewById(R.id.tos_layout);
        ImageButton back = view.findViewById(R.id.backTabsButton);

        TextView version = view.findViewById(R.id.versionApp);
        version.setText(BuildConfig.VERSION_NAME);

        policy.setOnClickListener(v -> goToUrl("https://appvendor.example/privacy"));
        tos.setOnClickListener(v -> goToUrl("https://appvendor.example/tos"));
        // Back removes only this fragment in a new transaction instead of popping a back stack;
        // requireNonNull throws if the fragment is already detached from its activity.
        back.setOnClickListener(v -> Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().remove(SettingsFragment.this).commit());

        return view;
    }

    /**
     * Hands the parsed address to whichever activity handles ACTION_VIEW for it; startActivity
     * throws ActivityNotFoundException if none does.
     */
    private void goToUrl(String url) {
        Uri uriUrl = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uriUrl));
    }

    @Override
    public void onStart() {
        super.onStart();

        // The event is sent on every start, not once, so each return to this screen logs it again.
        if (!ecosystemRepository.isSubscriptionPurchased()) {
            ecosystemRepository.logEventByName("go_to_screen");
        }
    }
}
