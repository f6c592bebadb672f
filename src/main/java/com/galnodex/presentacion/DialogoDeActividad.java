/*
 * Shows an activity's name (read only), its start and end dates, its priority and its completion
 * percentage in a single dialog tab, and writes the edited values back into the Actividad.
 * cargarHojasDelDialogo creates the tab and fills it through llenarDialogoDeTexto. That method
 * builds the date pickers, priority radios and progress controls and keeps them in fields.
 * extraerInformacion later reads those fields, so it needs llenarDialogoDeTexto to have run first.
 * Listeners on both pickers pull the end date forward whenever it falls before the start date.
 */
package com.galnodex.presentacion;

import com.fGrafico.presentacion.dialogos.Dialogo;
import com.galnodex.Gantt;
import com.galnodex.logica.Actividad;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class DialogoDeActividad extends Dialogo {
	Actividad actividad;
	DateTime dti;
	DateTime dtf;
	/**
	 * Priority picked with the radio buttons; it starts as the activity's own priority and is
	 * copied back into it by extraerInformacion.
	 */
	int prioridad;
	/**
	 * Mirrors the spinner, and its selection is the percentage that extraerInformacion saves.
	 */
	ProgressBar progreso;

	public DialogoDeActividad(Shell shell, Actividad actividad) {
		super(shell);
		this.actividad = actividad;
	}

	@Override
	protected void dibujarImagenDeFondo(GC gc) {
		super.dibujarImagenDeFondo(gc);

		Image imagen = Gantt.albumDeGantt.getImagen(Gantt.RUTA_BASE_GANTT+"apariencia/logoGantt.png");
		// Puts the logo flush against the right edge of the advertising area: for example, an area
		// 500 wide and an image 120 wide give x = 380, y = 0.
		gc.drawImage(imagen, this.publicidad.getSize().x-imagen.getBounds().width, 0);
	}

	@Override
	protected String getTextoDePublicidad() {
		return Gantt.etiquetas.getString("Actividad");
	}

	@Override
	protected void cancelar() {
	}

	@Override
	protected void extraerInformacion() {
		SimpleDateFormat formateador=new SimpleDateFormat("dd-MM-yyyy");
		try {

			// DateTime months are zero based, hence the +1: day 5 with month index 2 in year Y
			// yields "5-3-Y", which the dd-MM-yyyy pattern parses back.
			String cadI=dti.getDay() + "-" + (dti.getMonth() + 1) + "-" + dti.getYear();
			actividad.fechaI=formateador.parse(cadI);
			String cadF=dtf.getDay() + "-" + (dtf.getMonth() + 1) + "-" + dtf.getYear();
			actividad.fechaF=formateador.parse(cadF);
			// isCreada becomes true only when start and end differ; a start and end on the same
			// day leave it false.
			actividad.isCreada=!cadI.equals(cadF);
			actividad.prioridad=this.prioridad;
			actividad.porcentajeDeCumplimiento=progreso.getSelection();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void llenarDialogoDeTexto(Composite padre) {
		GridLayout	gridLayout=new GridLayout(1, true);
		padre.setLayout(gridLayout);
		padre.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));

		Group Texto=new Group(padre, SWT.FLAT);
		Texto.setLayout(new GridLayout(2, false));
		Texto.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Texto.setText(Gantt.etiquetas.getString("Nombre"));
		Text campoDeTexto=new Text(Texto, SWT.SINGLE | SWT.FLAT);
		// A null name leaves the field empty; the field is made read only below, so the name
		// cannot be edited here.
		if (actividad.nombre != null) {
			campoDeTexto.setText(actividad.nombre);
		}
		campoDeTexto.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		campoDeTexto.setEditable(false);

		Group Tiempo=new Group(padre, SWT.FLAT);
		Tiempo.setText(Gantt.etiquetas.getString("TiempoDeDuracion"));
		Tiempo.setLayout(new GridLayout(4, false));
		Tiempo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label l=new Label(Tiempo, SWT.FLAT);
		l.setText(Gantt.etiquetas.getString("Inicio"));
		l.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		dti=new DateTime(Tiempo, SWT.DATE | SWT.DROP_DOWN);
		// Without a stored date the picker keeps the widget's default; Calendar.MONTH is zero
		// based like DateTime, so it is passed through unchanged.
		if (actividad.fechaI != null) {
			GregorianCalendar	calendario1=new GregorianCalendar();
			calendario1.setTime(actividad.fechaI);
			dti.setDate(calendario1.get(Calendar.YEAR), calendario1.get(Calendar.MONTH), calendario1.get(Calendar.DAY_OF_MONTH));
		}
		dti.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		l=new Label(Tiempo, SWT.FLAT);
		l.setText(Gantt.etiquetas.getString("Final"));
		l.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		dtf=new DateTime(Tiempo, SWT.DATE | SWT.DROP_DOWN);
		if (actividad.fechaF != null) {
			GregorianCalendar	calendario=new GregorianCalendar();
			calendario.setTime(actividad.fechaF);
			dtf.setDate(calendario.get(Calendar.YEAR), calendario.get(Calendar.MONTH), calendario.get(Calendar.DAY_OF_MONTH));
		}
		dtf.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// La fecha final nunca debe quedar antes de la inicial
		dti.addListener(SWT.Selection, e -> verificarQueLaFechaFinalNoSeaMenorQueLaInicial());
		dti.addListener(SWT.KeyUp, e -> verificarQueLaFechaFinalNoSeaMenorQueLaInicial());
		dtf.addListener(SWT.Selection, e -> verificarQueLaFechaFinalNoSeaMenorQueLaInicial());
		dtf.addListener(SWT.KeyUp, e -> verificarQueLaFechaFinalNoSeaMenorQueLaInicial());
		Composite comp=new Composite(padre, SWT.FLAT);
		GridLayout	gl=new GridLayout(2, false);
		gl.marginHeight=0;
		gl.marginWidth=0;
		comp.setLayout(gl);
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Seeded here so that saving without clicking any radio keeps the activity's current
		// priority.
		prioridad=actividad.prioridad;
		Group Prioridad=new Group(comp, SWT.FLAT);
		Prioridad.setText(Gantt.etiquetas.getString("Prioridad"));
		Prioridad.setLayout(new GridLayout(3, true));
		Prioridad.setLayoutData(new GridData(GridData.FILL_BOTH));
		Button b=new Button(Prioridad, SWT.RADIO);
		b.setText(Gantt.etiquetas.getString("Baja"));
		b.addListener(SWT.Selection, e -> prioridad=Actividad.PRIORIDAD_BAJA);
		// Each radio is checked only if it matches the current priority; a value matching none
		// leaves all three unchecked while prioridad still holds it.
		b.setSelection(actividad.prioridad == Actividad.PRIORIDAD_BAJA);
		b=new Button(Prioridad, SWT.RADIO);
		b.setText(Gantt.etiquetas.getString("Normal"));
		b.addListener(SWT.Selection, e -> prioridad=Actividad.PRIORIDAD_NORMAL);
		b.setSelection(actividad.prioridad == Actividad.PRIORIDAD_NORMAL);
		b=new Button(Prioridad, SWT.RADIO);
		b.setSelection(actividad.prioridad == Actividad.PRIORIDAD_ALTA);
		b.addListener(SWT.Selection, e -> prioridad=Actividad.PRIORIDAD_ALTA);
		b.setText(Gantt.etiquetas.getString("Alta"));
		b.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Group Progreso=new Group(comp, SWT.FLAT);
		Progreso.setText(Gantt.etiquetas.getString("Progreso"));
		Progreso.setLayout(new GridLayout(2, false));
		Progreso.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		progreso=new ProgressBar(Progreso, SWT.HORIZONTAL);
		progreso.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The 0–100 range matches the spinner, so every spinner value maps directly onto the bar.
		progreso.setMaximum(100);
		progreso.setMinimum(0);
		progreso.setSelection(actividad.porcentajeDeCumplimiento);

		Spinner sp = new Spinner(Progreso, SWT.NONE);
		sp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sp.setMinimum(0);
		sp.setMaximum(100);
		sp.setSelection(actividad.porcentajeDeCumplimiento);
		// Only the spinner is editable; each change is pushed into the bar, which is what
		// extraerInformacion reads.
		sp.addListener(SWT.Modify, e -> progreso.setSelection(sp.getSelection()));
	}

	/**
	 * Compares year, then month, then day, and whenever the end is earlier it copies the start
	 * into the end; with both dates in the same month, a start day of 10 and an end day of 3 set
	 * the end to day 10. The start date is never moved.
	 */
	private void verificarQueLaFechaFinalNoSeaMenorQueLaInicial(){
		if(this.dtf.getYear() < this.dti.getYear()){
			this.dtf.setDate(this.dti.getYear(), this.dti.getMonth() , this.dti.getDay());
		}
		else if(this.dtf.getYear() == this.dti.getYear()){
			if (this.dtf.getMonth() < this.dti.getMonth()){
				this.dtf.setDate(this.dti.getYear(), this.dti.getMonth(), this.dti.getDay());
			}
			else if(this.dtf.getMonth() == this.dti.getMonth()){
				if(this.dtf.getDay() < this.dti.getDay()){
					this.dtf.setDate(this.dti.getYear(), this.dti.getMonth() , this.dti.getDay());
				}
			}
		}
	}

	@Override
	protected void cargarHojasDelDialogo() {
		// The composite hangs from the base dialog's tab folder and is filled before the tab item
		// takes it as its control.
		Composite texto=new Composite(hojasDelDialgo, SWT.NULL);
		llenarDialogoDeTexto(texto);
		CTabItem item=new CTabItem(hojasDelDialgo, SWT.NULL);
		item.setControl(texto);
		item.setText(Gantt.etiquetas.getString("Actividad"));
	}
}
