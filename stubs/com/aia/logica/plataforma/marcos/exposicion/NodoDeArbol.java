// Stand-in for the AIA framework's NodoDeArbol: one row of the explorer tree as it is stored.
package com.aia.logica.plataforma.marcos.exposicion;

import com.galnodex.logica.Actividad;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NodoDeArbol implements Serializable {
	static final long serialVersionUID = 1L;

	public Actividad actividad;
	public String nombre;
	public boolean visibilidad;
	public String tipo;
	public List<NodoDeArbol> hijos = new ArrayList<NodoDeArbol>();
}
