package com.raldevan.csa.raldevan;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Registers for GPS updates as soon as it is built, every 3000 ms or after 1 m of movement.
 */
public class LocationService implements LocationListener {

    private Context ctx;
    private boolean proveedorActivo;
    LocationManager locMan;
    Double latitud = 0.0;
    Double longitud =0.0;

    String proveedor;//gps o network dependiendo desde donde queramos obtener las coordenadas

    public LocationService(Context ctx){

        this.ctx = ctx;
        locMan = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);

        this.proveedor = LocationManager.GPS_PROVIDER;
        Log.i("Loclon","proveedor: "+proveedor);
        this.proveedorActivo = locMan.isProviderEnabled(proveedor);//Retorn true si esta habilitado el proveedor false en caso contrario.// PROVIDER GPS
        Log.i("Loclon","proveedorActivo: "+proveedorActivo);
       // Needs ACCESS_FINE_LOCATION already granted and a thread with a Looper.
       locMan.requestLocationUpdates(proveedor, 3000, 1, this);

    }



    /**
     * Returns the last cached GPS fix. It returns null if GPS is off when asked or no fix exists
     * yet.
     */
    public Location getLocation(){

        Location loc = null;
        proveedorActivo = locMan.isProviderEnabled(proveedor);
        if(proveedorActivo){
            loc = locMan.getLastKnownLocation(proveedor);
        }

        return loc;
    }



    @Override
    public void onLocationChanged(Location location) {
        getLocation();
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
