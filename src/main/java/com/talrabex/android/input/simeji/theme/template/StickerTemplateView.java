/*
 * Shows a sticker catalogue as a list of rows, each holding two stickers, followed by a row whose
 * underlined text opens a fixed web page. StickerTemplateView gives its download base a
 * SkinListLoader for paged data and a StickerPagerAdapter for display. The adapter maps each row
 * to two JSON items from getItems() and asks the owning view to bind each item's icon and label.
 * When ads are enabled, row indexes past the second shift down by one before item indexes are
 * computed, and getCount adds one row.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.components.AbstractDownloadView;
import com.talrabex.android.input.simeji.theme.components.AdListAdapter;
import com.talrabex.android.input.simeji.theme.components.GalleryListView;
import com.talrabex.android.input.simeji.theme.components.JsonItemAdapter;
import com.talrabex.android.input.simeji.theme.components.ViewHolder;
import com.talrabex.android.input.simeji.theme.data.loader.PagedJsonLoader;
import com.talrabex.android.input.simeji.theme.data.loader.SkinListLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;

public class StickerTemplateView extends AbstractDownloadView {
    private String selectedPackage;

    public StickerTemplateView(Context context, MetaCallback callback, InstallActionListener installer) {
        super(context, callback, installer);
    }

    @Override
    protected View buildView(GalleryListView listView, JsonItemAdapter adapter) {
        return listView.createView(getContext(), adapter, this);
    }

    @Override
    public void onPackageSelected(String pkg) {
        this.selectedPackage = pkg;
        // The package is stored before notifyAdapter() is called, so any rebinding that follows
        // already sees the new value.
        notifyAdapter();
    }

    @Override
    protected PagedJsonLoader createLoader() {
        return new SkinListLoader();
    }

    @Override
    protected JsonItemAdapter createAdapter() {
        // The view passes itself as both gallery listener and owning download view, and its ad
        // flag is copied into the adapter before the adapter is returned.
        AdListAdapter adapter = new StickerPagerAdapter(getContext(), this, R.id.tag_item_click, this);
        adapter.setAdEnabled(this.adEnabled);
        return adapter;
    }

    @Override
    public void onRefresh() {
        loadNextPage();
    }

    private static class StickerPagerAdapter extends AdListAdapter {
        public StickerPagerAdapter(Context context, GalleryListView.GalleryListener listener, int itemClickId, AbstractDownloadView owner) {
            super(context, listener, itemClickId, owner);
        }

        /**
         * Maps a list row to the index of its first item, two items per row. With ads on, rows
         * after row 1 shift down by one: row 3 gives (3 - 1) * 2 = 4, while without ads it gives
         * 6. Rows 0 and 1 give 0 and 2 either way.
         */
        private int getStartIndex(int row) {
            if ((this.adEnabled) && (row > 1))
                row--;
            return row * 2;
        }

        @Override
        protected View getItemView(int itemType, int position, View convertView, ViewGroup parent) {
            // Type 0 is a two-sticker row and type 1 is the link row; any other type gets no view
            // here.
            if (itemType == 0) {
                StickerItemHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.context).inflate(R.layout.item_sticker, parent, false);
                    holder = new StickerItemHolder(convertView, getItemClickListener());
                } else {
                    // A recycled row's tag must hold the StickerItemHolder made when it was
                    // inflated, or this cast fails.
                    holder = (StickerItemHolder) convertView.getTag();
                }
                bindRow(holder, position);
                return holder.itemView;
            }
            if (itemType == 1) {
                if (convertView == null) {
                    // The underline and click handler are set only on first inflation; a recycled
                    // link row keeps them.
                    convertView = LayoutInflater.from(this.context).inflate(R.layout.item_subtype_privacy, parent, false);
                    ((TextView) convertView.findViewById(R.id.guide_privacy)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    ((TextView) convertView.findViewById(R.id.guide_privacy)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://app-terms.example/page/terms/sticker-theme-global.html"));
                            // Starting the activity only when one resolves avoids
                            // ActivityNotFoundException on a device with no app that can open the
                            // page.
                            if (intent.resolveActivity(StickerPagerAdapter.this.context.getPackageManager()) != null)
                                StickerPagerAdapter.this.context.startActivity(intent);
                        }
                    });
                }
                return convertView;
            }
            return null;
        }

        @Override
        public JSONObject getItemAt(int position) {
            return null;
        }

        protected void bindRow(StickerItemHolder holder, int position) {
            try {
                // Fills the row's two slots from items start and start + 1. A slot past the end of
                // the list becomes INVISIBLE, which keeps its space so the row does not reflow.
                // With 5 items and no ads, row 2 covers items 4 and 5, so slot 1 is hidden.
                int start = getStartIndex(position);
                for (int i = start; i < start + 2; i++) {
                    int slot = i - start;
                    if (i >= getItems().length()) {
                        holder.itemViews[slot].setVisibility(View.INVISIBLE);
                    } else {
                        JSONObject json = getItems().getJSONObject(i);
                        if (json == null) {
                            holder.itemViews[slot].setVisibility(View.INVISIBLE);
                            // A null item hides its slot and ends the loop, so the second slot
                            // keeps whatever state it had from earlier binding.
                            return;
                        }
                        AbstractDownloadView downloadView = getOwner();
                        if (downloadView != null) {
                            downloadView.bindIcon(json, holder.imageViews[slot]);
                            downloadView.bindLabel(json, holder.titleViews[slot], i);
                        }
                        holder.itemViews[slot].setVisibility(View.VISIBLE);
                        ImageLoader.loadPreview(json, holder.iconViews[slot]);
                        // The slot's view is tagged with its item index under getTagKey(), so each
                        // slot carries the position of the item it shows.
                        holder.itemViews[slot].setTag(getTagKey(), Integer.valueOf(i));
                    }
                }
            } catch (Exception e) {
                // Any binding failure, such as a JSON error, is printed, and the rest of the row
                // is left as it stands.
                e.printStackTrace();
            }
        }

        /**
         * Example: 5 items give (5 + 1) / 2 = 3 sticker rows, plus the link row, plus an ad row
         * when ads are on, for 5. An empty list gives 1, the link row alone, and a null list gives
         * 0.
         */
        @Override
        public int getCount() {
            // Rows of two, then the privacy row, and the ad row when enabled.
            if (getItems() != null)
                return (getItems().length() + 2 - 1) / 2 + 1 + (this.adEnabled && getItems().length() > 0 ? 1 : 0);
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        /**
         * Holds the views of both slots of a sticker row; every array is indexed by slot, 0 or 1,
         * matching the id arrays.
         */
        public static class StickerItemHolder extends ViewHolder {
            public static final int[] titleIds = {R.id.item_stamp_title_1, R.id.item_stamp_title_2};
            public static final int[] iconIds = {R.id.item_stamp_icon_1, R.id.item_stamp_icon_2};
            public static final int[] itemIds = {R.id.item_1, R.id.item_2};
            public static final int[] dividerIds = {R.id.divider_1, R.id.divider_2};
            public static final int[] imageIds = {R.id.item_img_1, R.id.item_img_2};
            public TextView[] titleViews = new TextView[titleIds.length];
            public SimpleDraweeView[] iconViews = new SimpleDraweeView[titleIds.length];
            public LinearLayout[] itemViews = new LinearLayout[titleIds.length];
            public ImageView[] imageViews = new ImageView[titleIds.length];

            public StickerItemHolder(View itemView, View.OnClickListener itemClickListener) {
                super(itemView, null);
                for (int i = 0; i < titleIds.length; i++) {
                    this.titleViews[i] = (TextView) itemView.findViewById(titleIds[i]);
                    this.iconViews[i] = (SimpleDraweeView) itemView.findViewById(iconIds[i]);
                    this.itemViews[i] = (LinearLayout) itemView.findViewById(itemIds[i]);
                    // Each slot's whole layout takes the item click listener, and its divider is
                    // hidden once here rather than on every bind.
                    this.itemViews[i].setOnClickListener(itemClickListener);
                    itemView.findViewById(dividerIds[i]).setVisibility(View.GONE);
                    this.imageViews[i] = (ImageView) itemView.findViewById(imageIds[i]);
                }
            }
        }
    }
}
