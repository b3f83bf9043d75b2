/*
 * Exposes the app's map-receive permission name as a string constant.
 */
package comm.rame.weatherrain;

public final class Manifest {
	public static final class permission 
	{
		public static final String MAPS_RECEIVE="comm.rame.weatherrain.permission.MAPS_RECEIVE";
	}
}
