/*
 * Static entry point that builds a fresh scene config through AdFactory on every call and wraps it
 * in a CompositeAdLoader. load keeps one loader per scene in a lazily created map, and that loader
 * is reused until showAndRemove takes it out. loadWithListener uses a loader that is never cached.
 * hasAds only checks whether the builder produces any loaders for the scene.
 */
package com.talrabex.android.input.simeji.theme.ads;

import android.content.Context;

import com.talrabex.android.input.simeji.theme.adconfig.AdConfigBase;
import com.talrabex.android.input.simeji.theme.adconfig.factory.AdFactory;
import com.talrabex.android.input.simeji.theme.ads.loaders.AdListener;
import com.talrabex.android.input.simeji.theme.ads.loaders.AdLoader;
import com.talrabex.android.input.simeji.theme.ads.loaders.CompositeAdLoader;
import com.talrabex.android.input.simeji.theme.adlist.AdLoaderBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManager {
    private static Map<AdConstants.AdScene, AdLoader> loaders;

    public static void load(Context context, AdConstants.AdScene scene) {
        AdFactory factory = new AdFactory(context);
        AdConfigBase config = factory.createConfig(scene);

        if (loaders == null) {
            loaders = new HashMap<>();
        }

        AdLoader loader =  loaders.get(scene);
        // The config built above is used only when there is no cached loader; a cached loader
        // keeps the config it was created with.
        if (loader == null) {
            loader = new CompositeAdLoader(context, config);
            loaders.put(scene, loader);
        }

        loader.load();
    }

    public static void loadWithListener(Context context, AdConstants.AdScene scene, AdListener listener) {
        AdFactory factory = new AdFactory(context);
        AdConfigBase config = factory.createConfig(scene);

        // The loader is not stored in the map, so showAndRemove cannot reach it; the listener's
        // callbacks are the only link back to it.
        AdLoader loader =  new CompositeAdLoader(context, config);
        if (listener != null) {
            loader.setListener(listener);
        }

        loader.load();
    }

    /**
     * Takes the scene's cached loader out and shows its ad when one is ready; a later load call for
     * that scene builds a new one.
     */
    public static void showAndRemove(AdConstants.AdScene scene) {
        // If no load call has happened yet, the map is still null and this call does nothing.
        AdLoader loader = loaders == null ? null : loaders.remove(scene);
        if (loader != null) {
            loader.show();
        }
    }

    public static boolean hasAds(Context context, AdConstants.AdScene scene) {
       // always rebuild a new configuration here
       AdFactory factory = new AdFactory(context);
       AdConfigBase config = factory.createConfig(scene);

       List<AdLoader> list = new AdLoaderBuilder().buildLoaders(context, config);
       // A null list or an empty list both count as no ads.
       if (list != null && list.size() > 0) {
           return true;
       }

        return false;
    }
}
