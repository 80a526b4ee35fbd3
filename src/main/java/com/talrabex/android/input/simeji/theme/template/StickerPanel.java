/*
 * Shows a paged grid of sticker packages, two per row, built on the shared download view like the
 * emoji panel. The adapter turns list positions into pairs of items from getItems() and adds a
 * privacy row that opens the terms page. It counts one extra ad row when ads are on and items
 * exist. Each bound cell records its absolute item index on its container and lets the panel bind
 * its icon and label.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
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
import com.talrabex.android.input.simeji.theme.data.loader.StickerListLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.json.JSONObject;

public class StickerPanel extends AbstractDownloadView {
    /**
     * Only grows, and holds each non-empty package name once.
     */
    private ArrayList<String> selectedPackages = new ArrayList<String>();

    public StickerPanel(Context context, final MetaCallback callback, final InstallActionListener installer) {
        super(context, callback, installer);
    }

    @Override
    protected View buildView(final GalleryListView listView, final JsonItemAdapter adapter) {
        return listView.createView(getContext(), adapter, this);
    }

    @Override
    public void onPackageSelected(String pkg) {
        // Empty and repeated names are skipped, so notifyAdapter runs only for a new package.
        if (!TextUtils.isEmpty(pkg) && !selectedPackages.contains(pkg)) {
            selectedPackages.add(pkg);
            notifyAdapter();
        }
    }

    @Override
    protected PagedJsonLoader createLoader() {
        return new StickerListLoader();
    }

    @Override
    protected JsonItemAdapter createAdapter() {
        // The panel serves both as gallery listener and as the owner that bindRow calls back into.
        AdListAdapter adapter = new StickerAdapter(getContext(), this, R.id.tag_item_click, this);
        // Ad setting is applied when the adapter is created; later changes to adEnabled need a new
        // adapter.
        adapter.setAdEnabled(adEnabled);
        return adapter;
    }

    @Override
    public void onRefresh() {
        // Refresh is handled by requesting the next page.
        loadNextPage();
    }

    private static class StickerAdapter extends AdListAdapter {
        public StickerAdapter(Context context, GalleryListView.GalleryListener listener, int itemClickId, AbstractDownloadView owner) {
            super(context, listener, itemClickId, owner);
        }

        // Each row shows two stickers; the row after the first one is skipped when the ad row is enabled
        private int getFirstItemIndex(int position) {
            // With ads on, position 0 covers items 0 and 1, and position 2 maps to (2 - 1) * 2 =
            // 2, covering items 2 and 3. With ads off, position 2 covers items 4 and 5.
            return (adEnabled && position > 1 ? position - 1 : position) * 2;
        }

        @Override
        protected View getItemView(final int itemType, final int position, View convertView, final ViewGroup parent) {
            // Type 0 is a sticker row; any other type reaching here gets the privacy row.
            if (itemType == 0) {
                final StickerHolder holder;
                if (convertView == null) {
                    final View itemView = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);
                    holder = new StickerHolder(itemView, getItemClickListener());
                } else {
                    holder = (StickerHolder) convertView.getTag();
                }
                bindRow(holder, position);
                return holder.itemView;
            } else {
                if (convertView == null) {
                    // The privacy row is set up only when first inflated; a recycled one keeps its
                    // underline and listener.
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_subtype_privacy, parent, false);
                    TextView textLabel = (TextView) convertView.findViewById(R.id.guide_privacy);
                    //スタンプテーマはprivacy policyのリンクにunderlineをつける
                    textLabel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    textLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://terms.example/page/terms/sticker-theme.html"));
                            // Opens the terms page only when some activity can handle the view
                            // intent; otherwise the tap does nothing instead of throwing
                            // ActivityNotFoundException.
                            if (intent.resolveActivity(StickerAdapter.this.context.getPackageManager()) != null) {
                                StickerAdapter.this.context.startActivity(intent);
                            }
                        }
                    });
                }
                return convertView;
            }
        }

        @Override
        public JSONObject getItemAt(final int position) {
            // Always null, so getItem gives null; cells are read from getItems() by index.
            return null;
        }

        protected void bindRow(final StickerHolder holder, final int pos) {
            try {
                // Binds cells start and start + 1. With 5 items, the row starting at 4 shows item
                // 4 and hides its second cell.
                int start = getFirstItemIndex(pos);
                for (int i = start; i < start + 2; ++i) {
                    int index = i - start;
                    if (i >= getItems().length()) {
                        // INVISIBLE keeps the empty cell's space, so a lone item keeps its column
                        // width.
                        holder.containers[index].setVisibility(View.INVISIBLE);
                        continue;
                    }
                    final JSONObject json = getItems().getJSONObject(i);
                    if (json == null) {
                        holder.containers[index].setVisibility(View.INVISIBLE);
                        // A null item hides its cell and stops binding the rest of the row.
                        return;
                    }
                    final AbstractDownloadView downloadView = getOwner();
                    if (downloadView != null) {
                        downloadView.bindIcon(json, holder.images[index]);
                        // The label gets the absolute item index i.
                        downloadView.bindLabel(json, holder.titleViews[index], i);
                    }
                    holder.containers[index].setVisibility(View.VISIBLE);
                    ImageLoader.loadPreview(json, holder.iconViews[index]);
                    // The tag holds the absolute item index, not the row position, tying each cell
                    // to its item.
                    holder.containers[index].setTag(getTagKey(), Integer.valueOf(i));
                }
            } catch (Exception e) {
                // Any failure is only logged, leaving the rest of the row as it was.
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            // Rounds up: 5 items give 3 rows; then the privacy row, and the ad row when enabled.
            return getItems() != null ? (getItems().length() + 2 - 1) / 2 + 1 + (adEnabled && getItems().length() > 0 ? 1 : 0) : 0;
        }

        @Override
        public Object getItem(final int pos) {
            return getItemAt(pos);
        }

        @Override
        public long getItemId(final int pos) {
            // Every row reports id 0.
            return 0;
        }

        public static class StickerHolder extends ViewHolder {
            /**
             * Ids are paired by index: entry 0 of each array belongs to the first cell, entry 1 to
             * the second.
             */
            public static final int[] titleIds = new int[]{R.id.item_stamp_title_1, R.id.item_stamp_title_2};
            public static final int[] iconIds = new int[]{R.id.item_stamp_icon_1, R.id.item_stamp_icon_2};
            public static final int[] itemIds = new int[]{R.id.item_1, R.id.item_2};
            public static final int[] imageIds = new int[]{R.id.item_img_1, R.id.item_img_2};
            /**
             * All view arrays are sized by titleIds, two cells, matching the two items bindRow
             * handles per row.
             */
            public TextView[] titleViews = new TextView[titleIds.length];
            public SimpleDraweeView[] iconViews = new SimpleDraweeView[titleIds.length];
            public LinearLayout[] containers = new LinearLayout[titleIds.length];
            public ImageView[] images = new ImageView[titleIds.length];

            public StickerHolder(final View itemView, final View.OnClickListener itemClickListener) {
                super(itemView, null);
                for (int i = 0; i < titleIds.length; ++i) {
                    titleViews[i] = (TextView) itemView.findViewById(titleIds[i]);
                    iconViews[i] = (SimpleDraweeView) itemView.findViewById(iconIds[i]);
                    containers[i] = (LinearLayout) itemView.findViewById(itemIds[i]);
                    // Each cell's container, not the row, carries the click listener.
                    containers[i].setOnClickListener(itemClickListener);
                    images[i] = (ImageView) itemView.findViewById(imageIds[i]);
                }
            }
        }
    }
}
