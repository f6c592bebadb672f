/*
 * Adds a Gantt chart beside a project tree: a duration column in the tree and a bottom tab holding
 * a calendar header above a drawing canvas. montarGantt builds the widgets and hooks tree
 * listeners for row selection, painting the chosen row and creating activities from the duration
 * column. Every refresh goes through realizarCalculos, which has the calendar compute the
 * project's base and top dates before the canvas lays out bars from the base date. The scale in
 * periodo and the row size in Lienzo.alto are static, so they are shared by every instance. A
 * second, no-argument constructor serves only to describe the component's licence.
 */
package com.galnodex;

import com.aia.MarcoIngenierilArtistico;
import com.aia.logica.api.ILicenciable;
import com.aia.logica.componentes.Licencia;
import com.aia.logica.plataforma.conectables.componente.AComponente;
import com.aia.logica.plataforma.marcos.MarcoDeExposicion;
import com.aia.logica.plataforma.marcos.exposicion.Gestor;
import com.aia.logica.plataforma.marcos.exposicion.NodoDeArbol;
import com.aia.logica.plataforma.marcos.exposicion.Proyecto;
import com.apariencia.LandF;
import com.componentes.central.Album;
import com.galnodex.logica.Actividad;
import com.galnodex.logica.Camara;
import com.galnodex.logica.FabricaDeActividad;
import com.galnodex.presentacion.Calendario;
import com.galnodex.presentacion.Lienzo;
import com.librerias.Ini;
import com.librerias.Instrumentacion;

