// Stand-in for the OWM JAPIs library's SearchResultCity (its served release, 2.5.3.0, has no such
// class): a city found by a city search, with the members that the search screen calls.
package net.aksingh.owmjapis;

/**
 * A city found by an OpenWeatherMap city search: what the search screen shows and stores.
 */
public class SearchResultCity {

    public static class Forecast {
        private final long cityCode;
        private final String cityName;
        private final String countryCode;
        private final Coord coord;

        public Forecast(long cityCode, String cityName, String countryCode, double latitude, double longitude) {
            this.cityCode = cityCode;
            this.cityName = cityName;
            this.countryCode = countryCode;
            this.coord = new Coord(latitude, longitude);
        }

        public long getCityCode() {
            return cityCode;
        }

        public String getCityName() {
            return cityName;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public Coord getCoordInstance() {
            return coord;
        }

        public static class Coord {
            private final double latitude;
            private final double longitude;

            Coord(double latitude, double longitude) {
                this.latitude = latitude;
                this.longitude = longitude;
            }

            public double getLatitude() {
                return latitude;
            }

            public double getLongitude() {
                return longitude;
            }
        }
    }
}
