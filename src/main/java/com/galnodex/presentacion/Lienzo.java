/*
 * Draws the Gantt chart on a horizontally scrollable canvas through a double buffer and hands
 * mouse events to the activities. realizarCalculos walks the exposition tree, gives each visible
 * activity its x offset, width and row y, and collects the visible nodes into nodos. Painting and
 * the mouse handlers then iterate that list. offsetH and offsetV are set while painting and reused
 * to turn mouse coordinates into chart coordinates. Each mouse event lets every activity react,
 * recomputes the layout and redraws.
 */
package com.galnodex.presentacion;

import com.aia.logica.plataforma.marcos.MarcoDeExposicion;
import com.aia.logica.plataforma.marcos.exposicion.NodoDeArbol;
import com.apariencia.LandF;
import com.galnodex.Gantt;
import com.galnodex.logica.Actividad;
import com.galnodex.logica.Relacion;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;

public class Lienzo implements MouseListener, MouseMoveListener {
	public boolean			provieneDelCalendario=false;
	public Canvas			canvas;
	Date					fechaO;
	public Gantt		gantt;
	public CanvasDobleBuffer	cdb;
	/**
	 * Row height in pixels, static and so shared by every instance; each visible non-root node
	 * moves the next row down by it.
	 */
	public static int	alto;
	/**
	 * Horizontal scroll in pixels, recomputed on every paint as scrollbar selection times
	 * Gantt.MOV_H.
	 */
	public int			offsetH;
	public int			offsetV;
	/**
	 * Running y position used during the tree walk; reset to 0 before each walk.
	 */
	int					offsetPosY=0;
	public Relacion		ultimaRelacionEscogida=null;
	/**
	 * Tree from the last layout, reused when realizarCalculos is called with only a date.
	 */
	NodoDeArbol			ultimoArbolSacado;
	public Lienzo(Composite c, Gantt gant) {
		canvas=new Canvas(c, SWT.NO_BACKGROUND | SWT.H_SCROLL);
		canvas.setLayoutData(new GridData(GridData.FILL_BOTH));
		canvas.setBackground(LandF.SWT_BLANCO_REAL);
		gantt=gant;

		cdb=new CanvasDobleBuffer(canvas, "fondoLienzo.png") {
			@Override
			protected GC inicializarElContextoGrafico(GC gc) {
				// Read before drawing and stored in offsetV, so corregirCoordenada shifts the
				// mouse by the same amount the drawing was shifted.
				int mov=MarcoDeExposicion.getInstancia().expositor.getVerticalBar().getSelection();
				offsetV=mov;
				GC pintorDelDobleBuffer=new GC(dobleBuffer);
				if (imagen != null) {
					int w=dobleBuffer.getBounds().width;
					int h=dobleBuffer.getBounds().height;
					// The background is copied from y = alto when the selection is odd and
					// positive, and from 0 otherwise; a selection of 3 reads from alto and 4 from
					// 0.
					int y=mov > 0 && mov % 2 == 1 ? alto : 0;
					pintorDelDobleBuffer.drawImage(imagen, 0, y, w, h, 0, 0, w, h);
				} else {
					pintorDelDobleBuffer.setBackground(gc.getBackground());
					Rectangle imageSize=dobleBuffer.getBounds();
					// The extra pixel on each side ensures the fill reaches the buffer's last row
					// and column.
					pintorDelDobleBuffer.fillRectangle(0, 0, imageSize.width + 1, imageSize.height + 1);
				}
				pintorDelDobleBuffer.setForeground(gc.getForeground());
				pintorDelDobleBuffer.setFont(gc.getFont());
				return pintorDelDobleBuffer;
			}
			private void aplicarTraslacionYRecorte(GC pintorDelDobleBuffer) {
				// For example, a selection of 5 with MOV_H 20 gives offsetH 100, so chart x 100 is
				// drawn at the canvas's left edge.
				offsetH=canvas.getHorizontalBar().getSelection() * Gantt.MOV_H;
				Transform t=new Transform(null);
				pintorDelDobleBuffer.getTransform(t);
				t.translate(-offsetH, -offsetV);
				pintorDelDobleBuffer.setTransform(t);
				t.dispose();
				Rectangle r=canvas.getBounds();
				// The clip is set after the translation, so it is given in chart coordinates and
				// covers exactly the visible area.
				r.x=offsetH;
				r.y=offsetV;
				pintorDelDobleBuffer.setClipping(r);
			}
			@Override
			protected void dibujarEnElDobleBuffer(GC pintorDelDobleBuffer) {
				aplicarTraslacionYRecorte(pintorDelDobleBuffer);
				// The tree is rebuilt here, but the drawing methods work from nodos as left by the
				// last realizarCalculos.
				Lienzo.this.dibujar(gant.gestor.marcoDeExposicion.crearArbolParaAlmacenamiento(new NodoDeArbol(),
						gant.gestor.marcoDeExposicion.raiz, false), pintorDelDobleBuffer);
			}
		};

		canvas.addPaintListener(cdb);
		canvas.addMouseListener(this);
		canvas.addMouseMoveListener(this);
		canvas.setData("lienzo", this);
		ScrollBar	sb=canvas.getHorizontalBar();
		// Scrolling changes offsetH, so the whole Gantt view is refreshed.
		sb.addListener(SWT.Selection, e -> gant.actualizarGantt());
	}
	private void dibujarSeparacionDeLosMeses(GC pintorDelDobleBuffer){
		Transform tr=new Transform(null);
		pintorDelDobleBuffer.getTransform(tr);
		float[]	f=new float[6];
		tr.getElements(f);
		tr.dispose();
		// Element 5 of the affine matrix is the y translation, which is -offsetV here; subtracting
		// it stretches each separator down to the bottom of the vertically scrolled view.
		int h=(int) f[5];
		for (Integer offset: gantt.calendario.offsetDeMes) {
			pintorDelDobleBuffer.setBackground(LandF.SWT_COLOR_GANTT_SEPARACION_MESES);
			// A two-pixel bar covering offset-1 and offset.
			pintorDelDobleBuffer.fillRectangle(offset-1, 0, 2, canvas.getParent().getSize().y-h);
		}
	}
	private void dibujarActividades(NodoDeArbol na, GC pintor) {
		for (NodoDeArbol nodo : nodos) {
			if (nodo.visibilidad && nodo.actividad != null) {
				nodo.actividad.dibujar(pintor, gantt.calendario.getMaximAncho());
			}

		}
	}
	/**
	 * Matches by identity; only visible nodes are in nodos, so a hidden or absent activity gives
	 * null.
	 */
	private NodoDeArbol buscarNodo(Actividad actividad) {
		for (NodoDeArbol nodo : nodos) {
			if (nodo.actividad == actividad) {
				return nodo;
			}
		}
		return null;
	}
	/**
	 * A relation is drawn only when its origin node is listed and visible; with a listed
	 * destination, presentada records that node's visibility and the relation is drawn only if it
	 * is visible; with no destination activity at all, it is drawn unconditionally.
	 */
	private void dibujarRelaciones(GC pintor) {
		for (NodoDeArbol nodo : nodos) {
			if (nodo.actividad != null) {
				for (Relacion r : nodo.actividad.relaciones) {
					NodoDeArbol	no=buscarNodo(r.actividadO);
					NodoDeArbol	nd=buscarNodo(r.actividadD);
					if (no != null && no.visibilidad) {
						if(nd != null){
							if((r.presentada=nd.visibilidad)){
								r.dibujar(pintor);
							}
						}
						else if(r.actividadD == null){
							r.dibujar(pintor);
						}
					}
				}
			}
		}
	}
	public void pintar() {
		// pintar el arbol
		canvas.redraw();
	}