import java.util.Date;
import java.util.ResourceBundle;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class Gantt implements ILicenciable{

	/**
	 * Loaded as a side effect of albumDeGantt's static initialisation through hacerProxy, so
	 * labels are ready as soon as the class is loaded.
	 */
	public static ResourceBundle etiquetas;
	public static final Album albumDeGantt = hacerProxy();
	
	/**
	 * Sets etiquetas and then finds the image album under the AIA, GaleriaGrafica, Gantt path; it
	 * runs during class loading.
	 */
	public static Album hacerProxy(){
		etiquetas = Ini.getRecursoDelIdioma("com.galnodex.repositorio.etiquetas",Gantt.class);
		return (Album)Album.situarseEnElUltimoPadre(new String[]{"AIA","GaleriaGrafica","Gantt"});
	}
	
	public static final String RUTA_BASE_GANTT = "AIA_GaleriaGrafica_Gantt/";
	public static int ALPHA=100;
	public static final int MOV_H = 10;
	public static final int AÑOS = 1;
	public static final int MESES = 4;
	public static final int SEMANAS = 16;
	/**
	 * Current time scale, static and so shared across instances; the scale menu writes it and
	 * mirrors it into the project's tipoDePeriodoGantt.
	 */
	public static int periodo = AÑOS;// AÑOS, MESES o SEMANAS
	public static final int ALTO_DE_PUBLICIDAD = 30;
	
	Composite publicidad;
	public Calendario calendario;
	public Lienzo lienzo;
	public Gestor gestor;
	/**
	 * Last row painted with the Gantt highlight; its area is repainted with the tree background
	 * when another row takes the highlight.
	 */
	public TreeItem tiAnterior;
	public TreeItem tiEscogido;
	AComponente componente;
	
	/**
	 * Constructor used for mounting the chart; componente stays null, so getLicencia needs the
	 * no-argument constructor instead.
	 */
	public Gantt(Gestor gestor){
		this.gestor = gestor;
	}
	
	/**
	 * Constructor used only to describe the component; gestor stays null, so montarGantt and the
	 * refresh methods need the other constructor.
	 */
	public Gantt(){
		this.componente = crearComponenteParaDescribirlo();
	}
	
	/**
	 * Builds the licence from the inherited descripcion, turning its condition, name and type keys
	 * into localised text through etiquetas.
	 */
	private AComponente crearComponenteParaDescribirlo(){
		return new AComponente() {
			@Override
			public Licencia getLicencia() {
				Licencia licencia = new Licencia();
				licencia.setIcono(descripcion.icono);
				licencia.setImagen(albumDeGantt.getImagen(descripcion.icono));
				licencia.setCondiciones(etiquetas.getString(descripcion.condiciones));
				licencia.setNombre(etiquetas.getString(descripcion.nombre));
				licencia.setProveedor(descripcion.proveedor);
				licencia.setTipo(etiquetas.getString(descripcion.tipo));
				return licencia;
			}
			public Class<Gantt> getClase() {
				return Gantt.class;
			}
		};
	}
	
	public Licencia getLicencia(){
		return componente.getLicencia();
	}

	/**
	 * Must run before any refresh, since it creates calendario and lienzo; peso is the weight of
	 * the new duration column, which is at least 60 pixels wide.
	 */
	public void montarGantt(SashForm sf,TreeColumnLayout treeLayout,int peso){
		// Canvas rows take the tree's item height so each bar lines up with its tree row.
		Lienzo.alto = gestor.marcoDeExposicion.expositor.getItemHeight();

		TreeColumn c = new TreeColumn(gestor.marcoDeExposicion.expositor, SWT.CENTER);
		treeLayout.setColumnData(c, new ColumnWeightData(peso, 60, false));
		c.setText(etiquetas.getString("Duracion"));
		
		CTabFolder folder = new CTabFolder(sf, SWT.BOTTOM);
		folder.setTabHeight(16);
		folder.setLayout(new FillLayout());
		
		// Zero margins and spacing let the calendar header sit flush on top of the canvas.
		Composite cTabItem = new Composite(folder, SWT.FLAT);
		GridLayout gl = new GridLayout();
		gl.marginHeight=0;
		gl.marginWidth=0;
		gl.verticalSpacing=0;
		cTabItem.setLayout(gl);
		calendario = new Calendario(cTabItem,this);
		lienzo = new Lienzo(cTabItem,this);
		
		CTabItem item = new CTabItem(folder, SWT.FLAT);
		item.setImage(albumDeGantt.getImagen(Gantt.RUTA_BASE_GANTT+"apariencia/gantt.png"));
		item.setText("Gantt");
		item.setControl(cTabItem);
		
		// Scale choices: each one sets periodo, stores it in the project, disables itself and
		// enables the other two, so the current scale is always greyed out.
		Menu menu = new Menu(folder);
		MenuItem misub = new MenuItem(menu,SWT.CASCADE);
		misub.setText(etiquetas.getString("Escala"));
		misub.setImage(albumDeGantt.getImagen(Gantt.RUTA_BASE_GANTT+"apariencia/periodo.png"));
		Menu submenu = new Menu(menu.getShell(),SWT.DROP_DOWN);
		misub.setMenu(submenu);
		 MenuItem mia = new MenuItem(submenu, SWT.FLAT);
		 mia.setText(etiquetas.getString("EscalaEnAños"));
		 mia.setImage(albumDeGantt.getImagen(Gantt.RUTA_BASE_GANTT+"apariencia/año.png"));
		 mia.setEnabled(periodo != AÑOS);
		 MenuItem mim = new MenuItem(submenu, SWT.FLAT);
		 mim.setText(etiquetas.getString("EscalaEnMeses"));
		 mim.setImage(albumDeGantt.getImagen(Gantt.RUTA_BASE_GANTT+"apariencia/mes.png"));
		 mim.setEnabled(periodo != MESES);
		 MenuItem mis = new MenuItem(submenu, SWT.FLAT);
		 mis.setText(etiquetas.getString("EscalaEnSemanas"));
		 mis.setImage(albumDeGantt.getImagen(Gantt.RUTA_BASE_GANTT+"apariencia/semana.png"));
		 mis.setEnabled(periodo != SEMANAS);
		 mia.addListener(SWT.Selection, e -> {
			Proyecto proyecto = gestor.marcoDeExposicion.proyecto;
			periodo = AÑOS;
			proyecto.tipoDePeriodoGantt = periodo;
			mia.setEnabled(false);
			mim.setEnabled(true);
			mis.setEnabled(true);
			actualizarGantt();
		 });
		 mim.addListener(SWT.Selection, e -> {
			Proyecto proyecto = gestor.marcoDeExposicion.proyecto;
			periodo = MESES;
			proyecto.tipoDePeriodoGantt = periodo;
			mia.setEnabled(true);
			mim.setEnabled(false);
			mis.setEnabled(true);
			actualizarGantt();
		 });
		 mis.addListener(SWT.Selection, e -> {
			 	Proyecto proyecto = gestor.marcoDeExposicion.proyecto;
			 	periodo = SEMANAS;
			 	proyecto.tipoDePeriodoGantt = periodo;
				mia.setEnabled(true);
				mim.setEnabled(true);
				mis.setEnabled(false);
				actualizarGantt();
		 });
		 MenuItem mi = new MenuItem(menu, SWT.FLAT);
		 mi.setText(etiquetas.getString("HacerToma"));
		 mi.setImage(Album.rastrearImagen("AIA_GaleriaGrafica_GUI/comandos/hacerToma.png"));
		 // Takes a snapshot of the chart through Camara on each selection.
		 mi.addListener(SWT.Selection, e -> new Camara(gestor).hacerToma());
		  
		folder.setMenu(menu);
		folder.setSelection(item);
		
		sf.SASH_WIDTH=1;
		// Tree pane to chart pane in a 1 to 3 ratio.
		sf.setWeights(new int[]{1,3});
		sf.layout(true);
		sf.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				Instrumentacion.println("solto sf");
			}
		});
		MarcoIngenierilArtistico.explorador.expositor.addMouseListener(new MouseAdapter() {

			// Depth-first hit test over visible rows and their children; column 0 is widened to
			// start at x 0 so clicks on the indentation still hit the row.
			private TreeItem buscarElItemParaCuadrarleElEditor(TreeItem[] items, Point p){
				for (int i = 0; i < items.length; i++) {
					for (int j = 0; j < MarcoIngenierilArtistico.explorador.expositor.getColumnCount(); j++) {
						Rectangle rect = items[i].getBounds(j);
						if(j == 0){
							rect.width = rect.width + rect.x;
							rect.x = 0;
						}
						if(rect.contains(p)){
							return items[i];
						}
					}
					if(items[i].getItemCount()>0){
						TreeItem ti = buscarElItemParaCuadrarleElEditor(items[i].getItems(),p);
						if(ti != null){
							return ti;
						}
					}
				}
				return null;
			}
			
			public void mouseDown(MouseEvent e) {
				// Selects the row under the pointer even when the click lands outside the cell
				// text.
				TreeItem tie = buscarElItemParaCuadrarleElEditor(MarcoIngenierilArtistico.explorador.expositor.getItems(), new Point(e.x,e.y));
				if(tie != null){
					MarcoIngenierilArtistico.explorador.expositor.setSelection(tie);
				}
			}
		});
		
		// Pinta el renglón seleccionado con el color propio del Gantt
		MarcoIngenierilArtistico.explorador.expositor.addListener(SWT.EraseItem, new Listener() {
			
			// Clears the old highlight by filling the previous row with the tree background,
			// records the new row and recomputes and repaints only the canvas.
			private void setearActividadEscogida(TreeItem tie, Event event){
				if(tiAnterior != null && !tiAnterior.isDisposed()){
					event.gc.setBackground(MarcoIngenierilArtistico.explorador.expositor.getBackground());
					event.gc.fillRectangle(tiAnterior.getBounds());
				}
				tiAnterior = tie;
				actualizarLienzo();
			}
			
			@Override
			public void handleEvent(Event event) {
				// Removes the hover state so only the Gantt colour marks a row.
				event.detail = event.detail & ~SWT.HOT;
				if ((event.detail & SWT.SELECTED) == 0) return;
				if(event.item!=null){
					TreeItem item = (TreeItem)event.item; 
					// tiEscogido is set before the call, so the canvas refresh inside sees the new
					// row.
					setearActividadEscogida(tiEscogido = item, event);
					int ancho = MarcoIngenierilArtistico.explorador.expositor.getBounds().width;
					Color oldBackground = event.gc.getBackground();
					event.gc.setAlpha(ALPHA);
					event.gc.setBackground(LandF.SWT_COLOR_GANTT_RENGLON_ESCOGIDO);
					// Clips to the full tree width so the translucent band at alpha ALPHA covers
					// every column of the row.
					event.gc.setClipping(0, event.y, ancho, event.height);
					event.gc.fillRectangle(0, event.y, ancho, event.height);
					event.gc.setBackground(oldBackground);
				}
				// Clearing SELECTED stops the tree from drawing its own selection over the band.
				event.detail = event.detail & ~SWT.SELECTED;
			}
		});
		
		MarcoIngenierilArtistico.explorador.expositor.addMouseListener(new MouseAdapter () {
			
			// Column where the last hit was found; crear writes the duration text into it.
			int columna = 0;
			
			// Creates an activity only for nodes that have none yet; clicking a row that already
			// has one does nothing here.
			private void crearTextoDeDuracion(TreeItem item){
				Actividad actividad = ((NodoDeArbol)item.getData("nodoDeArbol")).actividad;
				if(actividad ==null){
					crear(item);
				}
			}
			
			private void crear(TreeItem item){
				Actividad actividad = new FabricaDeActividad().crear();
				actividad.nombre = ((NodoDeArbol)item.getData("nodoDeArbol")).nombre;
				// The activity is attached to the node, and the chart refreshed, only when
				// aprobrar returns non-null.
				actividad = (Actividad)actividad.aprobrar();
				if(actividad != null){
					((NodoDeArbol)item.getData("nodoDeArbol")).actividad = actividad;
					actualizarGantt();
					item.setText(columna, actividad.getDuracion()+" dias");
					actividad.item = item;
				}
			}
			
			// Same hit test as the selection listener but restricted to the duration column,
			// recording that column in columna on a hit.
			private TreeItem buscarElItemParaCuadrarleElEditor(TreeItem[]items, Point p){
				for (int i = 0; i < items.length; i++) {
					for (int j = 0; j < MarcoIngenierilArtistico.explorador.expositor.getColumnCount(); j++) {
						if(getPosicionColumnaDeDuracion()==j){
							Rectangle rect = items[i].getBounds(j);
							if(j == 0){
								rect.width = rect.width + rect.x;
								rect.x = 0;
							}
							if(rect.contains(p)){
								this.columna = j;
								return items[i];
							}
						}
					}
					if(items[i].getItemCount()>0){
						TreeItem ti = buscarElItemParaCuadrarleElEditor(items[i].getItems(),p);
						if(ti != null)return ti;
					}
				}
				return null;
			}

			public void mouseDown(MouseEvent e) {
				TreeItem tie = buscarElItemParaCuadrarleElEditor(MarcoIngenierilArtistico.explorador.expositor.getItems(), new Point(e.x,e.y));
				// The root row shows the project total, so clicks on it never create an activity.
				if(MarcoIngenierilArtistico.explorador.raiz != tie){
					if(tie != null){
						if(columna > 0){
							crearTextoDeDuracion(tie);
						}
					}
				}
			}
		});
		
		// Scrolling the tree recomputes and repaints both chart parts so bars follow the visible
		// rows.
		MarcoIngenierilArtistico.explorador.expositor.getVerticalBar().addListener(SWT.Selection, e -> actualizarGantt());
	}
	
	/**
	 * Lighter refresh for selection changes: the calendar header is not repainted.
	 */
	public void actualizarLienzo(){
		realizarCalculos();
		lienzo.pintar();
	}
	
	public void actualizarGantt(){
		realizarCalculos();
		calendario.pintar();
		lienzo.pintar();
	}
	
	/**
	 * Also relays out the tree's parent, for changes that alter sizes, not just contents.
	 */
	public void actualizar(){
		actualizarGantt();
		MarcoIngenierilArtistico.explorador.expositor.getParent().layout();
	}
	
	/**
	 * Nodes without an activity show zero days; with one, the item is linked back to the activity.
	 */
	public void cargarTextoDeDuracion(Tree arbol,TreeItem item){
		Actividad actividad = ((NodoDeArbol)item.getData("nodoDeArbol")).actividad;
		int columna = getPosicionColumnaDeDuracion();
		if(actividad != null){
			item.setText(columna, actividad.duracion+" "+etiquetas.getString("Dias"));
			actividad.item = item;
		}else{
			item.setText(columna, "0 "+etiquetas.getString("Dias"));
		}
	}

	/**
	 * The duration column comes after the optional author and description columns: both on gives
	 * 3, neither gives 1, exactly one gives 2.
	 */
	public int getPosicionColumnaDeDuracion(){
		MarcoDeExposicion me = gestor.marcoDeExposicion;
		return me.proyecto.conAutor && me.proyecto.conDescripcion ? 3 :
			(!me.proyecto.conAutor && !me.proyecto.conDescripcion) ? 1 : 2;
	}
	
	/**
	 * Pair with desactivarDibujado around batched changes so both chart parts repaint once.
	 */
	public void activarDibujado(){
		lienzo.canvas.setRedraw(true);
		calendario.tablero.setRedraw(true);
	}
	
	public void desactivarDibujado(){
		lienzo.canvas.setRedraw(false);
		calendario.tablero.setRedraw(false);
	}

	/**
	 * Writes the span from base to top date into the root row, and only when both dates are known.
	 */
	private void sacarDuracionDelProyecto(Date[] fechaBaseyTope){
		if(fechaBaseyTope[0] != null && fechaBaseyTope[1] != null ){
			MarcoIngenierilArtistico.explorador.raiz.setText(getPosicionColumnaDeDuracion(),
					Actividad.diferenciaEnDias(fechaBaseyTope[1],fechaBaseyTope[0])+
					" "+etiquetas.getString("Dias"));
		}
	}
	
		
	/**
	 * Order matters: the canvas needs the base date computed by the calendar from the same
	 * snapshot of the tree.
	 */
	public void realizarCalculos(){
		NodoDeArbol na = (NodoDeArbol)MarcoIngenierilArtistico.explorador.crearArbolParaAlmacenamiento(new NodoDeArbol(), MarcoIngenierilArtistico.explorador.raiz,false);
		Date[]fechaBaseyTope = calendario.realizarCalculos(na);		
		sacarDuracionDelProyecto(fechaBaseyTope);
		lienzo.realizarCalculos(fechaBaseyTope[0], na);
	}
	
	/**
	 * Banner of fixed height ALTO_DE_PUBLICIDAD spanning the full width, repainted as background,
	 * logo and then text.
	 */
	public void crearPublicidad(Composite c){
		publicidad = new Composite(c,SWT.FLAT);
		GridData gd = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL);
		gd.heightHint = Gantt.ALTO_DE_PUBLICIDAD;
		publicidad.setLayoutData(gd);
		publicidad.setBackground(LandF.SWT_COLOR_DE_SELECCION);
		publicidad.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				dibujarImagenDeFondo(e.gc);
				dibujarTexto(e.gc);
			}
		});
	}

	protected void dibujarImagenDeFondo(GC gc){
		Image imagen = albumDeGantt.getImagen(
				Gantt.RUTA_BASE_GANTT+"apariencia/fondoPublicidad.png");
		gc.drawImage(imagen,0,0);
		imagen = albumDeGantt.getImagen(
				Gantt.RUTA_BASE_GANTT+"apariencia/logoColombia.png");
		gc.drawImage(imagen, 0, 0);
	}

	protected void dibujarTexto(GC gc){
		// Font, colour and pattern are created on every paint and disposed at the end of it.
		Font font = new Font(null,"Tahoma",24,SWT.NONE);
		gc.setFont(font);
		FontMetrics fm = gc.getFontMetrics();
		int mitad = fm.getAverageCharWidth() / 2;
		Color color = new Color(null,112,146,190);
		// Vertical gradient from white at y -7 down to the blue at the font height.
		Pattern patron = new Pattern(null, mitad, -7, mitad, fm.getHeight(), LandF.SWT_BLANCO_REAL,
				color);
		gc.setForegroundPattern(patron);
		// Centred horizontally: with a 400 pixel banner and 80 pixel text, x is (400 - 80) / 2 =
		// 160; y -7 lifts the text toward the top edge.
		gc.drawText(getTextoDePublicidad(), (publicidad.getSize().x
				- gc.textExtent(getTextoDePublicidad()).x)
				/ 2, -7, true);
		color.dispose();
		patron.dispose();
		font.dispose();
	}
	
	protected String getTextoDePublicidad() {
		return "Gantt";
	}

	public void dispose(){
		if(lienzo!=null || calendario != null){
			lienzo.canvas.dispose();
			calendario.tablero.dispose();
		}
	}
	
	/**
	 * Walks visible rows in order, adding one row height per row passed before tiEscogido and
	 * descending only into expanded rows; returns true once the chosen row is reached.
	 */
	private boolean sacarOffset(TreeItem ti, int[] offset) {
		for(TreeItem ti_i :ti.getItems()){
			if(ti_i == tiEscogido){
				return true;
			}
			if(ti_i.getExpanded()){
				offset[0]+=Lienzo.alto;
				if(sacarOffset(ti_i, offset))
					return true;
			}else{
				offset[0] += Lienzo.alto;
			}
		}
		return false;
	}
	
	/**
	 * Pixel offset of the chosen row below the root's first child, or -1 when the root itself is
	 * chosen.
	 */
	public int getOffsetDelItemEscogido(){
		int[]offset = new int[1];
		sacarOffset(MarcoIngenierilArtistico.explorador.raiz, offset);
		return tiEscogido !=MarcoIngenierilArtistico.explorador.raiz ? offset[0] : -1;
	}
}
