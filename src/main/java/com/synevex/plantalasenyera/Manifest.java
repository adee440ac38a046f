/*
 * Holds one permission-name string constant inside the nested permission class.
 */
package com.synevex.plantalasenyera;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="net.proyectosbeta.mapas_ejemplo_google_maps_apiv2.permission.MAPS_RECEIVE";
    }
}
