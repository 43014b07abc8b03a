/*
 * Backs the drag-and-drop tab list. The constructor copies the stored tabs into parallel lists of
 * names and preview paths. The bind and touch callbacks then edit those lists as rows are closed,
 * swiped or dragged, and removeTabs hands the results to the caller. Closes are recorded in
 * removeTabsPositionList, and drags are recorded as from/to pairs in moveList together with the
 * isMove flag. commonTabList keeps the names as first loaded and is never edited, so the caller
 * can compare before and after. Only the adapter's own lists change here; stored tabs are left
 * alone.
 */
package com.velvarix.MultitaskingSplitScreen.view.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.velvarix.MultitaskingSplitScreen.R;
import com.velvarix.MultitaskingSplitScreen.constants.Constants;
import com.velvarix.MultitaskingSplitScreen.data.DataManager;
import com.velvarix.MultitaskingSplitScreen.data.storage.tab.model.TabItem;
import com.velvarix.MultitaskingSplitScreen.presenter.CommonPresenter;
import com.velvarix.MultitaskingSplitScreen.presenter.helper.ItemTouchHelperAdapter;
import com.velvarix.MultitaskingSplitScreen.presenter.helper.ItemTouchHelperViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {
    /**
     * Shown names. Index i here matches index i in bitmapList, so every removal or swap must touch
     * both lists.
     */
    private final List<String> tabList = new ArrayList<>();
    /**
     * Names as loaded in the constructor, left unchanged by closes, dismissals and moves.
     */
    private final List<String> commonTabList = new ArrayList<>();
    /**
     * Preview file paths, with null for a slot that had no stored tab.
     */
    private final List<String> bitmapList = new ArrayList<>();
    /**
     * Flat list of pairs, two entries per move: a drag from 0 to 1 and then from 1 to 2 gives [0,
     * 1, 1, 2].
     */
    private final List<Integer> moveList = new ArrayList<>();
    /**
     * Positions of closed rows, each relative to the list at that click. On five rows, closing row
     * 2 twice gives [2, 2], which is original rows 2 and 3.
     */
    private final List<Integer> removeTabsPositionList = new ArrayList<>();

    /**
     * Set by the first move and never reset afterwards.
     */
    private boolean isMove = false;

    /**
     * Fills rows for tab ids 0 to countTab-1. Stored tabs are first indexed by id in a
     * SparseArray, so the id rather than the storage order decides each row. When an id has no
     * stored tab, get returns null and requireNonNull throws before anything is added. The catch
     * then adds the default URL with no preview: countTab 3 with tabs stored for ids 0 and 2 gives
     * the rows name0, URL, name2.
     */
    RecyclerListAdapter(int countTab, Activity context) {
        CommonPresenter commonPresenter = new CommonPresenter();
        commonPresenter.attachView(context);
        String url = Constants.URL_HTTP;

        SparseArray<TabItem> sparseArrayAllTab = new SparseArray<>();
        for (int index = 0; index < DataManager.getInstance().getAllTab().size(); index++) {
            sparseArrayAllTab.put(DataManager.getInstance().getAllTab().get(index).getId(), new TabItem(DataManager.getInstance().getAllTab().get(index).getId(), DataManager.getInstance().getAllTab().get(index).getName(), DataManager.getInstance().getAllTab().get(index).getBitmapUri()));
        }

        for (int i = 0; i < countTab; i++) {
            try {
                tabList.add(Objects.requireNonNull(sparseArrayAllTab.get(i)).getName());
                commonTabList.add(sparseArrayAllTab.get(i).getName());
                bitmapList.add(sparseArrayAllTab.get(i).getBitmapUri());
            } catch (NullPointerException ignored) {
                tabList.add(url);
                commonTabList.add(url);
                bitmapList.add(null);
            }
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tab_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        holder.url.setText(tabList.get(position));

        try {
            // The cached image for this path is invalidated first, so a rewritten preview file at
            // the same path is reloaded rather than served from Picasso's memory cache.
            Picasso.get().invalidate("file://" + bitmapList.get(position));
            Picasso.get().load("file://" + bitmapList.get(position)).into(holder.preview);
        } catch (IndexOutOfBoundsException | NullPointerException e)  {
            // If the load throws, into is never reached, and a recycled row keeps the preview it
            // showed before.
            Log.e("Error", String.valueOf(e));
        }

        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position is read at the click, since a drag moves rows without
                // rebinding them. Recorded positions are relative to the list as it was at each
                // click.
                int position = holder.getAdapterPosition();
                tabList.remove(position);
                bitmapList.remove(position);

                removeTabsPositionList.add(position);

                notifyItemRemoved(position);
                // Marks the rows from the removed position onward as changed, so they are rebound
                // to the shifted names and previews.
                notifyItemRangeChanged(position, tabList.size());
            }
        });
    }

    /**
     * Only tabList and bitmapList change here. A dismissal is not added to removeTabsPositionList.
     */
    @Override
    public void onItemDismiss(int position) {
        tabList.remove(position);
        bitmapList.remove(position);
        // Unlike a close click, this gives no range-changed notification.
        notifyItemRemoved(position);

    }

    /**
     * Only tabList and bitmapList are swapped. Each call appends a (from, to) pair to moveList, for example [0, 1]
     * for a swap of rows 0 and 1. Returning true tells ItemTouchHelper the move was accepted.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(tabList, fromPosition, toPosition);
        Collections.swap(bitmapList, fromPosition, toPosition);

        moveList.add(fromPosition);
        moveList.add(toPosition);

        notifyItemMoved(fromPosition, toPosition);

        isMove = true;

        return true;
    }

    @Override
    public int getItemCount() {
        // Follows tabList, so the count drops with each close or dismissal.
        return tabList.size();
    }

    /**
     * Holds a row's name text, close icon and preview image. Both selection callbacks are empty,
     * so a drag changes nothing about the row from here.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        final TextView url;
        final ImageView closeButton;
        ImageView preview;

        ItemViewHolder(View itemView) {
            super(itemView);

            url = itemView.findViewById(R.id.text);
            closeButton = itemView.findViewById(R.id.closeButtonTab);
            preview = itemView.findViewById(R.id.imageViewTabsItem);
        }

        @Override
        public void onItemSelected() { }

        @Override
        public void onItemClear() { }
    }

    /**
     * Reports state in a fixed order: current names, original names, closed positions, then the
     * move flag with its pairs. The list objects themselves are passed, so the receiver gets
     * references to the adapter's lists.
     */
    void removeTabs(TabFragment.CallbackRemoveTabs callbackRemoveTabs) {
        callbackRemoveTabs.onRemoveTabs(tabList);
        callbackRemoveTabs.onAllTabs(commonTabList);
        callbackRemoveTabs.onRemoveTabsPosition(removeTabsPositionList);
        callbackRemoveTabs.onMove(isMove, moveList);
    }
}
