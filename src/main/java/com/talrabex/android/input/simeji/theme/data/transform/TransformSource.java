/*
 * Wraps another data source and converts its result; each get() calls the wrapped source again and
 * transforms that value, with no caching.
 */
package com.talrabex.android.input.simeji.theme.data.transform;

import com.talrabex.android.input.simeji.theme.data.source.DataSource;

public abstract class TransformSource<FROM, TO> implements DataSource<TO> {

    private DataSource<FROM> source;

    public TransformSource(DataSource<FROM> source) {
        this.source = source;
    }

    @Override
    public TO get() {
        return transform(source.get());
    }

    protected abstract TO transform(FROM from);
}
