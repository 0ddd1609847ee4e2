/*
 * Stacks a ViewPager, filling the spare height, above a horizontally scrolling row of thumbnails.
 * The items list is shared: addGalleryItems appends to it and adds a thumbnail per item, the
 * pager's adapter counts it, and each ImageFragment reads it through its container. The setters
 * return this for chaining. setThumbnailSize must come before addGalleryItems, and pages appear
 * only once setFragmentManager has set an adapter. Swipes, thumbnail taps and a changed layout all
 * go through showThumbnail, which keeps the row centred on the current page.
 */
package com.elmelix.photo.mirror.blend.editor.scrollgalleryview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elmelix.photo.mirror.blend.editor.util.TouchImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager over the full pictures of its items with a scrolling row of their thumbnails under it.
 * Tapping a thumbnail shows its page; the row follows the page shown.
 */
public class ScrollGalleryView extends LinearLayout {

    /**
     * One shared callback that does nothing, passed to both loads.
     */
    private static final ImageLoader.LoadCallback NO_CALLBACK = new ImageLoader.LoadCallback() {
        @Override
        public void onLoaded() {
        }
    };

    /**
     * An item's index here is both its page position and its thumbnail's child index in
     * thumbnailRow.
     */
    private final List<GalleryItem> items = new ArrayList<GalleryItem>();
    private final ViewPager pager;
    private final HorizontalScrollView thumbnailScroll;
    private final LinearLayout thumbnailRow;
    private int thumbnailSize;
    private boolean zoomEnabled;

    public ScrollGalleryView(Context context) {
        this(context, null);
    }

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // The fragment pages are added to the pager by its id, so it needs one.
        pager = new ViewPager(context);
        pager.setId(ViewCompat.generateViewId());
        // Height 0 with weight 1 gives the pager all the height the thumbnail row does not use.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        thumbnailScroll = new HorizontalScrollView(context);
        thumbnailRow = new LinearLayout(context);
        thumbnailRow.setOrientation(HORIZONTAL);
        thumbnailScroll.addView(thumbnailRow);
        addView(thumbnailScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // This keeps the row in step when the user swipes between pages.
                showThumbnail(position);
            }
        });
    }

    /** Side of the square thumbnails in pixels, for the items added after it. */
    public ScrollGalleryView setThumbnailSize(int size) {
        // Each thumbnail gets its size when it is added. Left at 0, thumbnails are laid out 0 by 0
        // and cannot be seen.
        thumbnailSize = size;
        return this;
    }

    /** With zoom on, the full pictures are TouchImageViews that pan and pinch-zoom. */
    public ScrollGalleryView setZoomEnabled(boolean zoomEnabled) {
        // This is read only when a page view is made, so a change affects only pages made after
        // it.
        this.zoomEnabled = zoomEnabled;
        return this;
    }

    /** The manager the page fragments live in; sets the pager's adapter. */
    public ScrollGalleryView setFragmentManager(FragmentManager fragmentManager) {
        // Each call sets a new adapter, and every page it makes is built from its position alone.
        pager.setAdapter(new FragmentStatePagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return ImageFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return items.size();
            }
        });
        return this;
    }

    /** Adds a page and a thumbnail for each item, in order. */
    public ScrollGalleryView addGalleryItems(List<GalleryItem> galleryItems) {
        for (GalleryItem item : galleryItems) {
            // The index is captured as final so the click listener opens the page this thumbnail
            // belongs to.
            final int position = items.size();
            items.add(item);

            ImageView thumbnail = new ImageView(getContext());
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            thumbnailRow.addView(thumbnail, new LayoutParams(thumbnailSize, thumbnailSize));
            item.getLoader().loadThumbnail(getContext(), thumbnail, NO_CALLBACK);
        }
        // With no adapter yet, the new items are counted when setFragmentManager sets one.
        if (pager.getAdapter() != null)
            pager.getAdapter().notifyDataSetChanged();
        return this;
    }

    public void setCurrentItem(int position) {
        pager.setCurrentItem(position);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The pager's current page can be set before the views have sizes. Centring needs real
        // widths, so it is done again after every layout change.
        super.onLayout(changed, l, t, r, b);
        // A page chosen before the first layout is brought into the thumbnail row here.
        if (changed)
            showThumbnail(pager.getCurrentItem());
    }

    /** Scrolls the thumbnail row so the given page's thumbnail is centred. */
    private void showThumbnail(int position) {
        View thumbnail = thumbnailRow.getChildAt(position);
        // With no thumbnail at that position, for example in an empty gallery, nothing scrolls.
        // For example, a thumbnail at left 500 and width 100 in a row 400 wide scrolls to 350,
        // which places it at 150 to 250, the middle of the view.
        if (thumbnail != null)
            thumbnailScroll.smoothScrollTo(thumbnail.getLeft()
                    - (thumbnailScroll.getWidth() - thumbnail.getWidth()) / 2, 0);
    }

    /**
     * One page: the full picture of the item at its position, drawn by that item's loader. It
     * finds the items through its container, the pager inside a ScrollGalleryView.
     */
    public static class ImageFragment extends Fragment {
        private static final String POSITION = "position";

        /**
         * The fragment manager needs this empty public constructor to make the fragment again. Its
         * position comes back from the arguments Bundle.
         */
        public ImageFragment() {
        }

        static ImageFragment newInstance(int position) {
            ImageFragment fragment = new ImageFragment();
            Bundle args = new Bundle();
            args.putInt(POSITION, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A page the fragment manager restores after re-creation may find no pager (the new
            // pager has a new id); it stays empty and the new pager makes its own pages.
            if (container == null)
                return null;
            // The container is the pager, and its parent must be a ScrollGalleryView. A page used
            // in any other view would fail this cast.
            ScrollGalleryView gallery = (ScrollGalleryView) container.getParent();
            ImageView imageView = gallery.zoomEnabled
                    ? new TouchImageView(getActivity()) : new ImageView(getActivity());
            // The position taken from the arguments must still be a valid index into the gallery's
            // items.
            gallery.items.get(getArguments().getInt(POSITION)).getLoader()
                    .loadImage(getActivity(), imageView, NO_CALLBACK);
            return imageView;
        }
    }
}
