/*
 * Fetches one page of a JSON list by appending a page number to a base URL and loading it through
 * the async loader, so subclasses only supply the base URL in load(int). The source chain is a URL
 * fetch, then an errno check, then a JSON object parse, and it gives null on any failure. A
 * separate static prefetch path fetches page 1 in the background and warms the image cache with
 * each entry's preview image.
 */
package com.talrabex.android.input.simeji.theme.data.loader;

import android.content.Context;
import android.net.Uri;

import com.talrabex.android.input.simeji.theme.data.source.DataSource;
import com.talrabex.android.input.simeji.theme.data.source.UrlSource;
import com.talrabex.android.input.simeji.theme.data.transform.ErrnoDataParser;
import com.talrabex.android.input.simeji.theme.data.transform.JsonObjectParser;
import com.welvetor.utils.PriorityExecutor;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Load a json object from remote server, appending a "page={number}" query param to the url
 */
public abstract class PagedJsonLoader extends AsyncDataLoader<JSONObject> {
    public abstract void load(int page);

    public PagedJsonLoader() {
        // Paged loads run in async mode, so stale page results are dropped and callbacks fire on
        // the main thread.
        setAsync(true);
    }

    protected static synchronized DataSource<JSONObject> buildSource(String baseUrl, int page) {
        // The base URL must already end in ? or &; for a base ending in list?v=1& and page 3, the
        // request goes to list?v=1&page=3.
        String realUrl = baseUrl + "page=" + page;

        return new JsonObjectParser(new ErrnoDataParser(new UrlSource(realUrl)));
    }

    public static synchronized void prefetch(final Context context, final String url) {
        PriorityExecutor.getInstance().submit(new PreviewPrefetchTask(context, url), true);
    }

    /**
     * Use the given page of the url as source and load it
     */
    public void fetchPage(String url, int page) {
        // The source is set before load() so that the submitted task reads this page's source.
        setSource(buildSource(url, page));
        load();
    }


    /**
     * Prefetch preview images of the first page into the image cache
     */

    public static class PreviewPrefetchTask implements Runnable {

        private WeakReference<Context> contextRef;
        private String url;

        public PreviewPrefetchTask(Context context, String url) {
            contextRef = new WeakReference<Context>(context);
            this.url = url;
        }

        @Override
        public void run() {
            if (contextRef.get() == null) {
                return;
            }

            final Context context = contextRef.get().getApplicationContext();

            // Only the first page is prefetched; a null object or a missing list array ends the
            // task quietly.
            DataSource<JSONObject> source = buildSource(url, 1);

            JSONObject object = source.get();
            if (object == null) {
                return;
            }

            JSONArray array = object.optJSONArray("list");
            if (array == null) {
                return;
            }

            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            for (int index = 0; index < array.length(); index++) {
                JSONObject item = array.optJSONObject(index);
                if (item == null) {
                    continue;
                }

                if (context == null) {
                    break;
                }

                // Entries without apk_preview_img have nothing to prefetch.
                String preview = item.optString("apk_preview_img", null);
                if (preview == null) {
                    continue;
                }
                Uri uri = Uri.parse(preview);

                // This is the key the pipeline uses for this URI's encoded image, so the cache
                // lookups below find entries from earlier downloads.
                final CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri), null);

                final ImagePipelineFactory pipelineFactory = ImagePipelineFactory.getInstance();
                // An image already in the encoded memory cache or the main disk cache is skipped;
                // only missing ones are downloaded to disk.
                boolean cached = pipelineFactory.getEncodedMemoryCache().contains(key) || pipelineFactory.getMainFileCache().hasKey(key);

                if (!cached) {
                    imagePipeline.prefetchToDiskCache(ImageRequestBuilder.newBuilderWithSource(uri).build(), context);
                }
            }
        }
    }
}
