/*
 * Feeds Google Places autocomplete predictions into the search dropdown. find blocks on a
 * GeoDataApi request built from the client, bounds and filter given at construction. It copies the
 * predictions out of the result buffer and then releases the buffer. rowText labels each row with
 * the prediction's full text.
 */
package comm.rame.weatherrain;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests places from the Google Places autocomplete. Each row shows the prediction's text;
 * getItem gives the prediction, whose place id SearchActivity looks up.
 */
class PlaceAutocompleteAdapter extends SuggestionAdapter<AutocompletePrediction> {

    private final GoogleApiClient mGoogleApiClient;
    private final LatLngBounds mBounds;
    private final AutocompleteFilter mPlaceFilter;

    PlaceAutocompleteAdapter(Context context, GoogleApiClient googleApiClient, LatLngBounds bounds,
                             AutocompleteFilter filter) {
        super(context);
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    @Override
    List<AutocompletePrediction> find(String text) {
        List<AutocompletePrediction> found = new ArrayList<>();
        AutocompletePredictionBuffer buffer = Places.GeoDataApi.getAutocompletePredictions(
                mGoogleApiClient, text, mBounds, mPlaceFilter).await();
        // A failed status adds nothing, so the dropdown shows no rows rather than an error.
        if (buffer.getStatus().isSuccess()) {
            for (int i = 0; i < buffer.getCount(); i++) found.add(buffer.get(i));
        }
        // The buffer is released on both success and failure, so a failed request returns an empty
        // list and leaves no buffer open.
        buffer.release();
        return found;
    }

    @Override
    CharSequence rowText(AutocompletePrediction prediction) {
        // A null style argument gives the plain text without styling spans.
        return prediction.getFullText(null);
    }
}
