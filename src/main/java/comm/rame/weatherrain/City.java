/*
 * Holds one city's identity, coordinates and its last fetched current-weather values. Every
 * constructor chains down to the seven-argument one, which sets the id, both names, the
 * coordinates and the two update times; the weather fields keep their Java defaults until they are
 * filled in.
 */
package comm.rame.weatherrain;

class City {
    int id, _id, updateTime, cw_updateTime;
    String name, nameS, country, weatherDescription, weatherIcon;
    double temp;
    int humidity, cloudsValue, windDirection;
    double pressure, windSpeed;
    double coordLon, coordLat;

    City() {
        this(0,"","",0,0,0,0);
    }

    City(int id, String name, double lat, double lon) {
        this(id,name,"",lat,lon,0, 0);
    }

    City(int id, String name, String nameS,double lat, double lon, int updateTime, int cw_updateTime) {
        this.id = id;
        this.name = name;
        this.nameS = nameS;
        coordLat = lat;
        coordLon = lon;
        this.updateTime = updateTime;
        this.cw_updateTime = cw_updateTime;
    }

    /**
     * Runs the seven-argument constructor first, then adds _id on top.
     */
    City(int _id, int id, String name, String nameS,double lat, double lon, int updateTime, int cw_updateTime) {
        this(id,name,nameS,lat,lon,updateTime, cw_updateTime);
        this._id = _id;
    }
}
