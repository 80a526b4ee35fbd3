/*
 * Fetches a URL with an HTTP GET and returns the body as a String, so the parsers use it as their
 * raw text source.
 */
package com.talrabex.android.input.simeji.theme.data.source;

import com.sdk.download.core.network.NetworkHelper;

/**
 * Load data from remote server
 */
public class UrlSource implements DataSource {
    private String url;

    public UrlSource(String url) {
        this.url = url;
    }

    @Override
    public Object get() {
        return fetch();
    }

    public String fetch() {
        return NetworkHelper.httpGet(url);
    }
}
