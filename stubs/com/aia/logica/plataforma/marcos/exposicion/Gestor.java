// Stand-in for the AIA framework's Gestor: what the host hands a mounted component.
package com.aia.logica.plataforma.marcos.exposicion;

import com.aia.logica.plataforma.marcos.MarcoDeExposicion;

import org.eclipse.swt.custom.SashForm;

public class Gestor {
	public MarcoDeExposicion marcoDeExposicion;
	public SashForm sf;
}
