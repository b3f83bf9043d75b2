// Stand-in for Google Places' PlaceBuffer: the answer's status and its entries.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class PlaceBuffer implements Result {
    private final Status status;
    private final List<Place> entries;

    public PlaceBuffer(Status status, List<Place> entries) {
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

    public Place get(int position) {
        return entries.get(position);
    }

    public void release() {
    }
}
