/*
 * Turns a JSON-backed item list into one that can show a native ad row. When ads are enabled and
 * the list has at least two items, position 1 is drawn from an ad layout. All other positions go
 * to the subclass through getItemView. For the ad row, getView caches an AdViewHolder on the
 * recycled view and starts a load through AdManager. The AdLoadListener bound to that holder then
 * switches the row between three areas: loading bar, ad content and reload prompt.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.ads.AdConstants;
import com.talrabex.android.input.simeji.theme.ads.AdInfo;
import com.talrabex.android.input.simeji.theme.ads.AdManager;
import com.talrabex.android.input.simeji.theme.ads.loaders.AdListener;
import com.talrabex.android.input.simeji.theme.util2.LogUtil;
import com.talrabex.android.input.simeji.theme.template.ImageLoader;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.view.SimpleDraweeView;

public abstract class AdListAdapter extends JsonItemAdapter {
    /**
     * Read by getItemViewType and getViewTypeCount. It is false by default, so no ad row appears
     * until setAdEnabled(true) is called.
     */
    protected boolean adEnabled = false;

    public AdListAdapter(Context context, GalleryListView.GalleryListener listener,
            int tagKey, AbstractDownloadView owner) {
        super(context, listener, tagKey, owner);
    }

    /**
     * Builds every row except the ad row. The type passed in is the one getItemViewType returned
     * for that position, so subclasses can branch on the base adapter's types.
     */
    abstract protected View getItemView(int viewType, int position, View convertView,
            ViewGroup parent);

    public void setAdEnabled(boolean enabled) {
        adEnabled = enabled;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 1 can become the ad, and only with two or more items. With getCount() 5,
        // the second row shows the ad instead of its data item; with getCount() 1, no ad appears.
        if (adEnabled && position == 1 && getCount() > 1) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        if (type == 2) {
            AdViewHolder holder;
            // ListView recycles views by view type, so a non-null convertView here came from an
            // earlier ad row and carries an AdViewHolder tag.
            if (convertView == null) {
                convertView =
                        LayoutInflater.from(context).inflate(R.layout.item_subtype_ad, parent,
                                false);
                holder = new AdViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AdViewHolder) convertView.getTag();
            }
            // Each bind of the ad row starts a fresh load with a new listener tied to this holder.
            AdManager.loadWithListener(context, AdConstants.AdScene.IN_LIST, new AdLoadListener(context, holder));
            // The holder is reset to the loading state until the listener shows the ad or the
            // reload prompt.
            holder.loadingBar.setVisibility(View.VISIBLE);
            holder.rootView.setVisibility(View.GONE);
            holder.reloadRoot.setVisibility(View.GONE);
            return convertView;
        }

        return getItemView(type, position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // Enabling ads adds a third type, so the ad type 2 stays below the reported count.
        return adEnabled ? 3 : super.getViewTypeCount();
    }

    /**
     * Receives load callbacks for one ad row and drives its holder's visibility. On error it also
     * wires the reload icon to retry with this same listener.
     */
    private final class AdLoadListener implements AdListener {
        private Context context;
        private AdViewHolder holder;
        private View.OnClickListener clickListener;

        public AdLoadListener(Context context, AdViewHolder holder) {
            this.context = context;
            this.holder = holder;
        }

        /**
         * Created lazily once per listener, so repeated errors reattach the same click handler
         * rather than allocating new ones.
         */
        private View.OnClickListener getClickListener() {
            if (clickListener == null) {
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.loadingBar.setVisibility(View.VISIBLE);
                        holder.rootView.setVisibility(View.GONE);
                        holder.reloadRoot.setVisibility(View.GONE);
                        // Passing this listener again sends the retry's result to the same holder.
                        AdManager.loadWithListener(context, AdConstants.AdScene.IN_LIST, AdLoadListener.this);
                    }
                };
            }
            return clickListener;
        }

        @Override
        public void onAdLoaded(AdInfo adInfo) {
            // Only NativeAd data is rendered. A null result or any other ad object leaves the row
            // in its loading state.
            if (null != adInfo && null != adInfo.adData && adInfo.adData instanceof NativeAd) {
                LogUtil.debug("load-ad", "=======" + ((NativeAd) adInfo.adData).getAdTitle());
                holder.loadingBar.setVisibility(View.GONE);
                holder.rootView.setVisibility(View.VISIBLE);
                holder.reloadRoot.setVisibility(View.GONE);
                NativeAd ad = (NativeAd) adInfo.adData;
                // Hands the click button to the NativeAd so taps on it are handled as ad
                // interactions.
                ad.registerViewForInteraction(holder.clickButton);
                ImageLoader.setImageFromUrl(ad.getAdIcon().getUrl(), holder.iconView);
                holder.titleView.setText(ad.getAdTitle());
                holder.contentView.setText(ad.getAdBody());
                ImageLoader.setImageFromUrl(ad.getAdCoverImage().getUrl(), holder.picView);
                ImageLoader.setImageFromUrl(ad.getAdChoicesIcon().getUrl(), holder.choiceView);
            }
        }

        @Override
        public void onDismissed(Object ad) {
            LogUtil.debug("load-ad", "=======onClick");
        }

        @Override
        public void onDisplayed(Object ad) {
            LogUtil.debug("load-ad", "=======onShow");
        }

        @Override
        public void onClicked(Object ad) {
            LogUtil.debug("load-ad", "=======onClose");
        }

        /**
         * Hides the loading bar and content and shows the reload area, whose icon retries the
         * load.
         */
        @Override
        public void onError(Object adError) {
            LogUtil.debug("load-ad", "=======onFailed");
            holder.loadingBar.setVisibility(View.GONE);
            holder.reloadRoot.setVisibility(View.VISIBLE);
            holder.rootView.setVisibility(View.GONE);
            holder.reloadIcon.setOnClickListener(getClickListener());
        }
    }

    /**
     * Looks up the ad layout's child views once per inflated row, so rebinding skips findViewById.
     */
    private static final class AdViewHolder {
        View rootView;
        SimpleDraweeView iconView;
        TextView titleView;
        TextView contentView;
        SimpleDraweeView picView;
        Button clickButton;
        SimpleDraweeView choiceView;
        ProgressBar loadingBar;
        View reloadRoot;
        ImageView reloadIcon;

        public AdViewHolder(View root) {
            rootView = root.findViewById(R.id.ll_ad_root);
            iconView = (SimpleDraweeView) root.findViewById(R.id.iv_ad_icon);
            titleView = (TextView) root.findViewById(R.id.tv_ad_title);
            contentView = (TextView) root.findViewById(R.id.tv_ad_content);
            picView = (SimpleDraweeView) root.findViewById(R.id.iv_ad_pic);
            clickButton = (Button) root.findViewById(R.id.btn_click);
            choiceView = (SimpleDraweeView) root.findViewById(R.id.iv_ad_choice);
            loadingBar = (ProgressBar) root.findViewById(R.id.pb_ad_loading);
            reloadRoot = root.findViewById(R.id.vg_ad_reload_root);
            reloadIcon = (ImageView) root.findViewById(R.id.iv_ad_reload);
        }
    }
}
