package com.talrabex.android.input.simeji.theme.template;

import android.content.Context;
import android.content.Intent;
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
    private String stickerJson;

    public StickerTemplateView(Context paramContext, MetaCallback paramMetaCallback, InstallActionListener paramInstallActionListener) {
        super(paramContext, paramMetaCallback, paramInstallActionListener);
    }

    @Override
    protected View buildView(GalleryListView paramGalleryListView, JsonItemAdapter paramJsonItemAdapter) {
        return paramGalleryListView.createView(getContext(), paramJsonItemAdapter, this);
    }

    @Override
    public void onPackageSelected(String paramString) {
        this.stickerJson = paramString;
        notifyAdapter();
    }

    @Override
    protected PagedJsonLoader createLoader() {
        return new SkinListLoader();
    }

    @Override
    protected JsonItemAdapter createAdapter() {
        AdListAdapter localAdListAdapter = new StickerPagerAdapter(getContext(), this, R.id.tag_item_click, this);
        localAdListAdapter.setAdEnabled(this.checked);
        return localAdListAdapter;
    }

    @Override
    public void onRefresh() {
        loadNextPage();
    }

    private static class StickerPagerAdapter extends AdListAdapter {
        public StickerPagerAdapter(Context paramContext, GalleryListView.GalleryListener paramGalleryListener, int paramInt, AbstractDownloadView paramAbstractDownloadView) {
            super(paramContext, paramGalleryListener, paramInt, paramAbstractDownloadView);
        }

        /**
         * Maps a list row to the index of its first sticker; rows hold two stickers each. With ads
         * on, rows above 1 step back one row for the ad, so row 3 starts at item (3-1)*2 = 4, not
         * 6.
         */
        private int getStartIndex(int paramInt) {
            if ((this.adEnabled) && (paramInt > 1))
                paramInt--;
            return paramInt * 2;
        }

        @Override
        protected View getItemView(int paramInt1, int paramInt2, View paramView, ViewGroup paramViewGroup) {
            // View type 0 is a two-sticker row and type 1 is the privacy footer; any other type
            // returns null.
            if (paramInt1 == 0) {
                StickerItemHolder localStickerItemHolder;
                if (paramView == null) {
                    paramView = LayoutInflater.from(this.context).inflate(R.layout.item_sticker, paramViewGroup, false);
                    localStickerItemHolder = new StickerItemHolder(paramView, getItemClickListener());
                } else {
                    // Recycled rows carry their holder as the tag, which the ViewHolder base is
                    // expected to set in its constructor.
                    localStickerItemHolder = (StickerItemHolder) paramView.getTag();
                }
                bindRow(localStickerItemHolder, paramInt2);
                return localStickerItemHolder.itemView;
            }
            if (paramInt1 == 1) {
                if (paramView == null) {
                    // Listener and underline are set only when the footer is first inflated; a
                    // recycled footer keeps them.
                    paramView = LayoutInflater.from(this.context).inflate(R.layout.item_subtype_privacy, paramViewGroup, false);
                    ((TextView) paramView.findViewById(R.id.guide_privacy)).getPaint().setFlags(8);
                    ((TextView) paramView.findViewById(R.id.guide_privacy)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View paramView) {
                            Intent localIntent = new Intent("android.intent.action.VIEW");
                            localIntent.setData(Uri.parse("https://app-terms.example/page/terms/sticker-theme-global.html"));
                            // The link opens only when some activity can handle it, so a device
                            // with no browser does not throw.
                            if (localIntent.resolveActivity(StickerPagerAdapter.this.context.getPackageManager()) != null)
                                StickerTemplateView.StickerPagerAdapter.this.context.startActivity(localIntent);
                        }
                    });
                }
                return paramView;
            }
            return null;
        }

        @Override
        public JSONObject getItemAt(int paramInt) {
            // Rows are built from getItems() by index, so there is no single item per position.
            return null;
        }

        protected void bindRow(StickerItemHolder paramStickerItemHolder, int paramInt) {
            try {
                int i = getStartIndex(paramInt);
                // Fills both slots of the row; a slot past the end of the list is made invisible,
                // so an odd count leaves the last row's second slot empty.
                for (int j = i; j < i + 2; j++) {
                    int k = j - i;
                    if (j >= getItems().length()) {
                        paramStickerItemHolder.itemViews[k].setVisibility(View.INVISIBLE);
                    } else {
                        JSONObject localJSONObject = getItems().getJSONObject(j);
                        if (localJSONObject == null) {
                            paramStickerItemHolder.itemViews[k].setVisibility(View.INVISIBLE);
                            // A null entry hides its slot and ends the whole row, leaving any
                            // later slot as last bound.
                            return;
                        }
                        AbstractDownloadView localAbstractDownloadView = getOwner();
                        if (localAbstractDownloadView != null) {
                            localAbstractDownloadView.bindIcon(localJSONObject, paramStickerItemHolder.imageViews[k]);
                            localAbstractDownloadView.bindLabel(localJSONObject, paramStickerItemHolder.titleViews[k], j);
                        }
                        paramStickerItemHolder.itemViews[k].setVisibility(View.VISIBLE);
                        // The return value is dropped; a missing "title" gives an empty string.
                        localJSONObject.optString("title");
                        ImageLoader.loadPreview(localJSONObject, paramStickerItemHolder.iconViews[k]);
                        // The absolute item index is stored under the adapter's tag key so the
                        // shared click listener can tell which sticker was tapped.
                        paramStickerItemHolder.itemViews[k].setTag(getTagKey(), Integer.valueOf(j));
                    }
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            // Rows of two, then the privacy row, and the ad row when enabled.
            if (getItems() != null)
                return (getItems().length() + 2 - 1) / 2 + 1 + (this.adEnabled && getItems().length() > 0 ? 1 : 0);
            return 0;
        }

        @Override
        public Object getItem(int paramInt) {
            return getItemAt(paramInt);
        }

        @Override
        public long getItemId(int paramInt) {
            return 0L;
        }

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

            public StickerItemHolder(View paramView, View.OnClickListener paramOnClickListener) {
                super(paramView, null);
                for (int i = 0; i < titleIds.length; i++) {
                    this.titleViews[i] = ((TextView) paramView.findViewById(titleIds[i]));
                    this.iconViews[i] = ((SimpleDraweeView) paramView.findViewById(iconIds[i]));
                    this.itemViews[i] = ((LinearLayout) paramView.findViewById(itemIds[i]));
                    this.itemViews[i].setOnClickListener(paramOnClickListener);
                    // Dividers are always hidden in this layout.
                    paramView.findViewById(dividerIds[i]).setVisibility(View.GONE);
                    this.imageViews[i] = ((ImageView) paramView.findViewById(imageIds[i]));
                }
            }
        }
    }
}
