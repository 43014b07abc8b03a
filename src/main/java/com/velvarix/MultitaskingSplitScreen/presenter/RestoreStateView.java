/*
 * Rebuilds the tab panels from stored tab rows when the screen is set up again. restoreTab loops
 * up to the stored tab count, and for each index openUrl loads that row's URL into the panel at
 * the same index, shows its controls, sets the star from the favorites table and registers the
 * WebView in the shared list. No snapshot is taken and no tab row is written during restore.
 * attachView must be called before restoreTab, because panel lookup and drawables come from the
 * activity.
 */
package com.velvarix.MultitaskingSplitScreen.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.velvarix.MultitaskingSplitScreen.R;
import com.velvarix.MultitaskingSplitScreen.data.DataManager;
import com.velvarix.MultitaskingSplitScreen.data.storage.preferences.PreferencesHelper;
import com.velvarix.MultitaskingSplitScreen.presenter.utils.PresentationUtils;
import com.velvarix.MultitaskingSplitScreen.presenter.utils.WebViewAppClient;

public class RestoreStateView {

    private Activity activity;
    /**
     * Both presenters stay unattached until initRestore runs; openUrl uses a local CommonPresenter
     * instead of this field.
     */
    private TabPresenter tabPresenter = new TabPresenter();
    private CommonPresenter commonPresenter = new CommonPresenter();

    public void attachView(Activity activity) {
        this.activity = activity;
    }

    public void initRestore() {
        tabPresenter.attachView(activity);
        commonPresenter.attachView(activity);
    }

    public void restoreTab() {

        // The loop runs on the count saved in preferences, not on the number of stored rows.
        int count = PreferencesHelper.getInstance().getCountTab();

        if (DataManager.getInstance().getAllTab().size() != 0) {
            for (int i = 0; i < count; i++) {
                try {
                    // Row i of the stored list fills panel i, matched by list order rather than by
                    // the row's id; the row's getName value is loaded as the URL.
                    openUrl(i, DataManager.getInstance().getAllTab().get(i).getName());
                } catch (ArrayIndexOutOfBoundsException ex) {
                    Log.e("Error", "restoreTab -> " + ex);
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void openUrl(int position, String url) {

        LinearLayout linearLayout = activity.findViewById(R.id.container_for_tabs);

        CommonPresenter commonPresenter = new CommonPresenter();
        commonPresenter.attachView(activity);

        WebView webView = linearLayout.getChildAt(position).findViewById(R.id.webView);
        ImageButton homeButton = linearLayout.getChildAt(position).findViewById(R.id.home_button);
        ImageButton favoritesButton = linearLayout.getChildAt(position).findViewById(R.id.favorites_button);
        ImageButton backButton = linearLayout.getChildAt(position).findViewById(R.id.back_button);
        ImageButton refreshButton = linearLayout.getChildAt(position).findViewById(R.id.refresh_button);
        EditText urlInput = linearLayout.getChildAt(position).findViewById(R.id.search_input);
        LinearLayout startSearch = linearLayout.getChildAt(position).findViewById(R.id.search_image);

        // JavaScript and the client are set again on each restore, so panels are ready before the
        // URL loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewAppClient());
        webView.loadUrl(url);

        webView.setVisibility(View.VISIBLE);
        homeButton.setVisibility(View.VISIBLE);
        favoritesButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.VISIBLE);
        startSearch.setVisibility(View.INVISIBLE);
        urlInput.setVisibility(View.VISIBLE);
        urlInput.setText(url);

        // The star is chosen by a favorites lookup on the restored URL.
        if (DataManager.getInstance().checkUrlFavoritesToDatabase(url)) {
            favoritesButton.setImageDrawable(activity.getDrawable(R.drawable.ic_star_on));
        } else {
            favoritesButton.setImageDrawable(activity.getDrawable(R.drawable.ic_star_off));
        }

        // The view is only registered in the shared list here, with no snapshot or database write,
        // so stored tab rows keep their earlier preview.
        PresentationUtils.getWebViewList().put(position, webView);
    }
}
