package com.galnodex;

import static org.junit.Assert.*;

import com.aia.MarcoIngenierilArtistico;
import com.aia.logica.componentes.Licencia;
import com.aia.logica.plataforma.marcos.exposicion.NodoDeArbol;
import com.apariencia.LandF;
import com.galnodex.logica.Actividad;
import com.galnodex.logica.Relacion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// Los trabajos del Gantt, desde la ventana que arma el marco, con los eventos que da el usuario.
public class GanttTest {
	/**
	 * Each entry is a path under the root "Proyecto", and "Obra" is shared, so the tree has six
	 * rows in the order Proyecto, Diseño, Obra, Cimientos, Muros, Pruebas; the tests expect a
	 * row's canvas y to be one row less than its tree index, for example Muros at 3 item heights.
	 */
	static final String[] FILAS = { "Diseño", "Obra/Cimientos", "Obra/Muros", "Pruebas" };
	/**
	 * Created once and never disposed here; cerrar disposes only the shells of each test.
	 */
	static Display display;
	Gantt gantt;
	Tree arbol;
	/**
	 * Set by the Show filter to the menu that last became visible; menuEn clears it first so a
	 * menu from an earlier click is not returned.
	 */
	Menu menuAbierto;

	@BeforeClass
	public static void crearDisplay() throws Exception {
		display = MarcoIngenierilArtistico.crearDisplay();
		// The filter is static and outlives every test, so it reaches the running test through the
		// display data "prueba" that abrir sets.
		display.addFilter(SWT.Show, e -> {
			if (e.widget instanceof Menu) {
				((GanttTest) display.getData("prueba")).menuAbierto = (Menu) e.widget;
			}
		});
	}

	@Before
	public void abrir() {
		// Gantt.periodo is static, so a scale chosen in one test would otherwise carry into the
		// next window; each test starts in the years scale.
		Gantt.periodo = Gantt.AÑOS;
		// Registered before the window opens, so any menu shown from here on goes to this
		// instance.
		display.setData("prueba", this);
		gantt = MarcoIngenierilArtistico.abrirVentana(display, FILAS);
		arbol = MarcoIngenierilArtistico.explorador.expositor;
		esperar();
	}

	@After
	public void cerrar() {
		// Disposes every shell, including dialogs left open, so the next abrir starts with no
		// windows; guardaYRecuperaLasActividades also calls this in the middle of a test.
		for (Shell s : display.getShells()) {
			s.dispose();
		}
	}

