package com.talrabex.android.input.simeji.theme.ads.loaders;

import android.content.Context;

import com.talrabex.android.input.simeji.theme.adconfig.AdConfigBase;
import com.talrabex.android.input.simeji.theme.adlist.AdLoaderBuilder;

import java.util.List;

/**
 * Fans one request out to child loaders that AdLoaderBuilder builds from the config on first use
 * and that the object then keeps. load passes this loader's listener to each child and loads every
 * available child. isReady is true when any child is ready, and show shows the first ready child
 * in list order. isAvailable is always true.
 */
public class CompositeAdLoader extends BaseAdLoader {
    private List<AdLoader> loaders;
    protected AdConfigBase config;

    public CompositeAdLoader(Context context, AdConfigBase config) {
        super(context);
        this.config = config;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void load() {
        loadAll(getLoaders());
    }

    @Override
    public boolean isReady() {
        // For children [A not ready, B ready], the loop reaches B and returns true.
        List<AdLoader> loaders = getLoaders();
        if (loaders != null) {
            int size = loaders.size();
            if (size > 0) {
                for (int i = 0; i < size; ++i) {
                    AdLoader loader = loaders.get(i);
                    if (loader != null && loader.isReady()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void show() {
        List<AdLoader> loaders = getLoaders();
        if (loaders != null) {
            int size = loaders.size();
            if (size > 0) {
                // show the first ready ad only, others ignored
                for (int i = 0; i < size; ++i) {
                    AdLoader loader = loaders.get(i);
                    if (loader != null && loader.isReady()) {
                        loader.show();
                        return;
                    }
                }
            }
        }
    }

    private void loadAll(List<AdLoader> adLoaders) {
        if (adLoaders != null) {
            int size = adLoaders.size();
            if (size > 0) {
                for (int i = 0; i < size; ++i) {
                    AdLoader loader = adLoaders.get(i);
                    if (loader != null) {
                        // Children receive the listener only here, so a setListener call made
                        // after load reaches them at the next load.
                        if (listener != null) {
                            loader.setListener(listener);
                        }

                        // Placement-based children with an empty placement id report unavailable
                        // and are skipped.
                        if (loader.isAvailable()) {
                            loader.load();
                        }
                    }
                }
            }
        }
    }

    public List<AdLoader> getLoaders() {
        if (loaders == null) {
            // A null result is not cached, so the builder is called again on the next call.
            loaders = new AdLoaderBuilder().buildLoaders(context, config);
        }
        return loaders;
    }
}