	private void dibujar(NodoDeArbol na, GC pintorDelDobleBuffer) {
		// The order sets the layering: separators at the bottom, then the chosen row, then
		// relations, with activities painted on top.
		dibujarSeparacionDeLosMeses(pintorDelDobleBuffer);
		dibujarRenglonEscogido(pintorDelDobleBuffer);
		dibujarRelaciones(pintorDelDobleBuffer);
		dibujarActividades(na, pintorDelDobleBuffer);
	}

	private void dibujarRenglonEscogido(GC pintorDelDobleBuffer) {
		int	offsetDelItemEscogido=gantt.getOffsetDelItemEscogido();
		// A negative offset means no row is chosen.
		if(offsetDelItemEscogido > -1){
			Color	cba=pintorDelDobleBuffer.getBackground();
			pintorDelDobleBuffer.setBackground(LandF.SWT_COLOR_GANTT_RENGLON_ESCOGIDO);
			pintorDelDobleBuffer.setAlpha(Gantt.ALPHA);
			pintorDelDobleBuffer.fillRectangle(0, offsetDelItemEscogido, gantt.calendario.getMaximAncho(), alto);
			pintorDelDobleBuffer.setBackground(cba);
			// Restores full opacity so the relations and activities drawn next are not
			// translucent.
			pintorDelDobleBuffer.setAlpha(255);
		}
	}

