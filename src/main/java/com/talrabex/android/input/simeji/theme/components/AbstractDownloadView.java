/*
 * Drives one paged gallery of downloadable packages. createView builds the gallery and adapter and
 * registers for attach events. Each attach creates the loader, clears the page counter and the
 * collected items, and asks for page 1. Every page that arrives in pageCallback appends its usable
 * entries and hands the whole collection to the adapter. Taps return through onItemClick, which
 * either hands an installed package's context to the install listener or starts a download.
 * Detaching drops the loader, so the next attach starts over.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.template.InstallActionListener;
import com.talrabex.android.input.simeji.theme.template.MetaCallback;
import com.talrabex.android.input.simeji.theme.template.DownloadManager.DownloadMeta;
import com.talrabex.android.input.simeji.theme.util.MarketLauncher;
import com.talrabex.android.input.simeji.theme.util.SimejiUtil;
import com.talrabex.android.input.simeji.theme.data.callback.DataCallback;
import com.talrabex.android.input.simeji.theme.data.loader.PagedJsonLoader;
import com.talrabex.android.input.simeji.theme.util.statistic.StatisticManager;
import com.welvetor.utils.Md5Utils;
import com.welvetor.utils.StorageUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply the loader, the adapter and the layout around the gallery, while the loading
 * and click flow stays here.
 */
public abstract class AbstractDownloadView implements View.OnAttachStateChangeListener, GalleryListView.GalleryListener {
    
    protected boolean adEnabled;
    private InstallActionListener templateHandler;
    private JsonItemAdapter adapter;
    private PagedJsonLoader loader;
    private Context context;
    private GalleryListView galleryView;
    private MetaCallback installer;
    /**
     * Starts at 1 so the first request can go out before any response, and is then replaced by
     * "total_page" from each response.
     */
    private int totalPages = 1;
    /**
     * Counts pages received with a list; loadNextPage asks for currentPage + 1, so page numbers
     * sent to the loader start at 1.
     */
    private int currentPage = 0;
    /**
     * Static and shared by every instance, it holds the package most recently handed to the
     * install listener.
     */
    public static String lastPackage;
    /**
     * Collects entries across pages and is replaced with a fresh array on each attach.
     */
    private JSONArray loadedItems;
    
    public AbstractDownloadView(Context context, final MetaCallback installer, InstallActionListener handler) {
        this.context = context;
        this.installer = installer;
        this.templateHandler = handler;
    }
    
    /**
     * The attach listener is added last, so loading starts only once gallery and adapter exist and
     * the view is in a window.
     */
    public View createView() {
        galleryView = new GalleryListView();
        adapter = createAdapter();
        View rootView = buildView(galleryView, adapter);
        rootView.addOnAttachStateChangeListener(this);
        return rootView;
    }
    
    protected abstract View buildView(GalleryListView galleryView, JsonItemAdapter adapter);
    
    public abstract void onPackageSelected(String pkg);
    
    @Override
    public void onItemClick(JSONObject obj, int position) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        String pkg = obj.optString("package", null);
        int downloadType = obj.optInt("download_type", 0);
        int minimalApkVersion = obj.optInt("apk_version", 0);
        int localApkVersion = SimejiUtil.getVersionCode(context, pkg);
        
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        StatisticManager.sendStatistic(200001, pkg);
        int eventId;
        // A package counts as usable when it is installed and either download_type is 0, or it is
        // 1 and the installed version is at least apk_version. For example, apk_version 5 with
        // version 4 installed fails and goes to the download branch, as does any other
        // download_type.
        if (!TextUtils.isEmpty(pkg) && SimejiUtil.isPackageInstalled(getContext(), pkg) && (downloadType == 0 || (downloadType == 1 && localApkVersion >= minimalApkVersion))) {
            eventId = 200004;
            try {
                // CONTEXT_IGNORE_SECURITY lets the package's resources be read through this
                // context. A NameNotFoundException is only printed, and event 200004 is still
                // sent.
                Context packageContext = getContext().createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
                if (templateHandler != null) {
                    lastPackage = pkg;
                    templateHandler.onInstall(packageContext);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            eventId = 200003;
            String params = "referrer=" + getContext().getPackageName();
            //download
            if (downloadType == 0) {
                StatisticManager.send(100014);
                MarketLauncher.openMarketPage(getContext(), pkg, params);
            } else {
                DownloadMeta meta = new DownloadMeta();
                meta.appName = obj.optString("title", "");
                meta.packageName = obj.optString("package", "");
                meta.previewUrl = obj.optString("apk_pop_img", "");
                meta.downloadUrl = obj.optString("apk", "");
                File cacheDir = StorageUtils.getDiskCacheDir(context, "temp");
                String md5 = Md5Utils.getStringMd5(obj.optString("apk", ""));
                // The file is named by the MD5 of the download URL, so the same URL always maps to
                // the same path, <cache>/temp/<md5>.apk.
                meta.localPath = cacheDir.getAbsolutePath() + "/" + md5 + ".apk";
                meta.status = 0;
                installer.notifyListener(meta);
            }
        }
        // The event tells which branch ran: 200004 when the installed package was handed on,
        // 200003 when a download started.
        StatisticManager.sendStatistic(eventId, pkg);
    }
    
    
    /**
     * Only an empty package gets the placeholder; otherwise the image view is left as it is.
     */
    public void bindIcon(JSONObject data, ImageView imageView) {
        String pkgName = data.optString("package", null);
        if (TextUtils.isEmpty(pkgName)) {
            imageView.setImageResource(R.drawable.img_download);
        }
    }
    
    public void bindLabel(JSONObject data, TextView labelView, int position) {
        labelView.setText("DOWNLOAD");
    }
    
    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }
    
