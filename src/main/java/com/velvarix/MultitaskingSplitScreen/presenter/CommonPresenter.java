/*
 * Drives one tab's browser panel: it loads searches, URLs and the home page, shows or hides the
 * panel's navigation buttons, and keeps the favorites star in line with the stored favorites. Most
 * page changes end in setTabItem, which logs an analytics event, registers the WebView in the
 * shared list under the tab id, draws a PNG snapshot of the page and saves a tab row with the URL
 * and the snapshot path. attachView must run before any method that reads drawables, the files
 * directory or the subscription repository, because the activity supplies all three.
 */
package com.velvarix.MultitaskingSplitScreen.presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimetor.ecosystem.data.AnalyticsEventsKt;
import com.brimetor.shared_ecosystem.data.EcosystemRepository;
import com.brimetor.shared_ecosystem.di.EcosystemDependencyFactory;
import com.velvarix.MultitaskingSplitScreen.R;
import com.velvarix.MultitaskingSplitScreen.constants.Constants;
import com.velvarix.MultitaskingSplitScreen.data.DataManager;
import com.velvarix.MultitaskingSplitScreen.data.storage.favorites.model.Favorites;
import com.velvarix.MultitaskingSplitScreen.data.storage.history.model.History;
import com.velvarix.MultitaskingSplitScreen.data.storage.preferences.PreferencesHelper;
import com.velvarix.MultitaskingSplitScreen.data.storage.tab.model.TabItem;
import com.velvarix.MultitaskingSplitScreen.presenter.utils.PresentationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class CommonPresenter {

    /**
     * Null until attachView is called; used for drawables, the app files directory and the
     * repository lookup.
     */
    private Activity activity;

    public void attachView(Activity activity) {
        this.activity = activity;
    }

    //HISTORY
    void listenerHistoryWebView(final WebView webView, final ImageButton favoritesButton, final EditText urlInput) {

        // The Handler is bound to the calling thread's looper, so this must be called from a
        // thread that has one, normally the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // URL, title and star state are read 500 ms after the call, so they reflect what
                // the WebView reports then; the timestamp is the Date's default string form.
                DataManager.getInstance().saveHistory(new History(webView.getUrl(), String.valueOf(new Date()), webView.getTitle()));
                if (DataManager.getInstance().checkUrlFavoritesToDatabase(webView.getUrl())) {
                    favoritesButton.setImageDrawable(activity.getDrawable(R.drawable.ic_star_on));
                } else {
                    favoritesButton.setImageDrawable(activity.getDrawable(R.drawable.ic_star_off));
                }
                // Overwrites whatever the user typed with the URL reported after the delay.
                urlInput.setText(webView.getUrl());
            }
        }, 500);
    }


    //MAIN CONTENT
    void searchWeb(String query, WebView webView, ImageButton homeButton, ImageButton favoritesButton,
                   ImageButton backButton, ImageButton refreshButton, EditText urlInput, LinearLayout linearLayout, int lastId) {
        // The query is percent-encoded before being appended, so "cats & dogs" is sent as
        // "cats%20%26%20dogs".
        webView.loadUrl(Constants.URL_GOOGLE_SEARCH + Uri.encode(query));
        webView.setVisibility(View.VISIBLE);
        homeButton.setVisibility(View.VISIBLE);
        favoritesButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        // The placeholder layout is hidden with INVISIBLE, so it keeps its space while the page is
        // shown.
        linearLayout.setVisibility(View.INVISIBLE);

        urlInput.setText(webView.getUrl());

        // Saves the tab under lastId, so a later snapshot or restore finds the row by that id.
        setTabItem(webView, lastId);
    }

    void selectTab(String url, WebView webView, ImageButton homeButton, ImageButton favoritesButton,
                   ImageButton backButton, ImageButton refreshButton, EditText urlInput, LinearLayout linearLayout, int lastId) {
        // Opens an already known URL in the panel and shows all of its controls, including the URL
        // field.
        webView.loadUrl(url);
        webView.setVisibility(View.VISIBLE);
        homeButton.setVisibility(View.VISIBLE);
        favoritesButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.VISIBLE);
        urlInput.setVisibility(View.VISIBLE);
        urlInput.setText(webView.getUrl());
        linearLayout.setVisibility(View.INVISIBLE);
        favoritesButton.setImageDrawable(activity.getDrawable(R.drawable.ic_star_on));

        setTabItem(webView, lastId);
    }

    /**
     * Puts the panel back in its empty-tab state: the page and favorites label are hidden, the
     * placeholder layout is shown, and GONE takes the buttons out of the layout entirely.
     */
    private void hiddenButtonsTab(WebView webView, TextView urlFavorites, ImageButton homeButton,
                                  ImageButton favoritesButton, ImageButton backButton, ImageButton refreshButton,
                                  ImageButton startSearch, LinearLayout linearLayout) {
        urlFavorites.setText("");
        urlFavorites.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.INVISIBLE);
        linearLayout.setVisibility(View.VISIBLE);
        homeButton.setVisibility(View.GONE);
        favoritesButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        startSearch.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
    }

    /**
     * Toggles the current page as a favorite, but only for subscribers; other users see no change
     * and only an event is logged.
     */
    void saveFavorites(WebView webView, ImageButton favoritesButton) {

        EcosystemDependencyFactory factory = EcosystemDependencyFactory.INSTANCE;
        EcosystemRepository repository = factory.provideEcosystemRepository(activity);

        if (repository.isSubscriptionPurchased()) {
            // The lookup and the delete both use getOriginalUrl, while the stored host is cut from
            // getUrl.
            if (DataManager.getInstance().checkUrlFavoritesToDatabase(webView.getOriginalUrl())) {
                deleteFavorites(webView.getOriginalUrl());
                favoritesButton.setImageDrawable(activity.getDrawable(R.drawable.ic_star_off));
            } else {
                favoritesButton.setImageDrawable(activity.getDrawable(R.drawable.ic_star_on));

                StringBuilder sb = new StringBuilder(webView.getUrl());
                sb.delete(0, 8);
                String nameSite = sb.toString();
                nameSite = nameSite.split("/")[0];
                // The favorite is stored with the page title, the original URL and an icon address
                // built from the host.
                DataManager.getInstance().saveFavoritesToDatabase(new Favorites(webView.getTitle(),
                        webView.getOriginalUrl(),
                        "https://i.olsh.me/icon?size=80..120..200&url=" + nameSite,
                        true));
            }
        } else {
                //LOG EVENT (Limit Free Favorites)

            repository.logEventByName("limit_favorites");
        }
    }

    private void deleteFavorites(String query) {
        DataManager.getInstance().deleteFavorites(query);
    }

    void clickBackWebView(WebView webView, TextView searchWeb, ImageButton homeButton, ImageButton favoritesButton,
                          ImageButton backButton, ImageButton refreshButton, ImageButton startSearch, LinearLayout linearLayout, int lastId) {

        // With back history the panel steps back one page; otherwise the tab is closed.
        if (webView.canGoBack()) {
            webView.goBack();
            refreshButton.setVisibility(View.GONE);
            startSearch.setVisibility(View.VISIBLE);
        } else {
            try {
                // The tab is removed from the shared list and the database; if either step throws
                // one of the caught exceptions, it is logged and the panel is still reset below.
                PresentationUtils.getWebViewList().remove(lastId);
                DataManager.getInstance().deleteTabToDatabase(lastId);
            } catch (IllegalStateException | NullPointerException ex) {
                Log.e("Error", "CommonPresenter -> clickBackWebView " + ex);
            }

            hiddenButtonsTab(webView, searchWeb, homeButton, favoritesButton, backButton, refreshButton, startSearch, linearLayout);
        }
    }

    /**
     * When there is no forward history, the forward button is hidden and the home button is shown
     * instead.
     */
    void clickForwardWebView(WebView webView, ImageButton homeButton, ImageButton forwardButton) {
        if (webView.canGoForward()) {
            webView.goForward();
        } else {
            forwardButton.setVisibility(View.GONE);
            homeButton.setVisibility(View.VISIBLE);
        }
    }

    void clickHomeWebView(WebView webView, EditText urlInput, ImageButton favoritesButton, int lastId) {
        webView.loadUrl(Constants.URL_HOME);
        urlInput.setText(webView.getUrl());
        // The tab row is saved straight after loadUrl, so the URL and snapshot are whatever the
        // WebView holds at that moment.
        setTabItem(webView, lastId);

        if (DataManager.getInstance().checkUrlFavoritesToDatabase(webView.getUrl())) {
            favoritesButton.setImageDrawable(activity.getDrawable(R.drawable.ic_star_on));
        } else {
            favoritesButton.setImageDrawable(activity.getDrawable(R.drawable.ic_star_off));
        }
    }

    void clickRefreshWebView(WebView webView) {
        webView.reload();
    }

    //TAB
    private String viewToBitmap(WebView webView, int currentTab) {
        // The canvas is a fixed 1080x640, whatever the view's size, so only the part of the page
        // that fits in that area is captured.
        Bitmap bitmap = Bitmap.createBitmap(1080, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);

        // One file per tab id, overwritten on each call: tab 2 always writes "2.png".
        File file = new File(activity.getFilesDir(), currentTab + ".png");

        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The path is returned even when writing failed, so the tab row can point to a missing or
        // stale file.
        return file.getAbsolutePath();
    }

    void setTabItem(WebView webView, int currentTab) {
        AnalyticsEventsKt.logEvent(AnalyticsEventsKt.LOAD_SITE, "parameters", webView.getUrl());

        // Registers the view under the tab id so that later snapshot refreshes and tab closing can
        // find it.
        PresentationUtils.getWebViewList().put(currentTab, webView);

        DataManager.getInstance().saveTabToDatabase(new TabItem(currentTab,
                webView.getUrl(),
                viewToBitmap(webView, currentTab)));
    }

    /**
     * Refreshes the snapshot and URL of every tab from 0 to the stored tab count minus one,
     * assuming tab ids run contiguously from 0.
     */
    public void getPreviewWebView() {
        if (PresentationUtils.getWebViewList().size() != 0) {
            for (int i = 0; i < PreferencesHelper.getInstance().getCountTab(); i++) {
                try {
                    DataManager.getInstance().saveTabToDatabase(new TabItem(i,
                            PresentationUtils.getWebViewList().get(i).getUrl(),
                            viewToBitmap(PresentationUtils.getWebViewList().get(i), i)));
                } catch (NullPointerException | ArrayIndexOutOfBoundsException ex) {
                    // A missing id makes get(i) return null; the resulting NullPointerException is
                    // logged and the loop goes on to the next tab.
                    Log.e("Error", "CommonPresenter -> getPreviewWebView -> list " + PresentationUtils.getWebViewList() + " error " + ex);
                }
            }
        }
    }
}
