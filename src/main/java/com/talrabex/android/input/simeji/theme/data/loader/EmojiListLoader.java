/*
 * Loads one page of the emoji list by handing its endpoint and the page number to fetchPage.
 */
package com.talrabex.android.input.simeji.theme.data.loader;

public class EmojiListLoader extends PagedJsonLoader {

    public EmojiListLoader() {
    }

    @Override
    public void load(int page) {
        fetchPage("https://simejiglobal.com/smallapp/emoji/androidI18n/getApkEmojiList?app_version=2000&", page);
    }
}
