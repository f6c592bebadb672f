/*
 * Checks the date arithmetic of Actividad and Relacion with no window: days between dates, bar
 * position and width in each scale, and how a link pushes later activities. Activities are built
 * with only fechaI and fechaF set, and atar adds the same Relacion to both ends. The test that
 * sets the static Gantt.periodo relies on volverAAños to put years back after each test.
 */
package com.galnodex.logica;

import static org.junit.Assert.assertEquals;

import com.galnodex.Gantt;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Test;

// Las reglas de fechas sobre las que descansan los trabajos del Gantt.
public class ReglasDeActividadTest {

	static Date fecha(int año, int mes, int dia) {
		return new GregorianCalendar(año, mes - 1, dia).getTime();
	}

	static Actividad actividad(Date inicio, Date fin) {
		Actividad a = new Actividad();
		a.fechaI = inicio;
		a.fechaF = fin;
		return a;
	}

	static Relacion atar(Actividad o, Actividad d) {
		Relacion r = o.instanciar();
		r.actividadD = d;
		o.relaciones.add(r);
		d.relaciones.add(r);
		return r;
	}

	@After
	public void volverAAños() {
		Gantt.periodo = Gantt.AÑOS;
	}

	@Test
	public void cuentaLosDiasEntreFechas() {
		// The later date goes first; 2028 is a leap year, so 28 February to 1 March is 2 days and
		// the three years from December 2026 are 1096.
		assertEquals(9, Actividad.diferenciaEnDias(fecha(2027, 3, 10), fecha(2027, 3, 1)));
		assertEquals(3, Actividad.diferenciaEnDias(fecha(2027, 1, 2), fecha(2026, 12, 30)));
		assertEquals(2, Actividad.diferenciaEnDias(fecha(2028, 3, 1), fecha(2028, 2, 28)));
		assertEquals(1, Actividad.diferenciaEnDias(fecha(2029, 1, 1), fecha(2028, 12, 31)));
		assertEquals(1096, Actividad.diferenciaEnDias(fecha(2029, 12, 11), fecha(2026, 12, 11)));
		// From 25 February to 6 March 2028, with 29 February, is 10 days.
		assertEquals(10, actividad(fecha(2028, 2, 25), fecha(2028, 3, 6)).getDuracion());
	}

	@Test
	public void ubicaYMideLaBarraEnCadaEscala() {
		Actividad a = actividad(fecha(2027, 1, 6), fecha(2027, 1, 16));
		// En años y meses el calendario arranca el día 1 del mes; en semanas, el lunes.
		int[][] esperado = { { Gantt.AÑOS, 6, 10 }, { Gantt.MESES, 24, 40 }, { Gantt.SEMANAS, 32, 176 } };
		for (int[] e : esperado) {
			Gantt.periodo = e[0];
			// The calendar start passed in is 1 January in years and months and Monday 4 January
			// in weeks.
			a.calcularOffsetX(e[0] == Gantt.SEMANAS ? fecha(2027, 1, 4) : fecha(2027, 1, 1));
			a.calcularAncho();
			assertEquals(e[1], a.offsetX);
			assertEquals(e[2], a.ancho);
		}
	}

	@Test
	public void mueveLasActividadesAtadasEnCadena() {
		Actividad a = actividad(fecha(2027, 1, 1), fecha(2027, 1, 10));
		Actividad b = actividad(fecha(2027, 1, 5), fecha(2027, 1, 8));
		Actividad c = actividad(fecha(2027, 1, 6), fecha(2027, 1, 20));
		Actividad d = actividad(fecha(2027, 3, 1), fecha(2027, 3, 2));
		Relacion ab = atar(a, b);
		atar(b, c);
		atar(c, d);
		// b moves to 11 January, keeping 3 days; c starts before b's new end and moves to 15
		// January, keeping 14 days and ending on the 29th.
		ab.moverLosTiempos(a, b);
		assertEquals(fecha(2027, 1, 11), b.fechaI);
		assertEquals(fecha(2027, 1, 14), b.fechaF);
		assertEquals(fecha(2027, 1, 15), c.fechaI);
		assertEquals(fecha(2027, 1, 29), c.fechaF);
		// Lo que ya empieza después del final de la anterior no se mueve.
		assertEquals(fecha(2027, 3, 1), d.fechaI);
	}
}
