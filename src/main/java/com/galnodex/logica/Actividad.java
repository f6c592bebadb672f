/*
 * Models one bar of a Gantt chart: its dates, priority, progress and pixel geometry, plus the
 * Relacion links it takes part in. calcularOffsetX and calcularAncho turn day counts from
 * diferenciaEnDias into pixels through Gantt.periodo, and dibujar paints the bar from offsetX, x,
 * posY, y, ancho and alto. The mouse listener methods keep hover and press flags, start a new
 * Relacion when a drag begins on a chosen bar, and pass events on to the relations this bar
 * originates. A tied relation is kept in the relaciones list of both its origin and its
 * destination, so removing one must touch both lists.
 */
package com.galnodex.logica;

import com.aia.logica.plataforma.marcos.exposicion.NodoDeArbol;
import com.apariencia.LandF;
import com.galnodex.Gantt;
import com.galnodex.presentacion.DialogoDeActividad;
import com.galnodex.presentacion.Lienzo;
import com.patrones.P_rS.aprobacion.AAprobable;
import com.patrones.P_rS.instanciacion.IInstanciador;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

public class Actividad extends AAprobable
    implements Serializable,
               MouseListener,MouseMoveListener,IInstanciador<Relacion> {

    static final long serialVersionUID = 1705197201L;

	/**
	 * The priority value also picks the texture file trama1.png to trama3.png in dibujar; any
	 * value other than BAJA or ALTA gets the normal colour.
	 */
	public static final int PRIORIDAD_BAJA = 1;
	public static final int PRIORIDAD_NORMAL = 2;
	public static final int PRIORIDAD_ALTA = 3;
	public int prioridad = PRIORIDAD_NORMAL;

    static int i = 1;

    /**
     * The bar is drawn at horizontal pixel offsetX + x and vertical pixel posY + y; offsetX comes
     * from the dates, and posY is the top of the row.
     */
    public int offsetX   = 0;
    public int x         = 0;
    public int y         = 2;
    public int posY;
    /**
     * The constructor overwrites alto with the canvas row height minus 4, so the 15 here only
     * holds until then.
     */
    public int ancho     = 100;
    public int alto      = 15;
    public Date  fechaI;
    public Date  fechaF;
    public String nombre;
    public List<Relacion> relaciones = new ArrayList<Relacion>();
    /**
     * Set in mouseDown and cleared in mouseUp; while it is set, together with escogida and
     * presentada, mouseMove may begin a new relation.
     */
    boolean presionada;
    public  boolean escogida;
    public  boolean sobrepasada;
    /**
     * Set by Relacion while the pointer is over a bar that cannot be linked; dibujar uses it for
     * one paint and then clears it, so it has to be set again on every move.
     */
    boolean sobrpasoNoPermitido;
	public  boolean isCreada = false;
	public  boolean presentada;
	public  int porcentajeDeCumplimiento= 0;//%
	public  int duracion;

	/**
	 * Not serialized, so it is null after deserialization until it is assigned again; the menu
	 * actions use it to update the duration column and to reach the tree node.
	 */
	public transient TreeItem item;


	public Actividad() {
        alto = Lienzo.alto - 4;
    }


    /**
     * Paints a patterned rounded bar, then a solid progress strip, then the outline on top, and
     * restores the caller's background pattern at the end.
     */
    public void dibujar(GC pintor,int anchoMaximo) {
        Pattern patronAnterior = pintor.getBackgroundPattern();
        // A new Pattern is built on every call and disposed at the end of this method, so no
        // pattern outlives the paint.
        Pattern patronNuevo = new Pattern(Display.getCurrent(),Gantt.albumDeGantt.getImagen(Gantt.RUTA_BASE_GANTT+"apariencia/trama"+prioridad+".png"));
        pintor.setBackgroundPattern(patronNuevo);
		pintor.setForeground(sobrepasada ? LandF.SWT_COLOR_DE_SOBREPASO : getColorSegunPrioridad());
		// The not-allowed colour wins over the hover colour, and the flag is reset at once so it
		// lasts for only this paint.
		if(sobrpasoNoPermitido) {
			pintor.setForeground(LandF.SWT_COLOR_DE_SOBREPASO_NO_PERMITIDO);
			sobrpasoNoPermitido = false;
		}
        pintor.fillRoundRectangle(offsetX + x,posY + y ,ancho,alto - 2,2,2);
		if(porcentajeDeCumplimiento >=0) {
	        pintor.setBackgroundPattern(null);
			pintor.setBackground(getColorSegunPrioridad());
			// The width is scaled by the percentage, for example ancho 100 at 40 % gives (int)(100
			// * 0.4) = 40 pixels.
			int anchito = (int)(ancho*(porcentajeDeCumplimiento/100f));
	        pintor.fillRectangle(offsetX + x,posY + y + 1,anchito,alto-3);
		}
        pintor.drawRoundRectangle(offsetX + x,posY + y ,ancho,alto - 2,2,2);
        pintor.setBackgroundPattern(patronAnterior);
        patronNuevo.dispose();
    }


	private Color getColorSegunPrioridad() {
		switch (prioridad) {
		case PRIORIDAD_BAJA:
			return LandF.SWT_COLOR_GANTT_DE_LINEA_BAJA;
		case PRIORIDAD_ALTA:
			return LandF.SWT_COLOR_GANTT_DE_LINEA_ALTA;
		case PRIORIDAD_NORMAL:
		default:
			return LandF.SWT_COLOR_GANTT_DE_LINEA_NORMAL;
		}
	}


	public void dibujarRelaciones(GC pintor) {
        for(Relacion r_i:relaciones) {
            r_i.dibujar(pintor);
        }
    }


    /**
     * Returns the vertical centre of the bar, for example posY 20, y 2 and alto 15 give 20 + 2 + 7
     * = 29.
     */
    public int getPosY() {
        return posY + y + (alto >> 1);
    }


    /**
     * Returns the signed number of calendar days from fechaMenor to fechaMayor in the default time
     * zone, ignoring time of day. Within one year it is the day-of-year difference. Across years
     * it adds the real length of each year, starting at the earlier one, with the sign of the year
     * gap. For example, day 365 of a 365-day year to day 1 of the next gives 365 + (1 - 365) = 1.
     */
    public static int diferenciaEnDias(Date fechaMayor,Date fechaMenor) {
        GregorianCalendar calendario1 = new GregorianCalendar();
        calendario1.setTime(fechaMenor);
        GregorianCalendar calendario2 = new GregorianCalendar();
        calendario2.setTime(fechaMayor);
        int rango = 0;
        if(calendario1.get(GregorianCalendar.YEAR)== calendario2.get(GregorianCalendar.YEAR))
            rango =  calendario2.get(GregorianCalendar.DAY_OF_YEAR)-calendario1.get(GregorianCalendar.DAY_OF_YEAR);
        else
        {
            int diasAño = 0;
            int rangoAño = calendario2.get(GregorianCalendar.YEAR)- calendario1.get(GregorianCalendar.YEAR);
            // Cada año entre las dos fechas cuenta con su propio largo
            int primerAño = Math.min(calendario1.get(GregorianCalendar.YEAR), calendario2.get(GregorianCalendar.YEAR));
            for (int año_i = 0; año_i < Math.abs(rangoAño); año_i++)
                diasAño += calendario1.isLeapYear(primerAño + año_i)? 366:365;
            rango = (Integer.signum(rangoAño) *diasAño) +(calendario2.get(GregorianCalendar.DAY_OF_YEAR)-calendario1.get(GregorianCalendar.DAY_OF_YEAR));
        }
        return rango;
    }


    /**
     * Gantt.periodo is used both as the scale selector and as the pixels-per-day factor. Outside
     * SEMANAS the day of month of fechaO is added, so a bar 3 days after fechaO, with fechaO on
     * day 5 and periodo 10, gets (3 + 5) * 10 = 80.
     */
    public void calcularOffsetX(Date fechaO) {
        offsetX = (diferenciaEnDias(fechaI,fechaO)+( Gantt.periodo == Gantt.SEMANAS ? 0 : fechaO.getDate()) )*Gantt.periodo;
    }


    public void calcularAncho() {
        // In SEMANAS one extra day is counted, so a bar ending 4 days after it starts spans 5 *
        // periodo pixels.
        ancho = (diferenciaEnDias(fechaF,fechaI)+(Gantt.periodo == Gantt.SEMANAS ? 1: 0))*Gantt.periodo;
    }


	/**
	 * A throwaway Shell serves as the dialog's parent and is disposed as soon as mostrar returns.
	 */
	public void cargarDialogo() {
		Shell padre = new Shell();
		new DialogoDeActividad(padre, this).mostrar();
		padre.dispose();
	}


	/**
	 * The approval condition shows the dialog and then reports whatever isCreada holds once it has
	 * closed.
	 */
	@Override
	protected boolean seCumpleCondicion() {
		cargarDialogo();
		return isCreada;
	}


    /**
     * True only when the last relation is still untied; it relies on new relations being appended
     * at the end of the list.
     */
    public boolean tengoRelacionEnCurso() {
        return !(relaciones.isEmpty()||relaciones.get(relaciones.size()-1).isAtada());
    }


    public void mouseMove(MouseEvent e) {
        Lienzo lienzo = (Lienzo)e.widget.getData("lienzo");

        isSobrepasada(e.x, e.y);

        // A new relation is appended here, and the loop below sends it this same move event, so
        // its loose end starts following the pointer at once.
        if(presionada && escogida && presentada && lienzo.hayRelacionEnCurso()==false) {
            relaciones.add(instanciar());
        }
		// Only outgoing relations get the move; incoming ones receive events through their own
		// origin bar.
		for (Relacion r_i : relaciones) {
			if (r_i.actividadO == this) {
				r_i.mouseMove(e);
			}
		}
    }


	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}


    /**
     * Inclusive hit test that also stores the result; with x 0, offsetX 50 and ancho 100, pointer
     * columns 50 to 150 count as inside.
     */
    public boolean isSobrepasada(int x,int y) {
        return sobrepasada = (((this.x + offsetX) <= x) && (x <= ((this.x + offsetX) + ancho)) && ((posY + this.y) <= y) && (y <= ((posY + this.y) + alto)));
    }


    /**
     * A relation that reports itself chosen deselects the canvas's previously chosen relation and
     * takes its place, so at most one relation stays chosen through this path.
     */
    public void mouseDown(MouseEvent e) {


        Lienzo lienzo = (Lienzo)e.widget.getData("lienzo");
  		presionada = true;
       for(Relacion r_i:relaciones){

            if(r_i.actividadO==this) {
                r_i.mouseDown(e);
                if(r_i.escogida) {
                    if(lienzo.ultimaRelacionEscogida != null) {
                        lienzo.ultimaRelacionEscogida.escogida=false;
                    }
                    lienzo.ultimaRelacionEscogida=r_i;
                }
            }
        }

    }


    /**
     * Also caches the day count in duracion as a side effect.
     */
    public int getDuracion() {
		return duracion = diferenciaEnDias(fechaF,  fechaI);
	}


	@Override
     public void mouseUp(MouseEvent e) {

      if(e.button ==  3 && escogida && presentada) {
    	  // Disposal of the temporary shell is deferred with asyncExec, not done inside the Hide
    	  // handler, so the menu still exists while the current event finishes.
    	  Shell shell = new Shell();
    	  Menu menu = new Menu(shell);
    	  menu.addListener(SWT.Hide, evento -> e.display.asyncExec(shell::dispose));
    	  MenuItem mia = new MenuItem(menu, SWT.FLAT);
    	  mia.setText(Gantt.etiquetas.getString("Especificacion"));
          mia.setImage(Gantt.albumDeGantt.getImagen(Gantt.RUTA_BASE_GANTT+"comandos/editarActividad.png"));
          // Editing may change the dates, so the duration cell is rewritten and every relation
          // re-runs moverLosTiempos to push successors past this bar's new end.
          mia.addListener(SWT.Selection, evento -> {
    		  cargarDialogo();
              Gantt gantt = ((Lienzo)e.widget.getData("lienzo")).gantt;
	  		  item.setText(gantt.getPosicionColumnaDeDuracion(),getDuracion() +" "+Gantt.etiquetas.getString("Dias"));
	  		  for (Relacion r_i : relaciones) {
		  			r_i.moverLosTiempos(r_i.actividadO, r_i.actividadD);
			  	}
	  		  gantt.actualizarGantt();
	  		});

		  	new MenuItem(menu, SWT.SEPARATOR);
    	  mia = new MenuItem(menu, SWT.FLAT);
    	  mia.setText(Gantt.etiquetas.getString("Borrar"));
          mia.setImage(Gantt.albumDeGantt.getImagen(Gantt.RUTA_BASE_GANTT+"comandos/borrarActividad.png"));
          // Deleting detaches all links, clears the tree node's activity and shows zero days
          // before the chart is refreshed.
          mia.addListener(SWT.Selection, evento -> {
    		  liberar();
    		  ((NodoDeArbol)item.getData("nodoDeArbol")).actividad = null;
              Gantt gantt = ((Lienzo)e.widget.getData("lienzo")).gantt;
	  		  item.setText(gantt.getPosicionColumnaDeDuracion(),"0 "+Gantt.etiquetas.getString("Dias"));
      		  gantt.actualizarGantt();
	  		});


    	  menu.setVisible(true);
      }

		// The pressed flag is cleared for every button, after any menu has been opened.
		presionada = false;

		// Mouse-up is forwarded only to outgoing relations; any exception raised while doing so is
		// discarded and ends the loop.
		try {
		for(Relacion r_i:relaciones)
			if(r_i.actividadO==this)
				r_i.mouseUp(e);
		} catch (Exception e2) {
		}
	}

    @Override
    public Relacion instanciar() {
            return  new Relacion( this);
    }

    /**
     * Each relation is taken out of the other participant's list, and then this list is replaced
     * by an empty one instead of being edited during the loop.
     */
    public void liberar() {
        for (Relacion r_i : relaciones) {
            // Quita la relación de la otra actividad que participa en ella
            if(r_i.actividadO!=this) {
                r_i.actividadO.relaciones.remove(r_i);
            } else {
                r_i.actividadD.relaciones.remove(r_i);
            }
        }
        relaciones=new ArrayList<Relacion>();
    }


	/**
	 * Keeps the duration: the start moves to time and the end to the same number of days later,
	 * for example a 4-day bar restarted on a given day ends 4 days after it.
	 */
	public void mover(Date time) {
		int dias = diferenciaEnDias(fechaF, fechaI);
        GregorianCalendar calendario = new GregorianCalendar();
        calendario.setTime(time);
        calendario.add(GregorianCalendar.DAY_OF_YEAR, dias);
		this.fechaI = time;
		this.fechaF = calendario.getTime();
	}
}
