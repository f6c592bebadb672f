/*
 * Creates a fresh Actividad with default values.
 */
package com.galnodex.logica;

public class FabricaDeActividad {


	public Actividad crear() {
		return new Actividad();
	}

}
