/*
 * Contract through which a drag helper reports item moves and dismissals to an adapter.
 */
package com.velvarix.MultitaskingSplitScreen.presenter.helper;

public interface ItemTouchHelperAdapter {

    void onItemDismiss(int position);

    boolean onItemMove(int fromPosition, int toPosition);
}
