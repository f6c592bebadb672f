// Stand-in for the maker's look-and-feel library: the colours the Gantt reads, as plain colours.
package com.apariencia;

import org.eclipse.swt.graphics.Color;

public class LandF {
	public static final Color SWT_BLANCO_REAL = new Color(255, 255, 255);
	public static final Color SWT_COLOR_DE_SELECCION = new Color(214, 226, 242);
	public static final Color SWT_COLOR_DE_SOBREPASO = new Color(255, 140, 0);
	public static final Color SWT_COLOR_DE_SOBREPASO_NO_PERMITIDO = new Color(220, 0, 0);
	public static final Color SWT_COLOR_GANTT_CALENDARIO_AÑOS = new Color(30, 60, 120);
	public static final Color SWT_COLOR_GANTT_CALENDARIO_MESES = new Color(40, 90, 160);
	public static final Color SWT_COLOR_GANTT_CALENDARIO_SEMANAS = new Color(60, 110, 60);
	public static final Color SWT_COLOR_GANTT_CALENDARIO_DIAS = new Color(90, 90, 90);
	public static final Color SWT_COLOR_GANTT_CASILLAS = new Color(160, 170, 185);
	public static final Color SWT_COLOR_GANTT_DE_ENCUADRE = new Color(112, 146, 190);
	public static final Color SWT_COLOR_GANTT_DE_LINEA = new Color(0, 0, 0);
	public static final Color SWT_COLOR_GANTT_DE_LINEA_BAJA = new Color(80, 160, 80);
	public static final Color SWT_COLOR_GANTT_DE_LINEA_NORMAL = new Color(50, 100, 200);
	public static final Color SWT_COLOR_GANTT_DE_LINEA_ALTA = new Color(200, 50, 50);
	public static final Color SWT_COLOR_GANTT_RENGLON_ESCOGIDO = new Color(255, 230, 120);
	public static final Color SWT_COLOR_GANTT_SEPARACION_MESES = new Color(235, 238, 245);
}
