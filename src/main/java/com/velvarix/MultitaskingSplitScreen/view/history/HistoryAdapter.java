/*
 * Shows History records as list rows with a title and a URL, and reports the record of a tapped
 * row through OnUserClickListener. The adapter keeps the caller's list itself, not a copy, so the
 * rows always index into that list.
 */
package com.velvarix.MultitaskingSplitScreen.view.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvarix.MultitaskingSplitScreen.R;
import com.velvarix.MultitaskingSplitScreen.data.storage.history.model.History;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    /**
     * Read on every bind and every tap, so any change to it shows only after the adapter is
     * notified.
     */
    private List<History> histories;
    private LayoutInflater inflater;
    private OnUserClickListener onUserClickListener;

    HistoryAdapter(Context context, List<History> histories, OnUserClickListener onUserClickListener) {
        this.histories = histories;
        this.inflater = LayoutInflater.from(context);
        this.onUserClickListener = onUserClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.history_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        History history = histories.get(position);
        holder.name.setText(history.getTitle());
        holder.url.setText(history.getUrl());

    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView url;

        ViewHolder(final View view) {
            super(view);
            name = view.findViewById(R.id.nameSite);
            url = view.findViewById(R.id.urlSite);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position as currently laid out picks the record, so a tap uses whatever
                    // sits at that index in histories at that moment.
                    History history = histories.get(ViewHolder.this.getLayoutPosition());
                    HistoryAdapter.this.onUserClickListener.onUserClick(history);
                }
            });
        }
    }


    /**
     * Set by the host when the adapter is built; HistoryFragment passes a lambda.
     */
    public interface OnUserClickListener {
        void onUserClick(History history);
    }
}
