/*
 * Shows a paged list of emoji packages, one package per row, built on the shared download view.
 * The loader fetches pages. The adapter reads each row's JSON straight from getItems() and lets
 * the owning panel bind its icon and label. Refreshing asks for the next page. Selected package
 * names are recorded without duplicates, and each new one triggers an adapter refresh.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.components.AbstractDownloadView;
import com.talrabex.android.input.simeji.theme.components.GalleryListView;
import com.talrabex.android.input.simeji.theme.components.JsonItemAdapter;
import com.talrabex.android.input.simeji.theme.components.ViewHolder;
import com.talrabex.android.input.simeji.theme.data.loader.EmojiListLoader;
import com.talrabex.android.input.simeji.theme.data.loader.PagedJsonLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.json.JSONObject;

public class EmojiPanel extends AbstractDownloadView {
    /**
     * Only grows, and holds each non-empty name at most once.
     */
    private ArrayList<String> selectedPackages = new ArrayList<String>();

    public EmojiPanel(Context context, final MetaCallback callback, final InstallActionListener installer) {
        super(context, callback, installer);
    }

    @Override
    protected View buildView(final GalleryListView listView, final JsonItemAdapter adapter) {
        return listView.createView(getContext(), adapter, this);
    }

    @Override
    public void onPackageSelected(String pkg) {
        // Empty and repeated names are ignored, so the adapter is notified only when the list
        // actually grows.
        if (!TextUtils.isEmpty(pkg) && !selectedPackages.contains(pkg)) {
            selectedPackages.add(pkg);
            notifyAdapter();
        }
    }

    @Override
    protected PagedJsonLoader createLoader() {
        return new EmojiListLoader();
    }

    @Override
    protected JsonItemAdapter createAdapter() {
        // The panel is passed both as the gallery listener and as the owner that bindView calls
        // back for icons and labels.
        return new EmojiAdapter(getContext(), this, R.id.tag_item_click, this);
    }

    @Override
    public void onRefresh() {
        // Refresh is handled by requesting the next page.
        loadNextPage();
    }

    private static class EmojiAdapter extends JsonItemAdapter {
        public EmojiAdapter(Context context, GalleryListView.GalleryListener listener, int itemClickId, AbstractDownloadView owner) {
            super(context, listener, itemClickId, owner);
        }

        @Override
        public JSONObject getItemAt(final int position) {
            // Always null, so getItem gives null too; rows are bound from getItems() by index
            // instead.
            return null;
        }

        protected void bindView(final EmojiHolder holder, final int itemIndex) {
            try {
                final JSONObject json = getItems().getJSONObject(itemIndex);
                if (json == null) {
                    // INVISIBLE keeps the row's height in the list.
                    holder.container.setVisibility(View.INVISIBLE);
                    return;
                }
                final AbstractDownloadView downloadView = getOwner();
                if (downloadView != null) {
                    downloadView.bindIcon(json, holder.image);
                    // The label index is -1 here, whereas sticker cells pass the item's absolute
                    // index.
                    downloadView.bindLabel(json, holder.title, -1);
                }
                holder.container.setVisibility(View.VISIBLE);
                ImageLoader.loadPreview(json, holder.icon);
                // The item index is stored on the clickable container under the adapter's tag key,
                // tying the container to its item.
                holder.container.setTag(getTagKey(), Integer.valueOf(itemIndex));
            } catch (Exception e) {
                // Any failure, such as an index past the array, is only logged and leaves the
                // recycled row showing what it had before.
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            // No items loaded yet gives zero rows.
            return getItems() != null ? getItems().length() : 0;
        }

        @Override
        public Object getItem(final int pos) {
            return getItemAt(pos);
        }

        @Override
        public long getItemId(final int pos) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final EmojiHolder holder;
            if (convertView == null) {
                final View itemView = LayoutInflater.from(context).inflate(R.layout.item_emoji, parent, false);
                holder = new EmojiHolder(itemView, getItemClickListener());
            } else {
                // A recycled row is expected to carry its EmojiHolder as the view tag.
                holder = (EmojiHolder) convertView.getTag();
            }
            bindView(holder, position);
            return holder.itemView;
        }

        public static class EmojiHolder extends ViewHolder {
            public LinearLayout container;
            public SimpleDraweeView icon;
            public TextView title;
            public ImageView image;

            public EmojiHolder(final View itemView, final View.OnClickListener itemClickListener) {
                // Only the container is wired to the click listener here.
                super(itemView, null);
                title = (TextView) itemView.findViewById(R.id.item_stamp_title);
                icon = (SimpleDraweeView) itemView.findViewById(R.id.item_stamp_icon);
                container = (LinearLayout) itemView.findViewById(R.id.item);
                container.setOnClickListener(itemClickListener);
                image = (ImageView) itemView.findViewById(R.id.item_img);
            }
        }
    }
}
