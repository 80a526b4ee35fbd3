/*
 * Loads one page of the sticker list through fetchPage with the page number.
 */
package com.talrabex.android.input.simeji.theme.data.loader;

public class StickerListLoader extends PagedJsonLoader {


    public StickerListLoader() {
    }

    @Override
    public void load(int page) {
        fetchPage("https://simejiglobal.com/smallapp/sticker/androidI18n/getApkStickerList?", page);
    }
}
