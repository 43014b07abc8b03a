/*
 * Full-screen list of browsing history that is placed over the main container. onCreateView loads
 * the records once from HistoryPresenter and wires up the buttons. For a subscriber, a tap opens
 * the URL and then the fragment removes itself; for anyone else, the tap only logs an event.
 * Delete clears the stored history, shows a centered toast and removes the fragment, and Back just
 * removes it. onStart logs a screen event for non-subscribers through the repository set in
 * onCreateView.
 */
package com.velvarix.MultitaskingSplitScreen.view.history;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brimetor.shared_ecosystem.data.EcosystemRepository;
import com.brimetor.shared_ecosystem.di.EcosystemDependencyFactory;
import com.velvarix.MultitaskingSplitScreen.R;
import com.velvarix.MultitaskingSplitScreen.data.storage.history.model.History;
import com.velvarix.MultitaskingSplitScreen.presenter.CommonPresenter;
import com.velvarix.MultitaskingSplitScreen.presenter.HistoryPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HistoryFragment extends Fragment {

    private HistoryPresenter historyPresenter;

    /**
     * Assigned in onCreateView and read in onStart, which runs after the view is created.
     */
    private EcosystemRepository ecosystemRepository = null;

    private List<History> historyList = new ArrayList<>();


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        historyPresenter = new HistoryPresenter();
        historyPresenter.attachView(getActivity());


        final View view = inflater.inflate(R.layout.activity_history, container, false);

        ecosystemRepository = EcosystemDependencyFactory.INSTANCE.provideEcosystemRepository(getContext());


        CommonPresenter commonPresenter = new CommonPresenter();
        commonPresenter.attachView(getActivity());

        // Copied once, when the view is created; the list is not refreshed while the fragment is
        // showing.
        historyList.addAll(historyPresenter.getAllHistory());

        // requireContext throws if the fragment is not attached; this instance is captured by the
        // click lambda.
        EcosystemRepository repository = EcosystemDependencyFactory.INSTANCE.provideEcosystemRepository(requireContext());

        ImageButton deleteHistory = view.findViewById(R.id.onDeleteHistory);
        ImageButton backButton = view.findViewById(R.id.backTabsButton);

        HistoryAdapter.OnUserClickListener listener = history -> {
            if (repository.isSubscriptionPurchased()) {
                historyPresenter.openUrlHistory(history.getUrl());
                // Removing this fragment exposes whatever lies beneath it in the activity's
                // container.
                Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().remove(this).commit();
            } else {
                repository.logEventByName("click_history");
            }
        };

        HistoryAdapter historyAdapter = new HistoryAdapter(getContext(), historyList, listener);
        RecyclerView recyclerView = view.findViewById(R.id.history_list);
        // Tells the RecyclerView that the list's size does not depend on its contents, which lets
        // it skip some layout passes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(historyAdapter);

        deleteHistory.setOnClickListener(v -> {
            historyPresenter.deleteAllHistory();
            Toast toast = Toast.makeText(getActivity(), R.string.historyIsClear, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // The fragment is removed right after the deletion, so the rows still held in
            // historyList are not shown again.
            Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().remove(this).commit();
        });

        backButton.setOnClickListener(v -> Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().remove(this).commit());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so ecosystemRepository is already set here.
        if (!ecosystemRepository.isSubscriptionPurchased()) {
            ecosystemRepository.logEventByName("go_to_screen");
        }
    }


}
