/*
 * Builds and manages the browser panes inside the activity's container_for_tabs layout. It adds a
 * pane sized as an equal share of the stored container size, removes a pane by handing its space
 * to a neighbour, and lets the user resize neighbouring panes by dragging a handle. Each pane's id
 * is kept equal to its index in the container, and the drag handles, grid clicks and toolbar
 * buttons all find panes through that id. In portrait the panes are stacked and their heights are
 * sized; in any other orientation they sit side by side and their widths are sized. attachView
 * must be called first, because every other method reaches views through the stored activity.
 */
package com.velvarix.MultitaskingSplitScreen.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brimetor.ecosystem.data.AnalyticsEventsKt;
import com.velvarix.MultitaskingSplitScreen.R;
import com.velvarix.MultitaskingSplitScreen.data.DataManager;
import com.velvarix.MultitaskingSplitScreen.data.storage.favorites.model.Favorites;
import com.velvarix.MultitaskingSplitScreen.data.storage.preferences.PreferencesHelper;
import com.velvarix.MultitaskingSplitScreen.presenter.utils.WebViewAppClient;
import com.velvarix.MultitaskingSplitScreen.view.tab.TabAdapter;

import java.util.List;

public class TabPresenter {

	/**
	 * Host activity set by attachView; it is null until then, so any other call made earlier fails
	 * at findViewById.
	 */
	private Activity activity;
	/**
	 * Replaced with a new instance each time setListenerTab runs. The pane listeners read this
	 * field when they fire, so all panes use the instance made for the most recently added pane.
	 */
	private CommonPresenter commonPresenter;

	public TabPresenter(){}

	public void attachView(Activity activity) {
		this.activity = activity;
	}

	public void setStandardTab(){
		DataManager.getInstance().setStandardFavorites();
	}

	/**
	 * Shows the stored tab count in the tab_number view and sends the same count, as text, with
	 * the COUNT_SCREEN analytics event.
	 */
	public void setCountTab(){
		TextView tabNumber = activity.findViewById(R.id.tab_number);
		tabNumber.setText(String.valueOf(PreferencesHelper.getInstance().getCountTab()));

		AnalyticsEventsKt.logEvent(AnalyticsEventsKt.COUNT_SCREEN, "parameters", String.valueOf(PreferencesHelper.getInstance().getCountTab()));
	}

	@SuppressLint({"ClickableViewAccessibility","SetJavaScriptEnabled", "ResourceType"})
	public void addNewTab() {
		LinearLayout container = activity.findViewById(R.id.container_for_tabs);
		ConstraintLayout newTab = new ConstraintLayout(activity);
			// Inflating with a root attaches the layout to that root and returns the root, so
			// newTabContainer refers to newTab itself.
			View newTabContainer = View.inflate(activity, R.layout.tab_add_layout, newTab);
				// The id equals the index the pane will get when it is appended at the end, so a
				// third pane gets id 2. deleteTab renumbers the ids so this stays true.
				newTab.setId(container.getChildCount());
			ImageView greenCircle = newTabContainer.findViewById(R.id.divider_button);
			// A container that is not yet laid out reports 0, so only a measured height is stored;
			// later sizing divides this stored value.
			if (container.getHeight() != 0)
				PreferencesHelper.getInstance().setHeightContainerForTabs(container.getHeight());

			// The first pane takes all the space through weight 1 and has no pane before it, so
			// its drag handle is hidden.
			if (container.getChildCount() == 0) {
				LinearLayout.LayoutParams paramsNewTab = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
				newTab.setLayoutParams(paramsNewTab);
				greenCircle.setVisibility(View.INVISIBLE);
			} else {
				if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					ConstraintLayout previousTab = (ConstraintLayout) container.getChildAt(container.getChildCount() - 1);

					// The previous pane gets weight 1 when it is the only one, otherwise an equal
					// share. For example, a stored height of 1200 with two panes present gives
					// 1200 / 3 = 400 px.
					LinearLayout.LayoutParams paramsPreviousTab = (container.getChildCount() == 1)
							? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f)
								: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (PreferencesHelper.getInstance().getHeightContainerForTabs() / (container.getChildCount() + 1)));
				previousTab.setLayoutParams(paramsPreviousTab);

