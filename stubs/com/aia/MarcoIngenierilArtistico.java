// Stand-in for the AIA host program: a window with the project's explorer tree, built from the
// arguments ("Padre/Hijo" nests Hijo under Padre), and the Gantt component mounted beside it.
package com.aia;

import com.aia.logica.componentes.Licencia;
import com.aia.logica.plataforma.marcos.MarcoDeExposicion;
import com.aia.logica.plataforma.marcos.exposicion.Gestor;
import com.aia.logica.plataforma.marcos.exposicion.NodoDeArbol;
import com.aia.logica.plataforma.marcos.exposicion.Proyecto;
import com.galnodex.Gantt;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class MarcoIngenierilArtistico {
	public static MarcoDeExposicion explorador;

	public static void main(String[] args) throws IOException {
		Display display = crearDisplay();
		Gantt gantt = abrirVentana(display, args);
		Shell shell = gantt.gestor.sf.getShell();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

	// El encabezado del árbol y la fila raíz ocupan juntos el alto del calendario del Gantt,
	// como en el marco real: en GTK el encabezado se compacta con una hoja de estilo.
	public static Display crearDisplay() throws IOException {
		Path css = Files.createTempFile("marco", ".css");
		css.toFile().deleteOnExit();
		Files.writeString(css, "treeview header button { padding-top: 0; padding-bottom: 0; min-height: 0; }");
		System.setProperty("org.eclipse.swt.internal.gtk.cssFile", css.toString());
		return new Display();
	}

	// Arma la ventana del marco con el explorador y el Gantt montado a su lado, y la abre.
	public static Gantt abrirVentana(Display display, String[] filas) {
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());
		Licencia licencia = new Gantt().getLicencia();
		shell.setText(licencia.getNombre() + " - " + licencia.getProveedor());

		explorador = MarcoDeExposicion.getInstancia();
		explorador.proyecto = new Proyecto();
		Gestor gestor = new Gestor();
		gestor.marcoDeExposicion = explorador;
		Gantt gantt = new Gantt(gestor);
		gantt.crearPublicidad(shell);
		gestor.sf = new SashForm(shell, SWT.HORIZONTAL);
		gestor.sf.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite marco = new Composite(gestor.sf, SWT.NONE);
		TreeColumnLayout treeLayout = new TreeColumnLayout();
		marco.setLayout(treeLayout);
		Tree arbol = new Tree(marco, SWT.FULL_SELECTION);
		arbol.setHeaderVisible(true);
		explorador.expositor = arbol;
		TreeColumn columna = new TreeColumn(arbol, SWT.LEFT);
		columna.setText("Nombre");
		treeLayout.setColumnData(columna, new ColumnWeightData(3, 120));
		explorador.raiz = crearItem(new TreeItem(arbol, SWT.NONE), "Proyecto");
		for (String fila : filas) {
			TreeItem padre = explorador.raiz;
			for (String nombre : fila.split("/")) {
				padre = buscarOCrear(padre, nombre);
			}
		}

		gantt.montarGantt(gestor.sf, treeLayout, 1);
		expandirYCargar(gantt, arbol, explorador.raiz);
		shell.setSize(1100, 600);
		shell.open();
		gantt.actualizar();
		return gantt;
	}

	private static TreeItem buscarOCrear(TreeItem padre, String nombre) {
		for (TreeItem hijo : padre.getItems()) {
			if (hijo.getText().equals(nombre)) {
				return hijo;
			}
		}
		return crearItem(new TreeItem(padre, SWT.NONE), nombre);
	}

	private static TreeItem crearItem(TreeItem item, String nombre) {
		NodoDeArbol nodo = new NodoDeArbol();
		nodo.nombre = nombre;
		item.setText(nombre);
		item.setData("nodoDeArbol", nodo);
		return item;
	}

	private static void expandirYCargar(Gantt gantt, Tree arbol, TreeItem item) {
		gantt.cargarTextoDeDuracion(arbol, item);
		item.setExpanded(true);
		for (TreeItem hijo : item.getItems()) {
			expandirYCargar(gantt, arbol, hijo);
		}
	}
}
