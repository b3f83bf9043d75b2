// Stand-in for Google Places' PlaceBuffer.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class PlaceBuffer extends AbstractDataBuffer<Place> {
    public PlaceBuffer(Status status, List<Place> entries) {
        super(status, entries);
    }
}