				// If no height has ever been stored, the new pane gets a fixed 800 px; otherwise
				// it gets the same share as the previous pane.
				LinearLayout.LayoutParams paramsNewTab = (PreferencesHelper.getInstance().getHeightContainerForTabs() == 0)
						? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 800)
						: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (PreferencesHelper.getInstance().getHeightContainerForTabs() / (container.getChildCount() + 1)));
					newTab.setLayoutParams(paramsNewTab);

					// Dragging the divider handle shrinks the new tab and grows the previous one,
					// looked up at touch time because closing a tab moves the later ones up.
					greenCircle.setOnTouchListener((view, event) -> {
						View previous = container.getChildAt(newTab.getId() - 1);

						// Y is relative to the handle, so a positive value means the finger is
						// below the handle's top and a negative value means it is above.
						int height = (int) event.getY();
						int heightLittleView = greenCircle.getHeight();

						// Margin the raw position must clear: none for the pane with id 1,
						// otherwise twice the handle height.
						int startHeight = (newTabContainer.getId() == 1) ? 0 : greenCircle.getHeight() * 2;
						// With more than two panes, the finger must stay below the top offset of
						// the pane above; with two panes that limit is 0.
						int previousHeight = (container.getChildCount() > 2) ? (int) previous.getY() : 0;

						// Only MOVE events act, and only while the raw position, less the margin,
						// is below that limit; DOWN and UP change nothing.
						if (event.getAction() == MotionEvent.ACTION_MOVE && event.getRawY() - startHeight > previousHeight) {
										LinearLayout.LayoutParams ParamsLL = (LinearLayout.LayoutParams) previous.getLayoutParams();

										if (event.getRawY() > getStatusBarHeight()) {
										// paramsNewTab is the same object set on newTab, so it
										// keeps the running size across moves. For example, with a
										// 40 px handle, a 400 px pane and y 30, the pane becomes
										// 370 px; a 60 px pane with y 30 is clamped to 41 px.
										if (paramsNewTab.height > heightLittleView)  {
											paramsNewTab.height -= height;
											if (paramsNewTab.height <= heightLittleView) paramsNewTab.height = heightLittleView + 1;
										}
									}

										newTab.setLayoutParams(paramsNewTab);

									// Steps under 100 px, negative ones included, are also added
									// to the pane above, so it gains what this pane lost. Once
									// this pane is clamped to within 2 px of the handle size, the
									// pane above stops growing.
									if (height < 100) {
											if (paramsNewTab.height > heightLittleView + 2) ParamsLL.height += height;
											previous.setLayoutParams(ParamsLL);
										}
						}
					// Returning true consumes the gesture, which keeps the later MOVE events
					// coming to this listener.
					return true;});

				} else {
					// Side-by-side layout applies the same rules as above to widths, storing the
					// container width once it has been measured.
					if (container.getWidth() != 0)
						PreferencesHelper.getInstance().setWidthContainerForTabs(container.getWidth());

					ConstraintLayout previousTab = (ConstraintLayout) container.getChildAt(container.getChildCount() - 1);

					LinearLayout.LayoutParams paramsPreviousTab = (container.getChildCount() == 1)
							? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
							: new LinearLayout.LayoutParams((PreferencesHelper.getInstance().getWidthContainerForTabs() / (container.getChildCount() + 1)), ViewGroup.LayoutParams.MATCH_PARENT);
					previousTab.setLayoutParams(paramsPreviousTab);

				// Without a stored width, the new pane gets a fixed 1100 px.
				LinearLayout.LayoutParams paramsNewTab = (PreferencesHelper.getInstance().getWidthContainerForTabs() == 0)
						? new LinearLayout.LayoutParams(1100, ViewGroup.LayoutParams.MATCH_PARENT)
						: new LinearLayout.LayoutParams((PreferencesHelper.getInstance().getWidthContainerForTabs() / (container.getChildCount() + 1)), ViewGroup.LayoutParams.MATCH_PARENT);
				newTab.setLayoutParams(paramsNewTab);

					greenCircle.setOnTouchListener((view, event) ->  {
						View previous = container.getChildAt(newTab.getId() - 1);

						int width = (int) event.getX();
						int widthLittle = greenCircle.getWidth();

						int startWidth = (newTab.getId() == 1) ? 0 : greenCircle.getWidth() * 2;
						int previousWidth = (container.getChildCount() > 2) ? (int) previous.getX() : 0;

						if (event.getAction() == MotionEvent.ACTION_MOVE && event.getRawX() - startWidth > previousWidth) {
										LinearLayout.LayoutParams ParamsLL = (LinearLayout.LayoutParams) previous.getLayoutParams();

									if (event.getRawY() > getStatusBarHeight()) {
										if (paramsNewTab.width > widthLittle)  {
											paramsNewTab.width -= width;
											if (paramsNewTab.width <= widthLittle) paramsNewTab.width = widthLittle + 1;
										}
									}

									newTab.setLayoutParams(paramsNewTab);

									if (width < 100) {
											if (paramsNewTab.width > widthLittle + 2) ParamsLL.width += width;
											previous.setLayoutParams(ParamsLL);
										}
								}
								return true;
					});
				}
			}
		// Listeners are wired before the pane joins the container. They read the id when an event
		// fires, so later renumbering still reaches the right pane.
		setListenerTab(newTab);

		// Appended last, which matches the id given above.
		container.addView(newTabContainer);
	}

	/**
	 * Removes the pane at the given index and adds its size to a neighbour, so the remaining panes
	 * keep filling the container.
	 */
	public void deleteTab(int position) {
		LinearLayout container = activity.findViewById(R.id.container_for_tabs);

		// When the first tab goes, the next one takes its height (its width side by side) and id 0.
		// Its handle and divider are hidden because it becomes first.
		if(position == 0){
			// With a single pane there is no next child; the NullPointerException is caught and
			// logged, and the lone pane is still removed below.
			try {
				LinearLayout.LayoutParams ParamsLL = (LinearLayout.LayoutParams) (container.getChildAt(position + 1)).getLayoutParams();
				(container.getChildAt(position + 1)).setId(position);
				// The size is read from the pane still at index 0 before it is removed. For
				// example, 500 px plus the next pane's 300 px gives 800 px.
				if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					ParamsLL.height = (container.getChildAt(position)).getHeight() + ParamsLL.height;
				else ParamsLL.width = (container.getChildAt(position)).getWidth() + ParamsLL.width;

				(container.getChildAt(position + 1)).setLayoutParams(ParamsLL);

				ImageView greenCircle = (container.getChildAt(position + 1)).findViewById(R.id.divider_button);
				View divider = (container.getChildAt(position + 1)).findViewById(R.id.divider);
				greenCircle.setVisibility(View.INVISIBLE);
				divider.setVisibility(View.INVISIBLE);
			} catch(NullPointerException myExc) {
				Log.e("Error", "TabPresenter -> deleteTab -> "+ myExc);
			}

			container.removeViewAt(position);
		} else {
			// Any other position gives its height (its width side by side) to the tab before it.
			// Position must be a valid index here, because nothing is caught.
			LinearLayout.LayoutParams ParamsLL = (LinearLayout.LayoutParams) (container.getChildAt(position - 1)).getLayoutParams();
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				ParamsLL.height = (container.getChildAt(position)).getHeight() + ParamsLL.height;
			else ParamsLL.width = (container.getChildAt(position)).getWidth() + ParamsLL.width;

			(container.getChildAt(position - 1)).setLayoutParams(ParamsLL);

			container.removeViewAt(position);
		}
		// The tabs after the removed one move up a place, so their ids follow their new index.
		for (int i = position; i < container.getChildCount(); i++) container.getChildAt(i).setId(i);
	}

	@SuppressLint({"ClickableViewAccessibility","SetJavaScriptEnabled", "ResourceType"})
	private void setListenerTab(View newTab) {
		commonPresenter = new CommonPresenter();
		commonPresenter.attachView(activity);

		GridView gridViewFavorites = newTab.findViewById(R.id.grid_view);

		WebView webView = newTab.findViewById(R.id.webView);

		// JavaScript is turned on for each pane's WebView, and its page loads go through a new
		// WebViewAppClient.
		webView.getSettings().setJavaScriptEnabled(true);
		WebViewAppClient webViewAppClient = new WebViewAppClient();
		webView.setWebViewClient(webViewAppClient);

		EditText searchInput = newTab.findViewById(R.id.search_input);
		LinearLayout searchImage = newTab.findViewById(R.id.search_image);

		Button searchImageButton = newTab.findViewById(R.id.search_image_button);

		ImageButton homeButton = newTab.findViewById(R.id.home_button);
		ImageButton backButton = newTab.findViewById(R.id.back_button);
		ImageButton forwardButton = newTab.findViewById(R.id.forward_button);

		ImageButton refreshButton = newTab.findViewById(R.id.refresh_button);
		ImageButton favoritesButton = newTab.findViewById(R.id.favorites_button);

		// Each pane gets its own adapter built on the grid_item layout; the grid is redrawn again
		// whenever any pane saves a favorite.
		TabAdapter tabAdapter = new TabAdapter(activity, R.layout.grid_item);
		gridViewFavorites.invalidateViews();
		gridViewFavorites.setAdapter(tabAdapter);

		gridViewFavorites.setOnItemClickListener((parent, view, position, id) -> {

			// The clicked position indexes getAllFavorites(), so the grid must show that list in
			// the same order.
			List<Favorites> allFavorites = DataManager.getInstance().getAllFavorites();

			// newTab.getId() is read at click time, so the pane's current index is passed even
			// after earlier panes were closed.
			commonPresenter.selectTab(allFavorites.get(position).getUrl(), webView, homeButton, favoritesButton,
					backButton, refreshButton, searchInput, searchImage, newTab.getId());

			AnalyticsEventsKt.logEvent(AnalyticsEventsKt.LOAD_FROM_FAVORITES);
		});

		// Each finger lift passes the WebView to listenerHistoryWebView. Returning false lets the
		// WebView still handle the touch itself, such as scrolling and link taps.
		webView.setOnTouchListener((View v, MotionEvent event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP)
				commonPresenter.listenerHistoryWebView(webView, favoritesButton, searchInput);
			return false;});

		searchInput.setOnKeyListener((View v, int keyCode, KeyEvent event) -> {
			// Only an Enter key press is handled; other keys return false and reach the EditText
			// as usual.
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
				String url_text = searchInput.getText().toString();
				// Empty text starts no search, but the keyboard is still hidden and the key is
				// still consumed.
				if (!url_text.equals("")) {
					commonPresenter.searchWeb(url_text, webView, homeButton, favoritesButton,
							backButton, refreshButton, searchInput, searchImage, newTab.getId());
					AnalyticsEventsKt.logEvent(AnalyticsEventsKt.WRITE_TEXT);
				}
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) imm.hideSoftInputFromWindow(searchInput.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return true;
			}
			return false;});

		// The button and the search_image row both swap the row for the text field, focus the
		// field and ask for the keyboard.
		searchImageButton.setOnClickListener(v -> {
			searchImage.setVisibility(View.GONE);
			searchInput.setVisibility(View.VISIBLE);

			searchInput.requestFocus();
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
		});

		View.OnClickListener showSearch = v -> {
			searchImage.setVisibility(View.GONE);
			searchInput.setVisibility(View.VISIBLE);

			searchInput.requestFocus();
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
		};

		searchImage.setOnClickListener(showSearch);

		// Home goes through clickHomeWebView with the pane's id at click time.
		View.OnClickListener refreshScreen = v -> 	 commonPresenter.clickHomeWebView(webView, searchInput, favoritesButton, newTab.getId());
		homeButton.setOnClickListener(refreshScreen);

		backButton.setOnClickListener(v -> commonPresenter.clickBackWebView(webView, searchInput, homeButton, favoritesButton,
				backButton, refreshButton, forwardButton,  searchImage, newTab.getId()));

		forwardButton.setOnClickListener(v -> commonPresenter.clickForwardWebView(webView, refreshButton, forwardButton));

		refreshButton.setOnClickListener(v -> commonPresenter.clickRefreshWebView(webView));

		// Saving a favorite redraws the grid in every pane, not only this one. Each child is cast
		// to ConstraintLayout because addNewTab creates every pane as one.
		favoritesButton.setOnClickListener(v -> {
			commonPresenter.saveFavorites(webView, favoritesButton);
			gridViewFavorites.invalidateViews();
			LinearLayout container = this.activity.findViewById(R.id.container_for_tabs);
			for(int i = 0; i < container.getChildCount(); i++){
				ConstraintLayout innerContainerConstraintLayout = (ConstraintLayout) container.getChildAt(i);
				GridView newGridViewFavorites = innerContainerConstraintLayout.findViewById(R.id.grid_view);

				newGridViewFavorites.invalidateViews();
			}

		});
	}

	/**
	 * Reads the platform status_bar_height dimension in pixels. A resource id of 0 means it was
	 * not found; the result then stays 0, and the status bar checks in the drag handlers pass for
	 * any positive raw position.
	 */
	private int getStatusBarHeight() {
		int result = 0;
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
			result = activity.getResources().getDimensionPixelSize(resourceId);
		return result;
	}

	/**
	 * Loads firstTab into the pane at index j and secondTab into the pane at index i, and shows
	 * each URL in that pane's search field. Both indexes must be existing children, or getChildAt
	 * returns null.
	 */
	public void moveTabs(int j, String firstTab, int i, String secondTab){
		LinearLayout container = activity.findViewById(R.id.container_for_tabs);

		WebView firstWebView = (container.getChildAt(j)).findViewById(R.id.webView);
		firstWebView.loadUrl(firstTab);

		EditText firstSearchInput = (container.getChildAt(j)).findViewById(R.id.search_input);
		firstSearchInput.setText(firstTab);

		WebView secondWebView = (container.getChildAt(i)).findViewById(R.id.webView);
		secondWebView.loadUrl(secondTab);

		EditText secondSearchInput = (container.getChildAt(i)).findViewById(R.id.search_input);
		secondSearchInput.setText(secondTab);
	}
}
