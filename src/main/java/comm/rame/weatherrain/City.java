package comm.rame.weatherrain;

class City {
    int id, _id, updateTime, cw_updateTime;
    String name, nameS, country, weatherDescription, weatherIcon;
    double temp;
    int humidity, cloudsValue, windDirection;
    double pressure, windSpeed;
    double coordLon, coordLat;

    /**
     * Empty strings rather than null for the names; id, coordinates and both update times start at
     * zero.
     */
    City() {
        this(0,"","",0,0,0,0);
    }

    City(int ci, String n, double lat, double lon) {
        this(ci,n,"",lat,lon,0, 0);
    }

    City(int ci, String n, String nS,double lat, double lon, int u_time, int cw_u_time) {
        id = ci;
        name = n;
        nameS = nS;
        coordLat = lat;
        coordLon = lon;
        updateTime = u_time;
        cw_updateTime = cw_u_time;
    }

    /**
     * Same as the seven-argument constructor, then also sets _id.
     */
    City(int _i, int ci, String n, String nS,double lat, double lon, int u_time, int cw_u_time) {
        this(ci,n,nS,lat,lon,u_time, cw_u_time);
        _id = _i;
    }
}
