// Stand-in for the maker's Dialogo: a modal dialog with a banner on top, a folder of sheets
// filled by the subclass, and Aceptar / Cancelar buttons.
package com.fGrafico.presentacion.dialogos;

import com.apariencia.LandF;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class Dialogo {
	protected Shell shell;
	protected Composite publicidad;
	protected CTabFolder hojasDelDialgo;

	public Dialogo(Shell padre) {
		shell = new Shell(padre, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
	}

	public void mostrar() {
		shell.setText(getTextoDePublicidad());
		shell.setLayout(new GridLayout());
		publicidad = new Composite(shell, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 30;
		publicidad.setLayoutData(gd);
		publicidad.addPaintListener(e -> {
			dibujarImagenDeFondo(e.gc);
			e.gc.setForeground(LandF.SWT_COLOR_GANTT_DE_LINEA);
			e.gc.drawText(getTextoDePublicidad(), 8, 6, true);
		});
		hojasDelDialgo = new CTabFolder(shell, SWT.BORDER);
		hojasDelDialgo.setLayoutData(new GridData(GridData.FILL_BOTH));
		cargarHojasDelDialogo();
		hojasDelDialgo.setSelection(0);

		Composite botones = new Composite(shell, SWT.NONE);
		botones.setLayout(new GridLayout(2, true));
		botones.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		crearBoton(botones, "Aceptar", true);
		crearBoton(botones, "Cancelar", false);

		shell.pack();
		shell.open();
		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	private void crearBoton(Composite botones, String texto, boolean aceptar) {
		Button b = new Button(botones, SWT.PUSH);
		b.setText(texto);
		b.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		b.addListener(SWT.Selection, e -> {
			if (aceptar) {
				extraerInformacion();
			} else {
				cancelar();
			}
			shell.dispose();
		});
	}

	protected void dibujarImagenDeFondo(GC gc) {
		gc.setBackground(LandF.SWT_COLOR_DE_SELECCION);
		gc.fillRectangle(publicidad.getClientArea());
	}

	protected String getTextoDePublicidad() {
		return "";
	}

	protected abstract void cargarHojasDelDialogo();

	protected abstract void llenarDialogoDeTexto(Composite padre);

	protected abstract void extraerInformacion();

	protected abstract void cancelar();
}
