/*
 * Wraps a list of gallery items plus two overlays, a retry panel with a refresh button and a
 * loading spinner panel, together with a loading flag that owners check to avoid overlapping
 * requests. createView inflates the layouts, wires the header, adapter and refresh button, and
 * hides both overlays. setState switches between loaded, refresh and loading by setting the flag
 * and the overlay visibility together. postRetry moves to the refresh state after a delay on the
 * main thread.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class GalleryListView {
    /**
     * These are the only states setState accepts; any other value throws IllegalArgumentException.
     */
    public static final int STATE_LOADED = 0;
    public static final int STATE_REFRESH = 1;
    public static final int STATE_LOADING = 2;
    private View refreshView;
    private View refreshingView;
    private TextView refreshButton;
    /**
     * True in the loading state or after setLoading(true). Owners read it to skip new requests.
     */
    private boolean loading = false;
    /**
     * Bound to the main looper, so delayed retries run on the UI thread whatever thread calls
     * postRetry.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private JsonItemAdapter adapter;
    private LinearLayout headerView;
    private GalleryListener listener;
    private ListView listView;
    
    public interface GalleryListener {
        
        public void onItemClick(JSONObject obj, int position);
        
        public void onRefresh();
    }
    
    /**
     * Forwards only clicks whose view id is refresh_btn, and only once createView has set a
     * listener.
     */
    private final View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.refresh_btn && listener != null) {
                listener.onRefresh();
            }
        }
    };
    
    /**
     * The refresh panel comes first and the spinner second. Views not yet created are skipped, so
     * calls made before createView change nothing visible.
     */
    private void setViewStates(int refreshVisibility, int refreshingVisibility) {
        if (refreshingView != null) {
            refreshingView.setVisibility(refreshingVisibility);
        }
        if (refreshView != null) {
            refreshView.setVisibility(refreshVisibility);
        }
    }
    
    public View createView(Context ctx, JsonItemAdapter adapter, GalleryListener listener) {
        this.adapter = adapter;
        this.listener = listener;
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // The header is added to the list before setAdapter, the order older ListView versions
        // require.
        headerView = (LinearLayout)inflater.inflate(R.layout.gallery_list_header_view, null, false);
        View view = inflater.inflate(R.layout.layout_gallery_list, null, false);
        refreshView = view.findViewById(R.id.refresh_view);
        refreshButton = (TextView)refreshView.findViewById(R.id.refresh_btn);
        refreshButton.setOnClickListener(refreshClickListener);
        refreshView.setVisibility(View.GONE);
        refreshingView = view.findViewById(R.id.refreshing_view);
        ImageView refreshProgressView = (ImageView)view.findViewById(R.id.refresh_progressBar);
        // The spinner animation starts once here and keeps running, and only the panel's
        // visibility decides whether it is seen.
        refreshProgressView.setBackgroundResource(R.drawable.loading_anim);
        AnimationDrawable spinner = (AnimationDrawable) refreshProgressView.getBackground();
        spinner.start();
        refreshingView.setVisibility(View.GONE);
        listView = (ListView)view.findViewById(R.id.gallery_list);
        listView.addHeaderView(headerView);
        listView.setAdapter(this.adapter);
        TextView retryText = (TextView) view.findViewById(R.id.retry_tip);
        TextView refreshingText = (TextView) view.findViewById(R.id.refreshing_text);
        TextView guessText = (TextView) headerView.findViewById(R.id.guess);
        Resources resource = ctx.getResources();
        guessText.setText(resource.getString(R.string.gallery_list_text_guess));
        retryText.setText(resource.getString(R.string.gallery_refresh_text));
        refreshButton.setText(resource.getString(R.string.gallery_refresh_btn));
        refreshingText.setText(resource.getString(R.string.gallery_refreshing_text));
        // Both panels get the same top padding from one dimension resource, and their other sides
        // keep their padding.
        refreshingView.setPadding(refreshingView.getPaddingLeft()                
                , (int) ctx.getResources().getDimension(R.dimen.refresh_views_padding_top)
                , refreshingView.getPaddingRight()
                , refreshingView.getPaddingBottom());
        refreshView.setPadding(refreshView.getPaddingLeft()
                , (int) ctx.getResources().getDimension(R.dimen.refresh_views_padding_top)
                , refreshView.getPaddingRight()
                , refreshView.getPaddingBottom());
        return view;
    }
    
    /**
     * For example, STATE_LOADING sets the flag and shows only the spinner, and STATE_REFRESH
     * clears the flag and shows only the retry panel.
     */
    public void setState(int state) {
        switch (state) {
            case STATE_LOADED:
                setLoading(false);
                setViewStates(View.GONE, View.GONE);
                break;
            case STATE_REFRESH:
                setLoading(false);
                setViewStates(View.VISIBLE, View.GONE);
                break;
            case STATE_LOADING:
                setLoading(true);
                setViewStates(View.GONE, View.VISIBLE);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }
    
    public void setLoading(boolean loading) {
        this.loading = loading;
    }
    
    public boolean isLoading() {
        return loading;
    }
    
    /**
     * Holds the gallery weakly, so a pending delayed post does not keep it alive. If it was
     * collected, run does nothing.
     */
    public static class DelayedStateSetter implements Runnable {
        WeakReference<GalleryListView> viewRef;
        
        public DelayedStateSetter(GalleryListView v) {
            viewRef = new WeakReference<GalleryListView>(v);
        }
        
        @Override
        public void run() {
            GalleryListView view = viewRef.get();
            if (view != null) {
                view.setState(STATE_REFRESH);
            }
        }
    }
    
    /**
     * postRetry(3000) shows the refresh panel three seconds later. Earlier posts are not
     * cancelled, so each call schedules its own switch.
     */
    public void postRetry(int delay) {
        handler.postDelayed(new DelayedStateSetter(this), delay);
    }
}
