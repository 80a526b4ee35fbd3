/*
 * Loads a page of the skin recommendation list asynchronously by passing its endpoint to
 * fetchPage.
 */
package com.talrabex.android.input.simeji.theme.data.loader;

/**
 * Load skin list asynchronously
 */
public class SkinListLoader extends PagedJsonLoader {

    public SkinListLoader() {
        setAsync(true);
    }

    @Override
    public void load(int page) {
        fetchPage("https://simejiglobal.com/simeji-skins/androidI18n/getApkRec?version=1&", page);
    }

}
