/*
 * Runs a data source and passes its result to registered callbacks, either inline or, in async
 * mode, on a background executor with delivery posted back to the main thread. Registering,
 * removing and notifying callbacks must happen on the main thread, or checkMainThread throws.
 */
package com.talrabex.android.input.simeji.theme.data.loader;

import android.os.Handler;
import android.os.Looper;

import com.talrabex.android.input.simeji.theme.data.callback.DataCallback;
import com.talrabex.android.input.simeji.theme.data.source.DataSource;
import com.welvetor.utils.PriorityExecutor;
import com.welvetor.utils.ThreadUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Asynchronously load data
 *
 * @param <DATA> Data type to load
 */
public abstract class AsyncDataLoader<DATA> {
    protected static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a callback may add or remove callbacks inside onData without breaking the
     * loop in notifyCallbacks, which iterates a snapshot.
     */
    private final List<DataCallback> callbacks = new CopyOnWriteArrayList<>();

    private boolean async;
    private DataSource<DATA> source;
    private PriorityExecutor.PriorityRunnable pendingLoad;
    /**
     * Numbers the async loads; a load's data reaches the callbacks only while it is the newest.
     */
    private volatile int loadCount;

    public void load() {
        if (async) {
            if (pendingLoad != null) {
                pendingLoad.cancel();
            }
            // Each async load takes a new number. If load() runs twice, the first load gets 1 and
            // the second gets 2, so a late result from load 1 fails the 1 == 2 check in deliver
            // and is dropped even if cancel did not stop it.
            final int load = ++loadCount;
            pendingLoad = PriorityExecutor.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    // The source field is read when the task runs, not when it is submitted, so a
                    // setSource call in between changes what this load fetches.
                    if (source != null) {
                        deliver(source.get(), load);
                    }
                }
            }, true);
        } else {
            // In sync mode delivery goes straight to notifyCallbacks, so load() must then be
            // called on the main thread.
            if (source != null) {
                deliver(source.get(), loadCount);
            }
        }
    }

    public void setSource(DataSource<DATA> source) {
        this.source = source;
    }

    public void addCallback(DataCallback<DATA> callback) {
        checkMainThread();

        callbacks.add(callback);
    }

    protected void deliver(final DATA data, final int load) {
        if (async) {
            // Results reach callbacks on the main thread even though the source ran in the
            // background; those of a load that a newer one replaced are dropped.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (load == loadCount) {
                        notifyCallbacks(data);
                    }
                }
            });
        } else {
            notifyCallbacks(data);
        }
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    protected final void checkMainThread() {
        if (!ThreadUtils.isMainThread()) {
            throw new RuntimeException("Should run on main thread.");
        }
    }

    public void removeCallback(DataCallback<DATA> callback) {
        checkMainThread();

        callbacks.remove(callback);
    }

    public void notifyCallbacks(DATA data) {
        checkMainThread();

        for (DataCallback callback : callbacks) {
            callback.onData(data);
        }
    }
}
