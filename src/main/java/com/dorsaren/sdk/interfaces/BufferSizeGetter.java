/*
 * Subclasses supply a buffer size; looper() defaults to the calling thread's Looper.
 */
package com.dorsaren.sdk.interfaces;

import android.os.Looper;

public abstract class BufferSizeGetter {
    public abstract long getBufferSize();

    public Looper looper() {
        return Looper.myLooper();
    }
}
