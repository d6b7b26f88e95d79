package com.meltador.android.util;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * What a local service returns from onBind: it hands the bound client the service object itself.
 * The reference is weak, so a client that keeps the binder does not keep a stopped service alive.
 */
public class LocalBinder<S> extends Binder {

    private final WeakReference<S> mService;

    public LocalBinder(S service) {
        mService = new WeakReference<S>(service);
    }

    public S getService() {
        return mService.get();
    }
}