	/**
	 * Runs the event loop until a 300 ms timer fires and sleeps when there is nothing to do; the
	 * one-element array lets the timer lambda change the flag that the loop reads.
	 */
	void esperar() {
		boolean[] listo = { false };
		display.timerExec(300, () -> listo[0] = true);
		while (!listo[0]) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Takes a month from 1 to 12 and turns it into GregorianCalendar's 0-based month, so
	 * fecha(2027, 3, 1) is 1 March 2027 at local midnight.
	 */
	static Date fecha(int año, int mes, int dia) {
		return new GregorianCalendar(año, mes - 1, dia).getTime();
	}

	/**
	 * Searches depth first over all rows, collapsed or not, and returns the first whose
	 * first-column text matches; an unknown name fails the test with that name.
	 */
	TreeItem fila(String nombre) {
		List<TreeItem> todos = new ArrayList<TreeItem>();
		juntar(arbol.getItems(), todos);
		for (TreeItem ti : todos) {
			if (ti.getText().equals(nombre)) {
				return ti;
			}
		}
		throw new AssertionError(nombre);
	}

	void juntar(TreeItem[] items, List<TreeItem> todos) {
		for (TreeItem ti : items) {
			todos.add(ti);
			juntar(ti.getItems(), todos);
		}
	}

	/**
	 * Reads the Actividad from the NodoDeArbol that the host stores under "nodoDeArbol"; null
	 * means the row has no activity.
	 */
	static Actividad actividad(TreeItem ti) {
		return ((NodoDeArbol) ti.getData("nodoDeArbol")).actividad;
	}

	/**
	 * Collects matching descendants in child order, depth first, and returns the list it was
	 * given; responderDialogo depends on this order to take the first DateTime as the start and
	 * the second as the end.
	 */
	static <T extends Control> List<T> buscar(Composite c, Class<T> tipo, List<T> hallados) {
		for (Control hijo : c.getChildren()) {
			if (tipo.isInstance(hijo)) {
				hallados.add(tipo.cast(hijo));
			}
			if (hijo instanceof Composite) {
				buscar((Composite) hijo, tipo, hallados);
			}
		}
		return hallados;
	}

	static Button boton(Shell s, String texto) {
		for (Button b : buscar(s, Button.class, new ArrayList<Button>())) {
			if (b.getText().equals(texto)) {
				return b;
			}
		}
		throw new AssertionError(texto);
	}

	// Deja lista la respuesta al diálogo de actividad que se abrirá enseguida.
	void responderDialogo(Date inicio, Date fin, String prioridad, int progreso, String boton) {
		// The runnable only runs on a later turn of the event loop, so callers queue it just
		// before the click or menu choice that opens the dialog.
		display.asyncExec(() -> {
			Shell dialogo = null;
			// Keeps the last visible shell titled "Actividad".
			for (Shell s : display.getShells()) {
				if (s.isVisible() && "Actividad".equals(s.getText())) {
					dialogo = s;
				}
			}
			List<DateTime> fechas = buscar(dialogo, DateTime.class, new ArrayList<DateTime>());
			GregorianCalendar c = new GregorianCalendar();
			c.setTime(inicio);
			// DateTime.setDate also counts months from 0, like Calendar.MONTH, so no shift is
			// needed.
			fechas.get(0).setDate(c.get(GregorianCalendar.YEAR), c.get(GregorianCalendar.MONTH), c.get(GregorianCalendar.DAY_OF_MONTH));
			c.setTime(fin);
			fechas.get(1).setDate(c.get(GregorianCalendar.YEAR), c.get(GregorianCalendar.MONTH), c.get(GregorianCalendar.DAY_OF_MONTH));
			// Setting the dates in code sends no event, so a Selection on the end field lets the
			// dialog react to the new values.
			fechas.get(1).notifyListeners(SWT.Selection, new Event());
			boton(dialogo, prioridad).notifyListeners(SWT.Selection, new Event());
			Spinner sp = buscar(dialogo, Spinner.class, new ArrayList<Spinner>()).get(0);
			sp.setFocus();
			// The spinner is moved with arrow keys, one press and release per step; from 50 to 40
			// that is ten ARROW_DOWN pairs.
			int flecha = progreso > sp.getSelection() ? SWT.ARROW_UP : SWT.ARROW_DOWN;
			for (int i = Math.abs(progreso - sp.getSelection()); i > 0; i--) {
				tecla(SWT.KeyDown, flecha);
				tecla(SWT.KeyUp, flecha);
			}
			// Empties the queue so the posted keys reach the spinner before the closing button is
			// pressed.
			while (display.readAndDispatch()) {
			}
			boton(dialogo, boton).notifyListeners(SWT.Selection, new Event());
		});
	}

	/**
	 * display.post puts the event in the system queue, so it reaches the control with focus; this
	 * is why the spinner gets focus first.
	 */
	static void tecla(int tipo, int codigo) {
		Event e = new Event();
		e.type = tipo;
		e.keyCode = codigo;
		display.post(e);
	}

	/**
	 * Sends a left press and release at the rectangle's centre straight to the tree's listeners,
	 * without moving the real pointer.
	 */
	void clicEnArbol(Rectangle r) {
		Event e = new Event();
		e.button = 1;
		e.x = r.x + r.width / 2;
		e.y = r.y + r.height / 2;
		arbol.notifyListeners(SWT.MouseDown, e);
		arbol.notifyListeners(SWT.MouseUp, e);
		esperar();
	}

	/**
	 * Queues the answer, clicks the row's duration cell, then reads the row's activity; the tests
	 * expect null when the answer is cancelled or refused.
	 */
	Actividad crear(String nombre, Date inicio, Date fin, String prioridad, int progreso, String boton) {
		responderDialogo(inicio, fin, prioridad, progreso, boton);
		clicEnArbol(fila(nombre).getBounds(gantt.getPosicionColumnaDeDuracion()));
		return actividad(fila(nombre));
	}

	/**
	 * Normal priority, 50 percent done, accepted.
	 */
	Actividad crear(String nombre, Date inicio, Date fin) {
		return crear(nombre, inicio, fin, "Normal", 50, "Aceptar");
	}

	/**
	 * Delivers the event to the canvas listeners in canvas coordinates.
	 */
	void raton(int tipo, int boton, Point p) {
		Event e = new Event();
		e.button = boton;
		e.x = p.x;
		e.y = p.y;
		gantt.lienzo.canvas.notifyListeners(tipo, e);
	}

	/**
	 * With x 0, offsetX 6 and ancho 10, the centre x is 0 + 6 + 5 = 11; y adds posY, a.y and half
	 * the height.
	 */
	static Point centro(Actividad a) {
		return new Point(a.x + a.offsetX + a.ancho / 2, a.posY + a.y + a.alto / 2);
	}

	// Presionar sobre la barra, arrastrar fuera de ella y soltar empieza una atadura.
	void arrastrarDesde(Actividad a) {
		Point pa = centro(a);
		raton(SWT.MouseDown, 1, pa);
		raton(SWT.MouseMove, 0, new Point(pa.x, pa.y + 40));
		raton(SWT.MouseUp, 1, new Point(pa.x, pa.y + 40));
	}

	/**
	 * Drags a link from a, moves it over b and clicks there to finish it; a refused link stays on
	 * a as a Relacion that is not tied.
	 */
	void atar(Actividad a, Actividad b) {
		arrastrarDesde(a);
		raton(SWT.MouseMove, 0, centro(b));
		raton(SWT.MouseDown, 1, centro(b));
		raton(SWT.MouseUp, 1, centro(b));
		esperar();
	}

	// Un clic derecho donde no hay nada suelta la atadura que se arrastra.
	void soltar() {
		// Six item heights down is below the last row, which the tests expect at 4 heights, so
		// nothing is drawn there.
		Point vacio = new Point(5, 6 * arbol.getItemHeight());
		raton(SWT.MouseDown, 3, vacio);
		raton(SWT.MouseUp, 3, vacio);
		esperar();
	}

	// Un clic derecho en p; devuelve el menú que aparece.
	Menu menuEn(Point p) {
		menuAbierto = null;
		raton(SWT.MouseDown, 3, p);
		raton(SWT.MouseUp, 3, p);
		esperar();
		// Fails the test if the right click showed no menu.
		assertNotNull("sin menú", menuAbierto);
		return menuAbierto;
	}

	static MenuItem opcion(Menu m, String texto) {
		for (MenuItem mi : m.getItems()) {
			if (mi.getText().equals(texto)) {
				return mi;
			}
		}
		throw new AssertionError(texto);
	}

	/**
	 * Hides the menu first, as a real choice would, then fires the item's Selection listeners
	 * directly.
	 */
	static void elegir(MenuItem mi) {
		mi.getParent().setVisible(false);
		mi.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * The sheet's menu sits on the CTabFolder two levels above the canvas.
	 */
	Menu menuDeLaHoja() {
		return gantt.lienzo.canvas.getParent().getParent().getMenu();
	}

	String duracion(String nombre) {
		return fila(nombre).getText(gantt.getPosicionColumnaDeDuracion());
	}

	/**
	 * Copies what is on screen in c and reads one pixel through the palette, so it sees what was
	 * painted; only the ImageData is kept after the image is disposed.
	 */
	RGB pixel(Control c, int x, int y) {
		Image img = new Image(display, c.getSize().x, c.getSize().y);
		GC gc = new GC(c);
		gc.copyArea(img, 0, 0);
		gc.dispose();
		ImageData d = img.getImageData();
		img.dispose();
		return d.palette.getRGB(d.getPixel(x, y));
	}

	@Test
	public void montaElGanttJuntoAlExplorador() {
		assertEquals("Duración", arbol.getColumn(1).getText());
		for (String f : new String[] { "Proyecto", "Diseño", "Obra", "Cimientos", "Muros", "Pruebas" }) {
			assertEquals("0 Días", duracion(f));
		}
		CTabFolder hoja = (CTabFolder) gantt.lienzo.canvas.getParent().getParent();
		assertEquals("Gantt", hoja.getItem(0).getText());
		assertSame(gantt.calendario.tablero.getParent(), gantt.lienzo.canvas.getParent());
		// With no activity, the first calendar month is expected to be as wide as the current
		// month has days, one pixel per day in years.
		int diasDelMes = new GregorianCalendar().getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
		assertEquals(diasDelMes, (int) gantt.calendario.offsetDeMes.get(0));
		assertTrue(gantt.lienzo.canvas.getSize().y > 0);
		gantt.actualizarGantt();
		// After a redraw the static Lienzo.alto must match the tree's row height, which keeps bars
		// level with their rows.
		assertEquals(arbol.getItemHeight(), com.galnodex.presentacion.Lienzo.alto);
		// La franja de publicidad se pinta con su color y no se vuelve a pintar sola.
		assertEquals(LandF.SWT_COLOR_DE_SELECCION.getRGB(), pixel(gantt.publicidad, 5, 5));
		int[] pintadas = { 0 };
		gantt.publicidad.addPaintListener(e -> pintadas[0]++);
		gantt.publicidad.redraw();
		esperar();
		assertEquals(1, pintadas[0]);
		// Pintar de nuevo el calendario y el lienzo no deja recursos gráficos sin liberar.
		List<Error> sinLiberar = new ArrayList<Error>();
		// SWT reports through this handler each resource that is garbage-collected without being
		// disposed; gc and runFinalization give it the chance before it is removed.
		Resource.setNonDisposeHandler(sinLiberar::add);
		gantt.actualizarGantt();
		esperar();
		System.gc();
		System.runFinalization();
		Resource.setNonDisposeHandler(null);
		assertEquals(0, sinLiberar.size());
	}

	@Test
	public void creaUnaActividadDesdeLaCeldaDeDuracion() {
		int dialogos = display.getShells().length;
		Actividad a = crear("Muros", fecha(2027, 3, 1), fecha(2027, 3, 11), "Alta", 40, "Aceptar");
		// 1 to 11 March is 10 days, which in years gives a bar 10 pixels wide.
		assertEquals("10 dias", duracion("Muros"));
		assertEquals(Actividad.PRIORIDAD_ALTA, a.prioridad);
		assertEquals(40, a.porcentajeDeCumplimiento);
		assertEquals(10, a.ancho);
		assertEquals(3 * arbol.getItemHeight(), a.posY);
		esperar();
		Point p = centro(a);
		// With 40 percent done, the pixel just inside the left edge should be the high-priority
		// fill and the one before the right edge should not.
		RGB relleno = pixel(gantt.lienzo.canvas, a.offsetX + 1, p.y);
		RGB vacio = pixel(gantt.lienzo.canvas, a.offsetX + a.ancho - 1, p.y);
		assertEquals(new RGB(200, 50, 50), relleno);
		assertNotEquals(relleno, vacio);
		// Lo que el código no acepta: misma fecha, un final antes del inicio (sube al inicio), Cancelar y la raíz.
		assertNull(crear("Pruebas", fecha(2027, 3, 1), fecha(2027, 3, 1), "Normal", 0, "Aceptar"));
		assertNull(crear("Pruebas", fecha(2027, 5, 20), fecha(2027, 5, 2), "Baja", 0, "Aceptar"));
		assertNull(crear("Diseño", fecha(2027, 3, 1), fecha(2027, 3, 5), "Normal", 0, "Cancelar"));
		assertEquals("0 Días", duracion("Diseño"));
		// Column 1 of the root row is its duration cell.
		clicEnArbol(fila("Proyecto").getBounds(1));
		assertNull(actividad(fila("Proyecto")));
		// La raíz no abre diálogo y los diálogos no dejan ventanas.
		assertEquals(dialogos, display.getShells().length);
	}

	@Test
	public void laDuracionDelProyectoSigueLasEdiciones() {
		crear("Diseño", fecha(2027, 1, 1), fecha(2027, 1, 10));
		Actividad b = crear("Pruebas", fecha(2027, 1, 5), fecha(2027, 1, 20));
		// The project spans 1 to 20 January, 19 days; after Pruebas becomes 5 to 8 January it
		// spans 1 to 10 January, 9 days.
		assertEquals("19 Días", duracion("Proyecto"));
		Menu m = menuEn(centro(b));
		responderDialogo(fecha(2027, 1, 5), fecha(2027, 1, 8), "Normal", 50, "Aceptar");
		elegir(opcion(m, "Especificación"));
		assertEquals("9 Días", duracion("Proyecto"));
		assertEquals("3 Días", duracion("Pruebas"));
	}

	@Test
	public void cambiaLaEscala() {
		Actividad a = crear("Diseño", fecha(2027, 1, 6), fecha(2027, 1, 16));
		Menu escala = opcion(menuDeLaHoja(), "Escala").getMenu();
		MenuItem años = opcion(escala, "Años"), meses = opcion(escala, "Meses"), semanas = opcion(escala, "Semanas");
		// The item of the scale in use is disabled; years is the starting scale.
		assertFalse(años.getEnabled());
		elegir(meses);
		assertEquals(Gantt.MESES, MarcoIngenierilArtistico.explorador.proyecto.tipoDePeriodoGantt);
		assertFalse(meses.getEnabled());
		assertTrue(años.getEnabled());
		// In months a day is 4 pixels: 10 days give 40, 6 January gives offsetX 24, and January's
		// 31 days give 124.
		assertEquals(40, a.ancho);
		assertEquals((0 + 6) * 4, a.offsetX);
		assertEquals(31 * 4, (int) gantt.calendario.offsetDeMes.get(0));
		elegir(semanas);
		assertEquals(Gantt.SEMANAS, MarcoIngenierilArtistico.explorador.proyecto.tipoDePeriodoGantt);
		assertFalse(semanas.getEnabled());
		// El miércoles 6 de enero cae dos días después del lunes con que empieza el calendario.
		assertEquals(2 * 16, a.offsetX);
		assertEquals(11 * 16, a.ancho);
		assertEquals(7 * 16, (int) gantt.calendario.offsetDeMes.get(0));
		elegir(años);
		assertEquals(Gantt.AÑOS, MarcoIngenierilArtistico.explorador.proyecto.tipoDePeriodoGantt);
		assertEquals(10, a.ancho);
		// Nueve años desplegados desde enero de 2027.
		assertEquals(9 * 12, gantt.calendario.offsetDeMes.size());
	}

	@Test
	public void ataDosActividadesYRechazaLasAtadurasInvalidas() {
		Actividad a = crear("Diseño", fecha(2027, 2, 1), fecha(2027, 2, 10));
		Actividad b = crear("Cimientos", fecha(2027, 2, 5), fecha(2027, 2, 8));
		Actividad c = crear("Pruebas", fecha(2027, 2, 9), fecha(2027, 2, 12));
		// c already starts on 9 February, after b ends on 8 February, so linking b to c leaves it
		// where it is.
		atar(b, c);
		assertEquals(fecha(2027, 2, 9), c.fechaI);
		// Linking a to b moves b to the day after a ends, 11 February, keeping its 3 days; c then
		// starts before b's new end and moves to 15–18 February, so the project runs 17 days.
		atar(a, b);
		Relacion r = a.relaciones.get(0);
		assertSame(b, r.actividadD);
		assertTrue(b.relaciones.contains(r));
		assertEquals(fecha(2027, 2, 11), b.fechaI);
		assertEquals(fecha(2027, 2, 14), b.fechaF);
		assertEquals(fecha(2027, 2, 15), c.fechaI);
		assertEquals("17 Días", duracion("Proyecto"));
		// A consigo misma, A con B otra vez y C con A (un ciclo) quedan sin atar.
		for (Actividad[] par : new Actividad[][] { { a, a }, { a, b }, { c, a } }) {
			atar(par[0], par[1]);
			Relacion ultima = par[0].relaciones.get(par[0].relaciones.size() - 1);
			assertFalse(ultima.isAtada());
			soltar();
		}
		// Only the links a to b and b to c remain after each refused link is dropped with soltar.
		assertEquals(1, a.relaciones.size());
		assertEquals(2, b.relaciones.size());
		assertEquals(1, c.relaciones.size());
		assertEquals(fecha(2027, 2, 1), a.fechaI);
	}

	@Test
	public void borraUnaAtadura() {
		Actividad a = crear("Diseño", fecha(2027, 2, 1), fecha(2027, 2, 10));
		Actividad b = crear("Muros", fecha(2027, 2, 11), fecha(2027, 2, 20));
		atar(a, b);
		int ventanas = display.getShells().length;
		// At b's left edge, halfway between a's bar centre and the top of b's row, where the tests
		// expect the link to bend.
		Point codo = new Point(b.x + b.offsetX, (centro(a).y + b.posY) / 2);
		elegir(opcion(menuEn(codo), "Borrar"));
		assertTrue(a.relaciones.isEmpty());
		assertTrue(b.relaciones.isEmpty());
		// El menú se va con su ventana.
		esperar();
		assertEquals(ventanas, display.getShells().length);
		// Un clic derecho mientras se arrastra una atadura la suelta.
		arrastrarDesde(a);
		// The drag alone already adds a Relacion to a.
		assertEquals(1, a.relaciones.size());
		soltar();
		assertTrue(a.relaciones.isEmpty());
	}

	@Test
	public void editaUnaActividadYMueveLasAtadas() {
		Actividad a = crear("Diseño", fecha(2027, 4, 1), fecha(2027, 4, 10));
		Actividad b = crear("Pruebas", fecha(2027, 4, 11), fecha(2027, 4, 15));
		atar(a, b);
		int ventanas = display.getShells().length;
		Menu m = menuEn(centro(a));
		responderDialogo(fecha(2027, 4, 1), fecha(2027, 4, 20), "Baja", 90, "Aceptar");
		elegir(opcion(m, "Especificación"));
		esperar();
		assertEquals(ventanas, display.getShells().length);
		assertEquals("19 Días", duracion("Diseño"));
		assertEquals(Actividad.PRIORIDAD_BAJA, a.prioridad);
		assertEquals(90, a.porcentajeDeCumplimiento);
		assertEquals(19, a.ancho);
		// a now ends on 20 April, so b moves to the 21st and keeps its 4 days, ending on the 25th.
		assertEquals(fecha(2027, 4, 21), b.fechaI);
		assertEquals(fecha(2027, 4, 25), b.fechaF);
	}

	@Test
	public void borraUnaActividadConSusAtaduras() {
		Actividad a = crear("Diseño", fecha(2027, 4, 1), fecha(2027, 4, 10));
		Actividad b = crear("Pruebas", fecha(2027, 4, 11), fecha(2027, 4, 15));
		atar(a, b);
		Point ca = centro(a);
		elegir(opcion(menuEn(ca), "Borrar"));
		assertNull(actividad(fila("Diseño")));
		assertEquals("0 Días", duracion("Diseño"));
		assertTrue(b.relaciones.isEmpty());
		esperar();
		// Where a's bar was must now look like the empty canvas below the last row.
		assertEquals(pixel(gantt.lienzo.canvas, ca.x, 6 * arbol.getItemHeight()), pixel(gantt.lienzo.canvas, ca.x, ca.y));
	}

	@Test
	public void copiaUnaTomaDeLaVentana() {
		Clipboard portapapeles = new Clipboard(display);
		portapapeles.clearContents();
		elegir(opcion(menuDeLaHoja(), "Hacer toma"));
		ImageData toma = (ImageData) portapapeles.getContents(ImageTransfer.getInstance());
		portapapeles.dispose();
		assertNotNull(toma);
		// The snapshot is as wide as the whole window.
		assertEquals(gantt.gestor.sf.getShell().getSize().x, toma.width);
	}

	@Test
	public void pintaLaFilaEscogidaEnElArbolYEnElLienzo() {
		TreeItem cimientos = fila("Cimientos");
		clicEnArbol(cimientos.getBounds(0));
		assertSame(cimientos, arbol.getSelection()[0]);
		assertSame(cimientos, gantt.tiEscogido);
		int y = gantt.getOffsetDelItemEscogido();
		// Cimientos, the fourth row, is expected at 2 item heights and level on screen with its
		// tree row, within 1 pixel.
		assertEquals(2 * arbol.getItemHeight(), y);
		assertEquals(arbol.toDisplay(0, cimientos.getBounds().y).y, gantt.lienzo.canvas.toDisplay(0, y).y, 1);
		RGB escogida = pixel(gantt.lienzo.canvas, 45, y + 5);
		assertNotEquals(pixel(gantt.lienzo.canvas, 45, y + arbol.getItemHeight() + 5), escogida);
		// The whole selected row is drawn alike and differs from the row below.
		assertEquals(escogida, pixel(gantt.lienzo.canvas, 15, y + 5));
	}

	@Test
	public void desplazaYPliega() {
		Actividad muros = crear("Muros", fecha(2027, 6, 1), fecha(2027, 9, 30));
		Actividad pruebas = crear("Pruebas", fecha(2027, 6, 10), fecha(2027, 6, 20));
		int alto = arbol.getItemHeight();
		int x = muros.offsetX + 20, y = centro(muros).y;
		assertEquals(4 * alto, pruebas.posY);
		RGB[] antes = { pixel(gantt.calendario.tablero, 150, 30), pixel(gantt.lienzo.canvas, x, y) };
		// Position 1 of the horizontal bar is expected to shift by 10 pixels, and the calendar and
		// the canvas move together.
		gantt.lienzo.canvas.getHorizontalBar().setSelection(1);
		gantt.lienzo.canvas.getHorizontalBar().notifyListeners(SWT.Selection, new Event());
		esperar();
		assertEquals(10, gantt.lienzo.offsetH);
		assertEquals(antes[0], pixel(gantt.calendario.tablero, 140, 30));
		assertEquals(antes[1], pixel(gantt.lienzo.canvas, x - 10, y));

		TreeItem obra = fila("Obra");
		clicEnArbol(obra.getBounds(0));
		// Collapsing Obra hides Muros and moves Pruebas up from 4 to 2 item heights.
		obra.setExpanded(false);
		esperar();
		assertFalse(muros.presentada);
		assertEquals(2 * alto, pruebas.posY);
		assertEquals(pixel(gantt.lienzo.canvas, x - 10, 6 * alto), pixel(gantt.lienzo.canvas, x - 10, y));
		obra.setExpanded(true);
		esperar();
		assertTrue(muros.presentada);
		assertEquals(4 * alto, pruebas.posY);
		// En una ventana baja el árbol se desplaza en vertical y la barra sigue junto a su fila.
		gantt.gestor.sf.getShell().setSize(1100, 200);
		esperar();
		arbol.setTopItem(fila("Muros"));
		esperar();
		assertTrue(arbol.getVerticalBar().getSelection() > 0);
		int yDeMuros = gantt.lienzo.canvas.toControl(arbol.toDisplay(0, fila("Muros").getBounds().y)).y;
		Point junto = new Point(x - 10, yDeMuros + alto / 2);
		assertEquals(antes[1], pixel(gantt.lienzo.canvas, junto.x, junto.y));
		// opcion fails the test if the menu at the scrolled bar has no "Especificación".
		opcion(menuEn(junto), "Especificación");
	}

	@Test
	public void daLaLicenciaDelComponente() {
		Licencia l = new Gantt().getLicencia();
		assertEquals("Diagrama de Gantt", l.getNombre());
		assertEquals("Componente de planeación", l.getTipo());
		assertEquals("Uso libre dentro del marco AIA", l.getCondiciones());
		assertEquals("Galnodex", l.getProveedor());
		assertEquals("AIA_GaleriaGrafica_Gantt/apariencia/logoGantt.png", l.getIcono());
		assertEquals("Diagrama de Gantt - Galnodex", gantt.gestor.sf.getShell().getText());
	}

	@Test
	public void guardaYRecuperaLasActividades() throws Exception {
		Actividad a = crear("Diseño", fecha(2027, 7, 1), fecha(2027, 7, 5));
		Actividad b = crear("Muros", fecha(2027, 7, 6), fecha(2027, 7, 16));
		atar(a, b);
		NodoDeArbol guardado = MarcoIngenierilArtistico.explorador.crearArbolParaAlmacenamiento(new NodoDeArbol(),
				MarcoIngenierilArtistico.explorador.raiz, false);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Java serialization needs every Actividad and Relacion reached from the tree to be
		// serializable.
		new ObjectOutputStream(bytes).writeObject(guardado);
		cerrar();
		// The reopened tree has no activities, so whatever is found next comes from the bytes.
		abrir();
		NodoDeArbol leido = (NodoDeArbol) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		cargar(leido, MarcoIngenierilArtistico.explorador.raiz);
		// Diseño runs 1 to 5 July and Muros 6 to 16 July; Muros starts after Diseño ends, so
		// linking them did not move it.
		assertEquals("4 Días", duracion("Diseño"));
		assertEquals("10 Días", duracion("Muros"));
		assertEquals("0 Días", duracion("Pruebas"));
		Actividad a2 = actividad(fila("Diseño"));
		// One stream keeps shared references, so the link points to the same object that cargar
		// put on Muros.
		assertSame(actividad(fila("Muros")), a2.relaciones.get(0).actividadD);
		assertSame(fila("Diseño"), a2.item);
	}

	// Lo que hace el marco al abrir un proyecto guardado.
	void cargar(NodoDeArbol nodo, TreeItem item) {
		((NodoDeArbol) item.getData("nodoDeArbol")).actividad = nodo.actividad;
		// Walks the stored and live trees side by side by child index; both have the same shape
		// because abrir rebuilds from the same FILAS.
		gantt.cargarTextoDeDuracion(arbol, item);
		for (int i = 0; i < nodo.hijos.size(); i++) {
			cargar(nodo.hijos.get(i), item.getItem(i));
		}
	}
}
