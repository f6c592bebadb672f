/*
 * Draws the header strip above a Gantt chart. The strip shows a time scale in years, months or
 * weeks, chosen by Gantt.periodo, and is painted through a double-buffered canvas that follows the
 * chart's horizontal scroll. Each repaint restarts a shared GregorianCalendar at fechaBase and
 * walks it forward one unit at a time, drawing labels and separators and appending each unit's
 * right edge to offsetDeMes. getMaximAncho reports the total width from that list.
 * realizarCalculos sets fechaBase from the activity tree; when fechaBase is null, the scale starts
 * at the current date. Gantt.periodo also serves as the pixel width of one day.
 */
package com.galnodex.presentacion;

import com.aia.MarcoIngenierilArtistico;
import com.aia.logica.plataforma.marcos.exposicion.NodoDeArbol;
import com.apariencia.LandF;
import com.galnodex.Gantt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class Calendario {
	/**
	 * Vertical boundaries in pixels. The top band, holding units and year labels, spans 0 to
	 * Y_UNO; the lower band, holding months, week slots or days, spans Y_UNO to Y_DOS.
	 */
	static final int Y_UNO 					= 20;
	static final int Y_DOS 					= 38;
	static final int TAM_MAYOR_DE_FUENTE	= 12;
	static final int TAM_MENOR_DE_FUENTE	= 10;
	
	static final int N_AÑOS_A_DESPLEGAR 	= 9;
	static final int N_SEMANAS_A_DESPLEGAR 	= 20;
	static final int MESES_DEL_AÑO			= 12;
	static final int DIAS_DE_LA_SEMANA      = 7;
	

	Gantt 			 gantt;
	/**
	 * Indexed by the Calendar.MONTH value, so position 0 is January.
	 */
	String[] meses = {	Gantt.etiquetas.getString("Enero"),
												Gantt.etiquetas.getString("Febrero"),
												Gantt.etiquetas.getString("Marzo"),
												Gantt.etiquetas.getString("Abril"),
												Gantt.etiquetas.getString("Mayo"),
												Gantt.etiquetas.getString("Junio"),
												Gantt.etiquetas.getString("Julio"),
												Gantt.etiquetas.getString("Agosto"),
												Gantt.etiquetas.getString("Septiembre"),
												Gantt.etiquetas.getString("Octubre"),
												Gantt.etiquetas.getString("Noviembre"),
												Gantt.etiquetas.getString("Diciembre")};
	/**
	 * Indexed by DAY_OF_WEEK_IN_MONTH minus one, which ranges from 0 to 4.
	 */
	String[]semanas= {	Gantt.etiquetas.getString("S1"),
												Gantt.etiquetas.getString("S2"),
												Gantt.etiquetas.getString("S3"),
												Gantt.etiquetas.getString("S4"),
												Gantt.etiquetas.getString("S5")};
	/**
	 * Starts on Monday; the week scale indexes it with its day counter minus one.
	 */
	String[] dias= {	Gantt.etiquetas.getString("Lunes"),
												Gantt.etiquetas.getString("Martes"),
												Gantt.etiquetas.getString("Miercoles"),
												Gantt.etiquetas.getString("Jueves"),
												Gantt.etiquetas.getString("Viernes"),
                                                Gantt.etiquetas.getString("Sabado"),
                                                Gantt.etiquetas.getString("Domingo")};
	String sem = Gantt.etiquetas.getString("Sem");
	

	public    Composite 	  tablero;

	/**
	 * Shared cursor that the drawing methods move in turn; each scale resets it through
	 * iniciarElCalendario before walking.
	 */
	GregorianCalendar calendario = new GregorianCalendar();
	/**
	 * Cumulative right edge, in pixels, of each month drawn (of each week in the week scale). The
	 * list is rebuilt on every repaint and is null until the first one.
	 */
	public 		 List<Integer> offsetDeMes;
	CanvasDobleBuffer cdb;
	// obtenidos desde explorador
	Date fechaBase;
	/**
	 * Latest end date found by realizarCalculos; it is returned to the caller but not read while
	 * drawing.
	 */
	Date fechaTope;

	public Calendario(Composite c, Gantt g) {
		gantt =g;
		// NO_BACKGROUND is used because the double buffer repaints the whole area.
		tablero = new Composite(c, SWT.NO_BACKGROUND);
	
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 0;
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// The extra pixel leaves room for the bottom rule drawn at row Y_DOS.
		gd.heightHint 	= Y_DOS + 1;
		tablero.setLayoutData(gd);
		tablero.setLayout(gl);

		cdb = new CanvasDobleBuffer(tablero, "apariencia/fondoCalendario.png") {
			@Override
			protected void dibujarEnElDobleBuffer(GC pintorDelDobleBuffer) {
				aplicarTraslacionYRecorte(pintorDelDobleBuffer);
				dibujar(pintorDelDobleBuffer);
			}

			private void aplicarTraslacionYRecorte(GC pintorDelDobleBuffer) {
				// Scroll selection times Gantt.MOV_H gives the pixel shift of the chart, so the
				// header and chart stay aligned. Translating by -h moves the drawing left, and the
				// clip at x = h in translated coordinates matches the visible area.
				int h =  gantt.lienzo.canvas.getHorizontalBar().getSelection() * Gantt.MOV_H;
				Transform t = new Transform(null);
				pintorDelDobleBuffer.getTransform(t);
				t.translate(-h, 0);
				pintorDelDobleBuffer.setTransform(t);
				t.dispose();
				Rectangle r	= tablero.getBounds();
				r.x = h;
				r.y = 0;
				pintorDelDobleBuffer.setClipping(r);
			}
		};
		tablero.addPaintListener(cdb);
	}
			
	/**
	 * Total width in pixels of the last drawn scale. It needs a prior paint to have filled
	 * offsetDeMes.
	 */
	public int getMaximAncho() {
		return offsetDeMes.get(offsetDeMes.size() - 1);
	}
	
	/**
	 * Centres texto within offset..offset+ancho; with ancho 124 and a 40-pixel text, drawing
	 * starts at offset + 42. A Tahoma font of size tam is made for each call, then the caller's
	 * font is restored and the new one disposed.
	 */
	private void dibujarTexto(GC pintor, String texto, int offset, int ancho, int y, int tam) {
		Font fa = pintor.getFont();
		Font font = new Font(null, "Tahoma", tam,  SWT.NORMAL);
		pintor.setFont(font);
		pintor.drawText(texto, offset + ((ancho - pintor.textExtent(texto).x)>>1), y, true);
		pintor.setFont(fa);
		font.dispose();
	}

	private void iniciarElCalendario() {
		offsetDeMes = new ArrayList<Integer>();
		if (fechaBase != null) {
			calendario.setTime(fechaBase);
		} else {
			calendario = new GregorianCalendar();
		}
	}

	/**
	 * DAY_OF_YEAR is set last, so the calendar resolves to January 1 of año_i and the next month
	 * loop starts at month 0.
	 */
	private void iniciarNuevoAño(int año_i) {
		calendario.set(Calendar.YEAR, año_i);
		calendario.set(Calendar.MONTH, 1);
		calendario.set(Calendar.DAY_OF_YEAR, 1);
	}

	/**
	 * Passing 12 after December relies on lenient rollover into January of the next year, which is
	 * how the scale loops pass from year to year.
	 */
	private void iniciarNuevoMes(int mes_j) {
		calendario.set(Calendar.MONTH, mes_j);
		calendario.set(Calendar.DAY_OF_MONTH, 1);
	}
	/**
	 * Moves to the Sunday of week semana_j; a week number past the year's last also rolls into the
	 * next year.
	 */
	private void iniciarNuevaSemana(int semana_j) {
		calendario.set(Calendar.WEEK_OF_YEAR, semana_j);
		calendario.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
	}

	private void dibujarUnidad(GC pintor, int offset, int ancho, String unidad) {
		Font fa = pintor.getFont();
		dibujarTexto(pintor, unidad, offset, ancho, -2, TAM_MAYOR_DE_FUENTE);
		pintor.setFont(fa);
	}

	private void dibujarSemana(GC pintor, int offset, int ancho, int semana) {
		pintor.setForeground(LandF.SWT_COLOR_GANTT_CALENDARIO_SEMANAS);
		dibujarUnidad(pintor, offset, ancho, sem + " " + semana);
	}

	private void dibujarMes(GC pintor, int offset, int ancho, int mes) {
		pintor.setForeground(LandF.SWT_COLOR_GANTT_CALENDARIO_MESES);
		dibujarUnidad(pintor, offset, ancho, meses[mes]);
	}

	private void dibujarAño(GC pintor, int offset, int ancho, int año) {
		pintor.setForeground(LandF.SWT_COLOR_GANTT_CALENDARIO_AÑOS);
		// Year labels appear only in the year scale; in the other scales cambiarAño draws just the
		// separator.
		if (Gantt.periodo == Gantt.AÑOS) dibujarUnidad(pintor, offset, ancho, String.valueOf(año));
	}
	
	/**
	 * Outlines two rectangles across the drawn width, starting at rows Y_UNO and Y_DOS, which give
	 * the horizontal rules of the lower band.
	 */
	private void dibujarLineas(GC pintor, int offset) {
		pintor.setForeground(LandF.SWT_COLOR_GANTT_CASILLAS);
		pintor.drawRectangle(0, Y_UNO, offset - 1, Y_UNO);
		pintor.drawRectangle(0, Y_DOS, offset - 1, Y_DOS);
	}
	
	/**
	 * Runs after a year's months. It labels the span that just ended (offset - anchoDelAño to
	 * offset), draws its right separator, and snaps the calendar, already rolled into the next
	 * year, to January 1.
	 */
	private void cambiarAño(GC pintor, int offset, int anchoDelAño, int año) {
		dibujarAño(pintor, offset - anchoDelAño, anchoDelAño, año);
		pintor.drawLine(offset, 0, offset, Y_UNO - 1);
		iniciarNuevoAño(calendario.get(Calendar.YEAR));
	}
	/**
	 * The day count serves as the width here; it matches the month's pixel width because the year
	 * scale uses one pixel per day.
	 */
	private void dibujarMesDentroDelAño(GC pintor, int i, int offset, int dias) {
		pintor.setForeground(LandF.SWT_COLOR_GANTT_CALENDARIO_MESES);
		dibujarTexto(pintor, meses[i], offset, dias, Y_UNO + 2, TAM_MENOR_DE_FUENTE);
		pintor.setForeground(LandF.SWT_COLOR_GANTT_CASILLAS);
		pintor.drawLine(offset + dias, Y_UNO, offset + dias, Y_DOS);
	}

	/**
	 * Draws nine years of months: the first year starts at fechaBase's month and later years at
	 * January. With periodo 1 and fechaBase in November, November adds 30 to offset and December
	 * adds 31, then the calendar rolls to January.
	 */
	private void dibujarEscalaEnAños(GC pintor) {
		iniciarElCalendario();
		int offset = 0;
		for (int año_i = 1; año_i <= N_AÑOS_A_DESPLEGAR; año_i++) {
			int año = calendario.get(Calendar.YEAR);
			int anchoDelAño = 0;
			for (int mes_j = calendario.get(Calendar.MONTH); mes_j < MESES_DEL_AÑO; mes_j++) {
				int dias = calendario.getActualMaximum(Calendar.DAY_OF_MONTH);
				int anchoDelMes = dias * Gantt.periodo;
				dibujarMesDentroDelAño(pintor, mes_j, offset, dias);

				offset += anchoDelMes;
				anchoDelAño += anchoDelMes;
				
				offsetDeMes.add(offset);
				iniciarNuevoMes(mes_j + 1);
			}
			cambiarAño(pintor, offset, anchoDelAño, año);
		}
		dibujarLineas(pintor, offset);
	}

	/**
	 * On Sundays draws a vertical rule at offsetTotal. On Mondays writes the week-of-month label
	 * centred over six days. Other days draw nothing.
	 */
	private void dibujarSemanaDentroDelMes(GC pintor,int dia_k,int dia_de_la_semana_en_el_mes, int offsetTotal) {
		switch (calendario.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			pintor.setForeground(LandF.SWT_COLOR_GANTT_CASILLAS);
			pintor.drawLine(offsetTotal, Y_UNO, offsetTotal , Y_DOS);
			break;
		case Calendar.MONDAY:
			pintor.setForeground(LandF.SWT_COLOR_GANTT_CALENDARIO_SEMANAS);
			dibujarTexto(pintor, semanas[dia_de_la_semana_en_el_mes], offsetTotal, 6 * Gantt.periodo, Y_UNO + 2, TAM_MENOR_DE_FUENTE);
			break;
		default:
			break;
		}
	}

	/**
	 * Follows the same walk as the year scale over three years, with a day loop that places week
	 * rules and labels. With periodo 4, a 31-day month is 124 pixels wide, day 5 sits at offset +
	 * 20, and the month label is centred over those 124 pixels.
	 */
	private void dibujarEscalaEnMeses(GC pintor) {
		iniciarElCalendario();
		int offset = 0;
		for (int año_i = 1; año_i <= 3; año_i++) {
			int año = calendario.get(Calendar.YEAR);
			int anchoDelAño = 0;
			for (int mes_j = calendario.get(Calendar.MONTH); mes_j < MESES_DEL_AÑO; mes_j++) {
				int dias = calendario.getActualMaximum(Calendar.DAY_OF_MONTH);
				int anchoDelMes = dias * Gantt.periodo;
				for (int dia_k = 1; dia_k <= dias; dia_k++) {
					// Setting the day updates DAY_OF_WEEK and DAY_OF_WEEK_IN_MONTH for that date.
					// The month is unchanged, so MONTH below still names the month just drawn.
					calendario.set(Calendar.DAY_OF_MONTH, dia_k);
					dibujarSemanaDentroDelMes(pintor, dia_k, calendario.get(Calendar.DAY_OF_WEEK_IN_MONTH) - 1, offset + dia_k * Gantt.periodo);
				}
				
				dibujarMes(pintor, offset, anchoDelMes, calendario.get(Calendar.MONTH));
				pintor.drawLine(offset + anchoDelMes, 0, offset + anchoDelMes, Y_UNO - 1);
				offset+= anchoDelMes;
				anchoDelAño += anchoDelMes;
				
				offsetDeMes.add(offset);
				iniciarNuevoMes(mes_j + 1);
			}
			cambiarAño(pintor, offset, anchoDelAño, año);
		}
		dibujarLineas(pintor, offset);
	}

	private void dibujarDiaDentroDeLaSemana(GC pintor, int dia_k,int offsetTotal) {
		pintor.setForeground(LandF.SWT_COLOR_GANTT_CASILLAS);
		pintor.drawLine(offsetTotal, Y_UNO, offsetTotal , Y_DOS);
		pintor.setForeground(LandF.SWT_COLOR_GANTT_CALENDARIO_DIAS);
		dibujarTexto(pintor, dias[dia_k - 1], offsetTotal, Gantt.periodo, Y_UNO + 2, TAM_MENOR_DE_FUENTE);
	}

	/**
	 * Draws one cell per day and a week label per week, recording each week's right edge in
	 * offsetDeMes. nSem counts weeks across both loops and ends the drawing once it passes
	 * N_SEMANAS_A_DESPLEGAR. The inner loop also exits when the calendar enters a new year, so
	 * cambiarAño can draw the year boundary.
	 */
	private void dibujarEscalaEnSemanas(GC pintor) {
		iniciarElCalendario();
		int offset = 0;
		int nSem = -1;
out:	while (++nSem < N_SEMANAS_A_DESPLEGAR) {
			int año = calendario.get(Calendar.YEAR);
			int anchoDelAño = 0;
			int anchoDeLaSemana = DIAS_DE_LA_SEMANA * Gantt.periodo;
			int semanas = calendario.getActualMaximum(Calendar.WEEK_OF_YEAR);
			int semana_j = calendario.get(Calendar.WEEK_OF_YEAR);
			// A current week at or past the year's maximum restarts the numbering from 0.
			semana_j = semana_j >= semanas ? 0: semana_j;
			for (; semana_j <= semanas; semana_j++) {
				for (int dia_k = 1; dia_k <= DIAS_DE_LA_SEMANA; dia_k++) {
					// Day labels come from the counter rather than the calendar, so each week
					// shows Monday to Sunday in order, each periodo pixels wide.
					calendario.set(Calendar.DAY_OF_WEEK, dia_k + 1);
					dibujarDiaDentroDeLaSemana(pintor, dia_k, offset + (dia_k - 1) * Gantt.periodo );
				}
				dibujarSemana(pintor, offset, anchoDeLaSemana, calendario.get(Calendar.WEEK_OF_YEAR));
				pintor.drawLine(offset + anchoDeLaSemana, 0, offset + anchoDeLaSemana, Y_UNO - 1);
				offset+= anchoDeLaSemana;
				anchoDelAño = anchoDelAño + anchoDeLaSemana;
				
				offsetDeMes.add(offset);
				iniciarNuevaSemana(semana_j + 1);
				if (año != calendario.get(Calendar.YEAR) || nSem > N_SEMANAS_A_DESPLEGAR) break;
				nSem++;
			}
			if (nSem > N_SEMANAS_A_DESPLEGAR) break out;
			cambiarAño(pintor, offset, anchoDelAño, año);
		}
		dibujarLineas(pintor, offset);
	}

	/**
	 * Repaints at once through a GC created on the control, outside a paint event.
	 */
	public void pintar() {
		cdb.pintarControl();
	}
	// periodo: 1 escala en años, 4 en meses, 16 en semanas
	private void dibujar(GC pintorDelDobleBuffer) {
		switch (Gantt.periodo) {
		case Gantt.AÑOS:
			dibujarEscalaEnAños(pintorDelDobleBuffer);
			break;
		case Gantt.MESES:
			dibujarEscalaEnMeses(pintorDelDobleBuffer);
			break;
		case Gantt.SEMANAS:
			dibujarEscalaEnSemanas(pintorDelDobleBuffer);
			break;
		default:
			break;
		}
	}
	/**
	 * Walks the tree depth-first, keeping the earliest fechaI and the latest fechaF among nodes
	 * that carry an activity. Nodes without one are skipped, but their children are still visited.
	 * Both fields must be cleared beforehand.
	 */
	private void encontrarFechaBaseyFechaTope(NodoDeArbol na) {
		if (na.actividad != null) {
			if (fechaBase != null) {
				if (na.actividad.fechaI.before(fechaBase)) {
					fechaBase = na.actividad.fechaI;
				}
			} else {
				fechaBase = na.actividad.fechaI;
			}
			if (fechaTope != null) {
				if (na.actividad.fechaF.after(fechaTope)) {
					fechaTope = na.actividad.fechaF;
				}
			} else {
				fechaTope = na.actividad.fechaF;
			}
		}
		if (na.hijos != null) {
			for (NodoDeArbol na_i : na.hijos) {
				encontrarFechaBaseyFechaTope(na_i);
			}
		}
	}

	/**
	 * Without a node, builds the tree from the explorer's root. Each returned date is null when no
	 * node has an activity, except the start in the week scale, which is always set.
	 */
	public Date[] realizarCalculos(NodoDeArbol nae) {
		NodoDeArbol na = nae != null
		? nae
				: MarcoIngenierilArtistico.explorador.crearArbolParaAlmacenamiento(new NodoDeArbol(), MarcoIngenierilArtistico.explorador.raiz, false);
		
		fechaBase = null;
		fechaTope = null;
		encontrarFechaBaseyFechaTope(na);

		if (Gantt.SEMANAS == Gantt.periodo) {
			// A local calendar, so the shared drawing cursor is left untouched.
			GregorianCalendar calendario = new GregorianCalendar();
			if (fechaBase != null) {
				calendario.setTime(fechaBase);
			}
				// Moves to the Monday of the same calendar week; where that week begins depends on
				// the default locale. With no activity, today's week is used.
				calendario.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			fechaBase = calendario.getTime();
		}
		return new Date[] { fechaBase, fechaTope };
	}
}
