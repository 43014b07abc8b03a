/*
 * Runs the tab manager screen. It sets a black status bar and builds a RecyclerListAdapter over
 * the saved tab count, with touch-helper drag and swipe. Adding a tab needs a purchased
 * subscription; without one, a limit event is logged instead. Done pulls the adapter's edits
 * through CallbackRemoveTabs into this fragment's lists, then deletes closed tabs from DataManager
 * and the shared WebView map, closes the id gaps, fixes the saved count and may replay one swap.
 * Every exit restores the lighter status bar, refreshes the presenter's count and removes this
 * fragment.
 */
package com.velvarix.MultitaskingSplitScreen.view.tab;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimetor.shared_ecosystem.data.EcosystemRepository;
import com.brimetor.shared_ecosystem.di.EcosystemDependencyFactory;
import com.velvarix.MultitaskingSplitScreen.R;
import com.velvarix.MultitaskingSplitScreen.data.DataManager;
import com.velvarix.MultitaskingSplitScreen.data.storage.preferences.PreferencesHelper;
import com.velvarix.MultitaskingSplitScreen.data.storage.tab.model.TabItem;
import com.velvarix.MultitaskingSplitScreen.presenter.CommonPresenter;
import com.velvarix.MultitaskingSplitScreen.presenter.TabPresenter;
import com.velvarix.MultitaskingSplitScreen.presenter.helper.SimpleItemTouchHelperCallback;
import com.velvarix.MultitaskingSplitScreen.presenter.utils.PresentationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TabFragment extends Fragment {

    /**
     * Assigned in onCreateView and read in onStart and the add-tab click, so it is null before the
     * view exists.
     */
    private EcosystemRepository ecosystemRepository = null;

    private RecyclerListAdapter adapter;

    /**
     * These four lists are filled by the callback in removeTabs. Each run appends to them rather
     * than replacing them.
     */
    private final List<String> tabList = new ArrayList<>();
    private final List<String> allTabList = new ArrayList<>();
    private final List<Integer> removeTabsPositionList = new ArrayList<>();
    private final List<Integer> moveTabList = new ArrayList<>();

    private boolean isMoveTab = false;

    /**
     * Kept so setDarkColorStatusBar can undo the status-bar change made on creation.
     */
    private Window window;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_tab, container, false);

        ecosystemRepository = EcosystemDependencyFactory.INSTANCE.provideEcosystemRepository(getContext());

        // The screen shows a black status bar with the light-status-bar flag cleared;
        // setDarkColorStatusBar reverses both before leaving.
        window = Objects.requireNonNull(getActivity()).getWindow();
        window.setStatusBarColor(getActivity().getColor(R.color.colorBlack));
        window.getDecorView().setSystemUiVisibility(0);

        TabPresenter tabPresenter = new TabPresenter();
        tabPresenter.attachView(getActivity());

        CommonPresenter commonPresenter = new CommonPresenter();
        commonPresenter.attachView(getActivity());

        ImageButton addTab = view.findViewById(R.id.AddNewTabButton);
        Button done = view.findViewById(R.id.doneButton);
        ImageButton back = view.findViewById(R.id.backTabsButton);

        // The saved count decides how many ids, from 0 upward, the adapter looks up.
        adapter = new RecyclerListAdapter(PreferencesHelper.getInstance().getCountTab(), getActivity());

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Portrait lays tabs out vertically, and any other orientation horizontally.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(llm);
        } else {
            LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(llm);
        }

        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        addTab.setOnClickListener(v -> {
            if (ecosystemRepository.isSubscriptionPurchased()) {
                // The count is read before addNewTab, so the saved count becomes exactly one more
                // than before the click.
                int count = PreferencesHelper.getInstance().getCountTab();
                tabPresenter.addNewTab();
                PreferencesHelper.getInstance().setCountTab(count + 1);
                tabPresenter.setCountTab();

                setDarkColorStatusBar();

                Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().remove(TabFragment.this).commit();
            } else {
                // Without a subscription, no tab is added and the fragment stays open.
                ecosystemRepository.logEventByName("limit_screen");
            }
        });

        // Done is the only exit that applies the adapter's closes and moves; back leaves storage
        // as it was.
        done.setOnClickListener(v -> {
            setDarkColorStatusBar();

            // Runs before setCountTab so the presenter is refreshed after removeTabs has updated
            // the saved count.
            removeTabs();

            tabPresenter.setCountTab();

            Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().remove(TabFragment.this).commit();
        });

        back.setOnClickListener(v -> {
            setDarkColorStatusBar();

            tabPresenter.setCountTab();
            Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().remove(TabFragment.this).commit();
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!ecosystemRepository.isSubscriptionPurchased()) {
            ecosystemRepository.logEventByName("go_to_screen");
        }
    }

    /**
     * Restores the status-bar colour and the light-status-bar flag; called on every exit before
     * the fragment is removed.
     */
    private void setDarkColorStatusBar() {
        window.setStatusBarColor(Objects.requireNonNull(getActivity()).getColor(R.color.colorStatus));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Applies the adapter's edits to storage. The callback first copies the four results into this
     * fragment's fields, and everything after that reads those copies.
     */
    private void removeTabs() {
        TabPresenter tabPresenter = new TabPresenter();
        tabPresenter.attachView(getActivity());

        CommonPresenter commonPresenter = new CommonPresenter();
        commonPresenter.attachView(getActivity());

        adapter.removeTabs(new CallbackRemoveTabs() {
            @Override
            public void onRemoveTabs(List<String> tabs) {
                tabList.addAll(tabs);
            }

            @Override
            public void onAllTabs(List<String> tabs) {
                allTabList.addAll(tabs);
            }

            @Override
            public void onRemoveTabsPosition(List<Integer> tabs) {
                removeTabsPositionList.addAll(tabs);
            }

            @Override
            public void onMove(boolean isMove, List<Integer> tabs) {
                isMoveTab = isMove;
                moveTabList.addAll(tabs);
            }
        });

        // Positions are handled in click order. Each was recorded after the earlier rows were
        // already gone, and each deletion is followed by shifting ids down, so every entry matches
        // storage as left by the previous one.
        for (int i = 0; i < removeTabsPositionList.size(); i++) {
            tabPresenter.deleteTab(removeTabsPositionList.get(i));

            // Removing the WebView and shifting ids is skipped once no stored tabs remain.
            if (DataManager.getInstance().getAllTab().size() != 0) {

                PresentationUtils.getWebViewList().remove(removeTabsPositionList.get(i));
                try {
                    DataManager.getInstance().deleteTabToDatabase(removeTabsPositionList.get(i));
                    // Shift the following tabs and their web views into the freed slot
                    for (int d = removeTabsPositionList.get(i) + 1; d < DataManager.getInstance().getAllTab().size() + 1; d++) {

                        TabItem tabItem = DataManager.getInstance().getAllTab().get(d - 1);
                        DataManager.getInstance().saveTabToDatabase(new TabItem(d - 1, tabItem.getName(), tabItem.getBitmapUri()));
                        DataManager.getInstance().deleteTabToDatabase(d);

                        WebView webView = PresentationUtils.getWebViewList().get(d);

                        PresentationUtils.getWebViewList().put(d - 1, webView);
                        PresentationUtils.getWebViewList().remove(d);
                    }

                } catch (NullPointerException e) {
                    Log.e("Error", "removeTabs -> delete to data base " + e);
                }
            }
        }

        // More than one surviving tab saves that count. None adds two new tabs. Exactly one sets
        // the count to 2 and adds one more tab.
        if (tabList.size() > 1) {
            PreferencesHelper.getInstance().setCountTab(tabList.size());
        } else if (tabList.size() == 0) {
            for (int i = 0; i < 2; i++) {
                tabPresenter.addNewTab();
            }
        } else {
            PreferencesHelper.getInstance().setCountTab(2);
            tabPresenter.addNewTab();
        }

        // A swap is replayed only if a drag happened and the stored order of names now differs
        // from the adapter's. Only the first recorded pair is used, with entry 1 passed as posTo
        // and entry 0 as posFrom, so a drag of row 0 to row 1 swaps stored ids 1 and 0.
        if (isMoveTab) {
            List<String> allTab = new ArrayList<>();

            for (int i = 0; i < DataManager.getInstance().getAllTab().size(); i++) {
                allTab.add(DataManager.getInstance().getAllTab().get(i).getName());
            }

            if (!allTab.equals(tabList)) {
                moveTabs(moveTabList.get(1), moveTabList.get(0));
            }
        }
    }

    /**
     * Copies both stored tabs, deletes both ids and saves each under the other's id. It then
     * deletes and reinserts the WebView map entries at both keys and tells the presenter the two
     * positions along with the names read back from storage. The "====" log lines print the stored
     * tabs and WebView URLs before and after.
     */
    private void moveTabs(int posTo, int posFrom) {
        TabPresenter tabPresenter = new TabPresenter();
        tabPresenter.attachView(getActivity());

        Log.d("====","DataManager.getInstance().getAllTab() -> to " + DataManager.getInstance().getAllTab());

        TabItem oneTabItem = new TabItem(
                DataManager.getInstance().getAllTab().get(posTo).getId(),
                DataManager.getInstance().getAllTab().get(posTo).getName(),
                DataManager.getInstance().getAllTab().get(posTo).getBitmapUri()
        );

        TabItem twoTabItem = new TabItem(
                DataManager.getInstance().getAllTab().get(posFrom).getId(),
                DataManager.getInstance().getAllTab().get(posFrom).getName(),
                DataManager.getInstance().getAllTab().get(posFrom).getBitmapUri()
        );

        DataManager.getInstance().deleteTabToDatabase(posTo);
        DataManager.getInstance().deleteTabToDatabase(posFrom);

        DataManager.getInstance().saveTabToDatabase(new TabItem(posTo, twoTabItem.getName(), twoTabItem.getBitmapUri()));
        DataManager.getInstance().saveTabToDatabase(new TabItem(posFrom, oneTabItem.getName(), oneTabItem.getBitmapUri()));

        Log.d("====","DataManager.getInstance().getAllTab() -> from " + DataManager.getInstance().getAllTab());

        Log.d("====","PresentationUtils.getWebViewList() -> to " + PresentationUtils.getWebViewList().get(posTo).getUrl() + " / " + PresentationUtils.getWebViewList().get(posFrom).getUrl());

        WebView copyOneWebView = PresentationUtils.getWebViewList().get(posTo);

        WebView copyTwoWebView = PresentationUtils.getWebViewList().get(posFrom);

        PresentationUtils.getWebViewList().remove(posTo);
        PresentationUtils.getWebViewList().remove(posFrom);

        PresentationUtils.getWebViewList().put(posTo, copyOneWebView);
        PresentationUtils.getWebViewList().put(posFrom, copyTwoWebView);

        Log.d("====","PresentationUtils.getWebViewList() -> from " + PresentationUtils.getWebViewList().get(posTo).getUrl() + " / " + PresentationUtils.getWebViewList().get(posFrom).getUrl());

        tabPresenter.moveTabs(
                posTo, DataManager.getInstance().getAllTab().get(posTo).getName(),
                posFrom, DataManager.getInstance().getAllTab().get(posFrom).getName()
        );
    }

    /**
     * RecyclerListAdapter.removeTabs calls each method once, in the order declared.
     */
    public interface CallbackRemoveTabs {
        void onRemoveTabs(List<String> list);
        void onAllTabs(List<String> list);
        void onRemoveTabsPosition(List<Integer> list);
        void onMove(boolean isMove, List<Integer> list);
    }
}
