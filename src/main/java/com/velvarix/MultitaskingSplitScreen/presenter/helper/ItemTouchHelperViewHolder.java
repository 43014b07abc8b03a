/*
 * Hooks a row view holder implements to react when a drag selection starts and ends.
 */
package com.velvarix.MultitaskingSplitScreen.presenter.helper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();


    void onItemClear();
}