	private void encontrarElAnchoYOffsetEnY(NodoDeArbol na, Date fechaO) {
		if (na.actividad != null) {
			// presentada mirrors visibility, and only visible activities get new geometry.
			if ((na.actividad.presentada=na.visibilidad)) {
				na.actividad.calcularOffsetX(fechaO);
				na.actividad.calcularAncho();
				na.actividad.posY=offsetPosY;
			}
		}
		if (na.visibilidad) {
			// The root takes no row: with a visible root followed by A and B, A gets y 0 and B
			// gets y = alto.
			offsetPosY+= na.tipo.equals("raiz") ? 0:alto;
			nodos.add(na);
		}
		if (na.hijos == null) {
			return;
		}
		for (NodoDeArbol na_i : na.hijos) {
			encontrarElAnchoYOffsetEnY(na_i, fechaO);
		}
	}

	private void realizarCalculos(Date fechaO) {
		realizarCalculos(fechaO, ultimoArbolSacado);
	}

	public void realizarCalculos(Date fechaO, NodoDeArbol nae) {
		// A null tree builds a fresh one from the exposition root; either way it is kept for later
		// calls.
		ultimoArbolSacado=nae != null ? nae
				: gantt.gestor.marcoDeExposicion.crearArbolParaAlmacenamiento(new NodoDeArbol(),
						gantt.gestor.marcoDeExposicion.raiz, false);
		this.fechaO=fechaO;
		offsetPosY=0;
		// A new list on each walk, so nodes hidden since the last layout drop out.
		nodos=new ArrayList<NodoDeArbol>();
		encontrarElAnchoYOffsetEnY(ultimoArbolSacado, fechaO);
	}

	List<NodoDeArbol> nodos=new ArrayList<NodoDeArbol>();

	/**
	 * Returns the first match in tree order, or null when no presented activity is chosen.
	 */
	public Actividad getActividadEscogida() {
		for (NodoDeArbol nodo_i : nodos) {
			if (nodo_i.actividad != null && nodo_i.actividad.escogida && nodo_i.actividad.presentada) {
				return nodo_i.actividad;
			}
		}
		return null;
	}
	public Actividad getActividadSobrepasada() {
		for (NodoDeArbol nodo_i : nodos) {
			if (nodo_i.actividad != null && nodo_i.actividad.sobrepasada && nodo_i.actividad.presentada) {
				return nodo_i.actividad;
			}
		}
		return null;
	}
	private void escogerNodosPorAdelantado(MouseEvent e) {
		for (NodoDeArbol nodo_i : nodos) {
			if (nodo_i.actividad != null) {
				// Chosen state is set for every activity before any of them handles the press, so
				// each one sees the fresh selection.
				nodo_i.actividad.escogida=nodo_i.actividad.presentada && nodo_i.actividad.isSobrepasada(e.x, e.y);
			}
		}
	}

	@Override
	public void mouseMove(MouseEvent e) {
		corregirCoordenada(e);
		for (NodoDeArbol nodo_i : nodos) {
			if (nodo_i.actividad != null) {
				nodo_i.actividad.mouseMove(e);
			}
		}
		// Activities may change during a move, so the layout is recomputed before the redraw.
		realizarCalculos(fechaO);
		pintar();
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {}

	// Queda establecida en esta secuencia que al hacer lo que se hace en el
	// metodo mouse down y estableciendo el recorrido del arbol desde el nodo
	// raiz se vuelvan a calcular las selecciones de los nodos respecto a su
	// actividad y que sobrepasada tendrá el valor recien escogido de allí su importancia
	@Override
	public void mouseDown(MouseEvent e) {
		corregirCoordenada(e);
		escogerNodosPorAdelantado(e);
		// Cleared before the activities handle the press; if one ends up chosen and a relation was
		// also recorded, that relation is deselected.
		ultimaRelacionEscogida=null;
		for (NodoDeArbol nodo_i : nodos) {
			if (nodo_i.actividad != null) {
				nodo_i.actividad.mouseDown(e);
			}
		}
		if(getActividadEscogida() != null && ultimaRelacionEscogida != null){
			ultimaRelacionEscogida.escogida=false;
		}
		realizarCalculos(fechaO);
		pintar();
	}

	@Override
	public void mouseUp(MouseEvent e) {
		corregirCoordenada(e);
		for (NodoDeArbol nodo_i : nodos) {
			if (nodo_i.actividad != null) {
				nodo_i.actividad.mouseUp(e);
			}
		}
		realizarCalculos(fechaO);
		pintar();
	}

	private void corregirCoordenada(MouseEvent e) {
		// Mutates the event in place, turning canvas coordinates into chart coordinates; each
		// handler calls this once, before passing the event on.
		e.x+=offsetH;
		e.y+=offsetV;
	}

	public boolean hayRelacionEnCurso() {
		for (NodoDeArbol nodo_i : nodos) {
			if (nodo_i.actividad != null && nodo_i.actividad.tengoRelacionEnCurso()) {
				return true;
			}
		}
		return false;
	}
}