    /**
     * Runs only between attach and detach (loader set), when no load is in flight and pages
     * remain. The loading flag is set before the request, so repeated calls cannot start a second
     * load. With total_page 3, requests stop after the third page arrives.
     */
    public void loadNextPage() {
        if (loader != null && galleryView != null && !galleryView.isLoading()) {
            if (currentPage < totalPages) {
                galleryView.setLoading(true);
                galleryView.setState(GalleryListView.STATE_LOADING);
                loader.load(currentPage + 1);
            }
        }
    }
    
    protected Context getContext() {
        return context;
    }
    
    protected abstract PagedJsonLoader createLoader();
    
    protected abstract JsonItemAdapter createAdapter();
    
    public void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Entries with an empty package, or with this app's own package, are skipped. currentPage
     * advances only when the response has a list and an adapter exists. If nothing has been
     * collected yet, for example a null response or a page holding only this app, the retry panel
     * is shown after 3000 ms. Otherwise the loaded state clears the spinner and the loading flag.
     */
    private final DataCallback<JSONObject> pageCallback = new DataCallback<JSONObject>() {
        @Override
        public void onData(JSONObject jsonRes) {
            JSONArray list;
            if (jsonRes != null) {
                totalPages = jsonRes.optInt("total_page", 1);
                list = jsonRes.optJSONArray("list");
                if (adapter != null && list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.optJSONObject(i);
                        if (item != null) {
                            String pkg = item.optString("package", null);
                            String self = context.getPackageName();
                            if (TextUtils.isEmpty(pkg) || pkg.equals(self)) {
                                continue;
                            }
                            loadedItems.put(item);
                        }
                    }
                    // The same growing array is passed each time, and the adapter rebuilds its
                    // filtered copy from it.
                    adapter.setItems(loadedItems);
                    currentPage++;
                }
            }
            if (galleryView != null) {
                if (loadedItems == null || loadedItems.length() == 0) {
                    galleryView.postRetry(3000);
                } else {
                    galleryView.setState(GalleryListView.STATE_LOADED);
                }
            }
        }
    };
    
    /**
     * The loader is created only when missing, and the callback is registered on every attach.
     * Resetting currentPage and loadedItems discards what an earlier attach loaded, so the first
     * request is for page 1.
     */
    @Override
    public void onViewAttachedToWindow(View v) {
        if (loader == null) {
            loader = createLoader();
        }
        loader.addCallback(pageCallback);
        currentPage = 0;
        loadedItems = new JSONArray();
        if (adapter != null) {
            adapter.setItems(loadedItems);
            adapter.notifyDataSetChanged();
        }
        if (galleryView != null) {
            loadNextPage();
            galleryView.setState(GalleryListView.STATE_LOADING);
        }
    }
    
    @Override
    public void onViewDetachedFromWindow(View v) {
        // Removing the callback before dropping the loader keeps late responses from reaching this
        // view. The next attach builds a new loader through createLoader.
        if (loader != null) {
            loader.removeCallback(pageCallback);
            loader = null;
        }
    }
}
