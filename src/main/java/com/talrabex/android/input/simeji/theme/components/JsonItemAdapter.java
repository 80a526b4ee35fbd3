/*
 * Backs a list with a JSONArray of item objects and drops entries whose package is already
 * installed. Taps go back to a GalleryListener with the row position, read from a view tag stored
 * under tagKey. The owning page is held only weakly.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.util.SimejiUtil;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonItemAdapter extends BaseAdapter {
    private JSONArray items;
    private final GalleryListView.GalleryListener callback;
    /**
     * Weak, so the adapter does not keep its page alive, and getOwner may return null.
     */
    private WeakReference<AbstractDownloadView> ownerRef;
    /**
     * Acts only on views marked with tag_item_click. It reads the position stored under tagKey,
     * checks it against the current items, and ignores entries that are not JSON objects.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (v.getTag(R.id.tag_item_click) != null) {
                int tag = (Integer)v.getTag(tagKey);
                if (callback != null && items != null && tag >= 0 && tag < items.length()) {
                    JSONObject obj = items.optJSONObject(tag);
                    if (obj == null) {
                        return;
                    }
                    callback.onItemClick(obj, tag);
                }
            }
        }
    };
    private final int tagKey;
    protected Context context;
    
    public JsonItemAdapter(Context context, final GalleryListView.GalleryListener callback, final int tagKey, AbstractDownloadView owner) {
        this.context = context;
        this.callback = callback;
        this.tagKey = tagKey;
        ownerRef = new WeakReference<AbstractDownloadView>(owner);
    }
    
    public AbstractDownloadView getOwner() {
        return ownerRef.get();
    }
    
    /**
     * Returns null when the index is out of range or the entry is not an object, because
     * getJSONObject throws JSONException in those cases.
     */
    public JSONObject getItemAt(int position) {
        try {
            return items.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Ignores null and the array already held. Otherwise it builds a new array with only the
     * entries whose package is not installed, leaving the input unchanged. If an entry is not an
     * object, copying stops there and the entries before it are kept; the list is notified either
     * way.
     */
    public void setItems(final JSONArray array) {
        if (items != array && array != null) {
            try {
                items = new JSONArray();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject arrObj = array.getJSONObject(i);
                    String pkg = arrObj.optString("package");
                    if (!SimejiUtil.isPackageInstalled(context, pkg)) {
                        items.put(arrObj);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }
    }
    
    public int getTagKey() {
        return tagKey;
    }
    
    public JSONArray getItems() {
        return items;
    }
    
    public View.OnClickListener getItemClickListener() {
        return itemClickListener;
    }
    
    @Override
    public int getCount() {
        return items != null ? items.length() : 0;
    }
    
    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * The last row gets type 1 and all others type 0, matching the two types in getViewTypeCount.
     * With 5 items, position 4 is type 1; with none, lastItem is -1 and matches no row.
     */
    @Override
    public int getItemViewType(int position) {
        int lastItem = getCount() - 1;
        return position == lastItem ? 1 : 0;
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
    
}
