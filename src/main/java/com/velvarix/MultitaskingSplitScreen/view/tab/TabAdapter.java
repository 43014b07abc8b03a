/*
 * Feeds a grid of favorites. The count, items and views all come from the favorites list taken
 * from DataManager when the adapter is built, not from ArrayAdapter's own storage. Each cell shows
 * the favorite's name and its image, loaded by Picasso through a CircularTransformation.
 */
package com.velvarix.MultitaskingSplitScreen.view.tab;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;
import com.velvarix.MultitaskingSplitScreen.R;
import com.velvarix.MultitaskingSplitScreen.data.DataManager;
import com.velvarix.MultitaskingSplitScreen.data.storage.favorites.model.Favorites;

import java.util.List;

public class TabAdapter extends ArrayAdapter<String> {
    private Activity mContext;
    /**
     * The list reference is taken once at construction. The superclass's item list stays empty and
     * is bypassed by the overrides below.
     */
    private List<Favorites> favoritesList = DataManager.getInstance().getAllFavorites();

    public TabAdapter(Activity context, int resource) {
        super(context, resource);
        mContext = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent){
        View currentItemView = convertView;
        TextView name;

        // A new cell is inflated only when no recycled view is given; a recycled one is reused and
        // its image and name are overwritten below.
        if(currentItemView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            currentItemView = layoutInflater.inflate(
                    R.layout.grid_item, parent, false
            );
        }

        ImageView imageView = currentItemView.findViewById(R.id.imageTab);

        name = currentItemView.findViewById(R.id.textTab);
        Picasso.get().load(favoritesList.get(position).getImageUrl())
                .transform(new CircularTransformation(0))
                .into(imageView);

        name.setText(favoritesList.get(position).getName());

        return currentItemView;
    }

    @Override
    public String getItem(int position) {
        return favoritesList.get(position).getName();
    }

    @Override
    public int getCount() {
        return favoritesList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it does not stay with an item if the list changes.
        return position;
    }
}
