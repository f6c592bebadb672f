// Stand-in for the AIA framework's Proyecto: the settings of the project shown in the explorer.
package com.aia.logica.plataforma.marcos.exposicion;

public class Proyecto {
	public int tipoDePeriodoGantt;
	public boolean conAutor;
	public boolean conDescripcion;
}
