// Stand-in for Google Play services' AbstractDataBuffer: an answer's status and its entries.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public abstract class AbstractDataBuffer<T> implements Result {
    private final Status status;
    private final List<T> entries;

    protected AbstractDataBuffer(Status status, List<T> entries) {
        this.status = status;
        this.entries = entries;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return entries.size();
    }

    public T get(int position) {
        return entries.get(position);
    }

    /**
     * Does nothing here, whereas Play services frees the buffer's data on release.
     */
    public void release() {
    }
}
