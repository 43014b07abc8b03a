/*
 * Reads and clears stored history and opens a history URL in one of the tab panels. The public
 * openUrlHistory chooses the panel: tab 0 if no tab rows exist or id 0 is free, else tab 1 if id 1
 * is free, else a newly added tab. The private overload then loads the URL in that panel's
 * WebView, shows its controls and saves the tab through CommonPresenter.setTabItem. attachView
 * must come first, because panel lookup needs the activity.
 */
package com.velvarix.MultitaskingSplitScreen.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.velvarix.MultitaskingSplitScreen.R;
import com.velvarix.MultitaskingSplitScreen.data.DataManager;
import com.velvarix.MultitaskingSplitScreen.data.storage.history.model.History;
import com.velvarix.MultitaskingSplitScreen.data.storage.preferences.PreferencesHelper;
import com.velvarix.MultitaskingSplitScreen.presenter.utils.WebViewAppClient;

import java.util.Date;
import java.util.List;

public class HistoryPresenter {

    private Activity activity;

    public void attachView(Activity activity) {
        this.activity = activity;
    }

    public List<History> getAllHistory() {
        return DataManager.getInstance().getAllHistory();
    }

    public void deleteAllHistory() {
        DataManager.getInstance().deleteAllHistory();
    }

    /**
     * Stores a history entry from the WebView's current URL and title, stamped with the current
     * date's default string form.
     */
    public void saveHistoryWebView(WebView webView) {
        DataManager.getInstance().saveHistory(new History(webView.getUrl(), String.valueOf(new Date()), webView.getTitle()));
    }

    public void openUrlHistory(String url) {

        TabPresenter tabPresenter = new TabPresenter();
        tabPresenter.attachView(activity);

        LinearLayout linearLayout = activity.findViewById(R.id.container_for_tabs);

        // Example: rows exist for ids 0 and 1, so neither free-slot check passes and the URL goes
        // to a new tab.
        if (DataManager.getInstance().getAllTab().size() != 0) {
            if (!DataManager.getInstance().checkIdTabToDatabase(0)) {
                openUrlHistory(0, url);
            } else if (!DataManager.getInstance().checkIdTabToDatabase(1)) {
                openUrlHistory(1, url);
            } else {
                // Both first tabs are taken: open the url in a new tab
                tabPresenter.addNewTab();
                // The stored tab count is raised by one before tabPresenter.setCountTab runs.
                PreferencesHelper.getInstance().setCountTab(
                        PreferencesHelper.getInstance().getCountTab() + 1);
                tabPresenter.setCountTab();
                // The last child of the tab container is used as the target panel.
                openUrlHistory(linearLayout.getChildCount() - 1, url);
            }
        } else {
            openUrlHistory(0, url);
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void openUrlHistory(int position, String url) {

        LinearLayout linearLayout = activity.findViewById(R.id.container_for_tabs);

        CommonPresenter commonPresenter = new CommonPresenter();
        commonPresenter.attachView(activity);

        // position indexes the children of the tab container; if no child exists there, getChildAt
        // returns null and these lookups throw.
        WebView webView = linearLayout.getChildAt(position).findViewById(R.id.webView);
        ImageButton homeButton = linearLayout.getChildAt(position).findViewById(R.id.home_button);
        ImageButton favoritesButton = linearLayout.getChildAt(position).findViewById(R.id.favorites_button);
        ImageButton backButton = linearLayout.getChildAt(position).findViewById(R.id.back_button);
        ImageButton refreshButton = linearLayout.getChildAt(position).findViewById(R.id.refresh_button);
        EditText urlInput = linearLayout.getChildAt(position).findViewById(R.id.search_input);
        LinearLayout startSearch = linearLayout.getChildAt(position).findViewById(R.id.search_image);

        // JavaScript and the client are set on every open, whatever the panel had before.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewAppClient());
        webView.loadUrl(url);

        webView.setVisibility(View.VISIBLE);
        homeButton.setVisibility(View.VISIBLE);
        favoritesButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.VISIBLE);
        // The search icon is hidden with INVISIBLE, so it keeps its space in the layout.
        startSearch.setVisibility(View.INVISIBLE);
        urlInput.setText(url);

        // Saving the tab row under position makes checkIdTabToDatabase(position) true on later
        // opens, so the next history URL goes to another slot.
        commonPresenter.setTabItem(webView, position);
    }
}
