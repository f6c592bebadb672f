// Stand-in for the AIA framework's MarcoDeExposicion: the host's explorer tree of a project.
package com.aia.logica.plataforma.marcos;

import com.aia.logica.plataforma.marcos.exposicion.NodoDeArbol;
import com.aia.logica.plataforma.marcos.exposicion.Proyecto;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class MarcoDeExposicion {
	private static MarcoDeExposicion instancia;

	public Tree expositor;
	public TreeItem raiz;
	public Proyecto proyecto;

	public static MarcoDeExposicion getInstancia() {
		if (instancia == null) {
			instancia = new MarcoDeExposicion();
		}
		return instancia;
	}

	// Llena el nodo con el ítem y sus subítems, en el orden del árbol.
	// El último parámetro no cambia nada en esta versión del marco.
	public NodoDeArbol crearArbolParaAlmacenamiento(NodoDeArbol nodo, TreeItem item, boolean comprimir) {
		return llenar(nodo, item, esVisible(item));
	}

	// Un ítem se ve si su padre se ve y está expandido; la raíz siempre se ve.
	private NodoDeArbol llenar(NodoDeArbol nodo, TreeItem item, boolean visible) {
		nodo.nombre = item.getText();
		nodo.actividad = ((NodoDeArbol) item.getData("nodoDeArbol")).actividad;
		nodo.tipo = item == raiz ? "raiz" : "rama";
		nodo.visibilidad = visible;
		for (TreeItem hijo : item.getItems()) {
			nodo.hijos.add(llenar(new NodoDeArbol(), hijo, visible && item.getExpanded()));
		}
		return nodo;
	}

	private boolean esVisible(TreeItem item) {
		TreeItem padre = item.getParentItem();
		return padre == null || (esVisible(padre) && padre.getExpanded());
	}
}
