/*
 * Caches the manifest package type once, when the class is first loaded.
 */
package com.talrabex.android.input.simeji.theme.util;

import com.talrabex.android.input.simeji.theme.App;

public class KeyboardVersion {

    public static final int packageType = SimejiUtil.getPackageType(App.instance);
}
