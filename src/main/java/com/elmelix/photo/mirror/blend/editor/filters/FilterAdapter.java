/*
 * Binds each FilterItem's thumbnail into a view inflated from adapter_filter and, on a tap, passes
 * that item's Filter to the FilterCallback. The adapter keeps the list it was given rather than a
 * copy, so getItemCount always reflects the list as it is now, and a change to it shows only after
 * a notify call.
 */
package com.elmelix.photo.mirror.blend.editor.filters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elmelix.photo.mirror.blend.editor.R;

import java.util.List;

/** Shows the filter thumbnails; a tap hands that entry's filter to the callback. */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private List<FilterItem> items;
    private FilterCallback callback;
    private Context context;

    public FilterAdapter(List<FilterItem> items, FilterCallback callback, Context context) {
        this.items = items;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        // The item must be final so the anonymous listener can capture it. A fresh listener is set
        // on every bind, so a recycled holder always applies the filter of the item it now shows,
        // not the one it showed before.
        final FilterItem item = items.get(position);
        holder.filterImage.setImageBitmap(item.image);
        holder.filterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onFilterApplied(item.filter);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView filterImage;

        public FilterViewHolder(View itemView) {
            super(itemView);
            // The ImageView is looked up once per holder, so later binds do not search the view
            // tree again.
            filterImage = (ImageView) itemView.findViewById(R.id.filterImage);
        }
    }
}
