// Stand-in for Google Places' Places: the geo data API hands on to the platform's Geocoder.
package com.google.android.gms.location.places;

import android.location.Address;
import android.location.Geocoder;
import android.text.style.CharacterStyle;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public final class Places {
    public static final Api GEO_DATA_API = new Api();
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }

    public static final class GeoDataApi {
        private static final int MAX_RESULTS = 5;
        /** Every place that a prediction named, by its id. */
        private final Map<String, FoundPlace> found = new ConcurrentHashMap<>();

        /** One prediction per address that the Geocoder finds for the text (cities only, if asked). */
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(final GoogleApiClient client,
                final String query, final LatLngBounds bounds, final AutocompleteFilter filter) {
            return new PendingResult<>(new Callable<AutocompletePredictionBuffer>() {
                @Override
                public AutocompletePredictionBuffer call() {
                    Geocoder geocoder = new Geocoder(client.getContext());
                    List<AutocompletePrediction> predictions = new ArrayList<>();
                    boolean citiesOnly = filter != null && filter.getTypeFilter() == AutocompleteFilter.TYPE_FILTER_CITIES;
                    try {
                        List<Address> addresses = bounds == null
                                ? geocoder.getFromLocationName(query, MAX_RESULTS)
                                : geocoder.getFromLocationName(query, MAX_RESULTS, bounds.southwest.latitude,
                                        bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude);
                        for (Address address : addresses) {
                            // A city here is any address with a locality, rather than a place of
                            // the Places city type.
                            if (!address.hasLatitude() || (citiesOnly && address.getLocality() == null)) continue;
                            FoundPlace place = new FoundPlace(address);
                            found.put(place.getId(), place);
                            predictions.add(place);
                        }
                    } catch (IOException e) {
                        return new AutocompletePredictionBuffer(new Status(Status.ERROR), predictions);
                    }
                    return new AutocompletePredictionBuffer(new Status(Status.SUCCESS), predictions);
                }
            });
        }

        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String... placeIds) {
            return new PendingResult<>(new Callable<PlaceBuffer>() {
                @Override
                public PlaceBuffer call() {
                    List<Place> places = new ArrayList<>();
                    for (String id : placeIds) {
                        // Only ids that this object's own predictions produced earlier in the
                        // process are found here, whereas Places resolves any place id.
                        if (found.containsKey(id)) places.add(found.get(id));
                    }
                    return new PlaceBuffer(new Status(places.isEmpty() ? Status.ERROR : Status.SUCCESS),
                            Collections.unmodifiableList(places));
                }
            });
        }
    }

    private static final class FoundPlace implements Place, AutocompletePrediction {
        private final String name;
        private final String fullText;
        private final LatLng latLng;

        FoundPlace(Address address) {
            name = address.getLocality() != null ? address.getLocality() : address.getFeatureName();
            fullText = address.getCountryName() != null ? name + ", " + address.getCountryName() : name;
            latLng = new LatLng(address.getLatitude(), address.getLongitude());
        }

        @Override
        public String getId() {
            return fullText + "@" + latLng.latitude + "," + latLng.longitude;
        }

        @Override
        public String getPlaceId() {
            return getId();
        }

        @Override
        public CharSequence getName() {
            return name;
        }

        @Override
        public CharSequence getFullText(CharacterStyle matchStyle) {
            // The match style is ignored here, so no part of the text is marked, whereas Places
            // applies it to the matched parts.
            return fullText;
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }
    }
}
