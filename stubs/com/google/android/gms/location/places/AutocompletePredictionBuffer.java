// Stand-in for Google Places' AutocompletePredictionBuffer.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class AutocompletePredictionBuffer extends AbstractDataBuffer<AutocompletePrediction> {
    public AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> entries) {
        super(status, entries);
    }
}
