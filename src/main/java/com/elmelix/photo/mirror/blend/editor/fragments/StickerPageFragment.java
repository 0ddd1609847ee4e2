/*
 * Every page reads and writes the static InitialCropActivity.stickerItems directly, so all pages
 * share the selection and it survives page changes. After each tap the page recounts the selected
 * stickers, stores the total in InitialCropActivity.selectedStickerCount and passes it as text to
 * whichever of the two sticker activities hosts the page.
 */
package com.elmelix.photo.mirror.blend.editor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.elmelix.photo.mirror.blend.editor.R;
import com.elmelix.photo.mirror.blend.editor.model.StickerItem;
import com.elmelix.photo.mirror.blend.editor.ui.AddStickerActivity;
import com.elmelix.photo.mirror.blend.editor.ui.AddStickerMirrorActivity;
import com.elmelix.photo.mirror.blend.editor.ui.InitialCropActivity;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

/**
 * One page of the sticker picker. Page p shows the stickers PAGE_SIZE * p onwards of
 * InitialCropActivity.stickerItems, so the ten pages show s0 to s391; a tap selects or unselects
 * one.
 * While the sticker screen refills the list, a page built then is empty.
 */
public class StickerPageFragment extends Fragment {
    static final int PAGE_SIZE = 40;

    /**
     * These bounds are fixed when the view is made. A later change to the list's size shows only
     * after the page's view is made again.
     */
    private int start, end;
    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = (GridView) inflater.inflate(R.layout.fragment_sticker_page, container, false);
        start = FragmentPagerItem.getPosition(getArguments()) * PAGE_SIZE;
        // For example, with 90 stickers page 2 gets start 80 and end min(120, 90) = 90, so it
        // shows 10. With an empty list, min gives 0, and max raises end back to start, so getCount
        // is 0 rather than negative.
        end = Math.max(start, Math.min(start + PAGE_SIZE, InitialCropActivity.stickerItems.size()));
        adapter = new StickerAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts from the top of this page, so start is added to reach the item's
                // place in the whole list.
                StickerItem item = InitialCropActivity.stickerItems.get(start + position);
                item.setSelected(!item.isSelected());
                // This redraws only this page's check marks. Other pages show the new state when
                // their cells are next bound.
                adapter.notifyDataSetChanged();
                // The whole list is counted again instead of adding or subtracting one, so the
                // total stays right even if the list was refilled or changed on another page.
                int count = 0;
                for (StickerItem s : InitialCropActivity.stickerItems) {
                    if (s.isSelected()) {
                        count++;
                    }
                }
                InitialCropActivity.selectedStickerCount = count;
                // Any other host activity gets no count update, although selectedStickerCount is
                // still set.
                if (getActivity() instanceof AddStickerActivity) {
                    ((AddStickerActivity) getActivity()).setStickerCount(String.valueOf(count));
                } else if (getActivity() instanceof AddStickerMirrorActivity) {
                    ((AddStickerMirrorActivity) getActivity()).setStickerCount(String.valueOf(count));
                }
            }
        });
        return gridView;
    }

    /**
     * The page's slice of stickerItems, read when each thumbnail is bound.
     */
    class StickerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // This is between 0 and PAGE_SIZE, given the bounds set in onCreateView.
            return end - start;
        }

        @Override
        public StickerItem getItem(int position) {
            return InitialCropActivity.stickerItems.get(start + position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the item's index in the whole list, so it is unique across pages.
            return start + position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled cell is reused as it is. Its image and check mark are always reset below,
            // so no state from the old sticker is left.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_sticker, parent, false);
            }
            StickerItem item = getItem(position);
            // The sticker is found by its drawable resource name at bind time. getIdentifier
            // returns 0 when no drawable has that name.
            int id = getResources().getIdentifier(item.getName(), "drawable", getActivity().getPackageName());
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(id);
            view.findViewById(R.id.check).setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
