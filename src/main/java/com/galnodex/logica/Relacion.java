/*
 * Models a dependency link between two Gantt bars, drawn as an elbow arrow from the right edge of
 * the origin to the left edge of the destination. While actividadD is null the link is untied and
 * its loose end follows the pointer through pf. The origin bar forwards its mouse events here. A
 * press ties the link to the canvas's chosen bar if puedeAtar allows it, and moverLosTiempos then
 * pushes the destination and its successors to start after the origin ends. A right-click drops an
 * untied link, or offers deletion for a chosen, tied one.
 */
package com.galnodex.logica;

import com.apariencia.LandF;
import com.galnodex.Gantt;
import com.galnodex.presentacion.Lienzo;

import java.io.Serializable;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class Relacion implements Serializable,MouseListener,MouseMoveListener {

    static final long serialVersionUID = 1705197201L;

    /**
     * actividadO is set by the constructor; actividadD stays null until the link is tied, which is
     * all isAtada checks.
     */
    public Actividad actividadO;
    public Actividad actividadD;
    /**
     * Last pointer position, used as the loose end while the link is untied.
     */
    Point pf=new Point(0, 0);
    public boolean presentada;
    boolean sobrepasada;
    public boolean escogida;



    /**
     * Draws a horizontal segment at the origin's centre height, then a vertical one. Once tied,
     * the vertical segment ends at the destination's top when it lies below the origin, and at its
     * bottom otherwise. For example, an origin centre of 29 and a destination centre of 59 with
     * alto 15 give a top of 59 - 7 = 52, and since 29 < 52 the arrow stops at 52.
     */
    public void dibujar(GC pintor) {
        int x1 = actividadO.x + actividadO.offsetX+actividadO.ancho;
        int y1 = actividadO.getPosY();
        int x2 = pf.x;
        int y2 = y1;
        int x3 = pf.x;
        int y3 = pf.y;
        if(actividadD!=null){
            x2=x3=actividadD.x +actividadD.offsetX;
            y3 = actividadD.getPosY() - (actividadD.alto>>1);
            y3 = y1 < y3 ? y3   : y3 + actividadD.alto;
        }
		pintor.setForeground(sobrepasada ? LandF.SWT_COLOR_DE_SOBREPASO : LandF.SWT_COLOR_GANTT_DE_LINEA);
		pintor.setBackground(pintor.getForeground());
        pintor.drawLine(x1, y1,x2, y2);
        pintor.drawLine(x2, y2,x3, y3);

        // The arrowhead tip sits at the end of the vertical segment and points the way that
        // segment runs.
        pintor.fillPolygon(getTriangulo(x3, y2, y3));
    }


	/**
	 * The tip is (x3 + 1, y3) with a base 7 pixels wide running from x3 - 3 to x3 + 4, placed 3
	 * pixels above the tip for a downward arrow and 3 below for an upward one.
	 */
	private int[] getTriangulo(int x3, int y2, int y3) {
		return y2 < y3 ? new int[] { 1+ x3,     y3,
				                               -3+ x3, -3+ y3,
				                                4+ x3, -3+ y3 }
			           : new int[] { 1 + x3, y3,
				                               -3+ x3,  3+ y3,
				                                4+ x3,  3+ y3 };
	}

    public Relacion(Actividad actividadO) {
		this.actividadO = actividadO;
    }


    /**
     * Uses the same geometry as dibujar. Because && binds tighter than ||, each branch is true
     * inside a band 2 pixels high around the horizontal segment or a band 2 pixels wide around the
     * vertical one. The four branches only order the endpoints by direction, and the result is
     * stored in sobrepasada.
     */
    public boolean isSobrepasada(int x,int y) {

        int limite_X =2;
        int limite_Y =2;
        int x1 = actividadO.x + actividadO.offsetX+actividadO.ancho;
        int y1 = actividadO.getPosY();
        int x2 = pf.x;
        int y2 = y1;
        int x3 = pf.x;
        int y3 = pf.y;
        if(actividadD!=null){
            x2=x3=actividadD.x +actividadD.offsetX;
            y3 = actividadD.getPosY() - (actividadD.alto>>1);
            y3 = y1 < y3 ? y3   : y3 + actividadD.alto;
        }

        if(y1<y3)
            if(x1<x3)
                sobrepasada = ((x1<x&&x<x2)&&((y1-limite_Y)<=y&&y<=(y2+limite_Y))||(x2-limite_X)<=x&&x<=(x3+limite_X)&&(y2)<=y&&y<=(y3));
            else
                sobrepasada = ((x2<x&&x<x1)&&((y1-limite_Y)<=y&&y<=(y2+limite_Y))||(x3-limite_X)<=x&&x<=(x2+limite_X)&&(y2)<=y&&y<=(y3));
        else
            if(x1<x3)
                sobrepasada = ((x1<x&&x<x2)&&((y2-limite_Y)<=y&&y<=(y1+limite_Y))||(x2-limite_X)<=x&&x<=(x3+limite_X)&&(y3)<=y&&y<=(y1));
            else
                sobrepasada = ((x2<x&&x<x1)&&((y2-limite_Y)<=y&&y<=(y1+limite_Y))||(x3-limite_X)<=x&&x<=(x2+limite_X)&&(y3)<=y&&y<=(y1));
        return sobrepasada;
    }


    public void mouseMove(MouseEvent e) {
        pf.x=e.x;
        pf.y=e.y;
        // A tied link only updates its hover state; an untied one marks the bar under the pointer
        // when it cannot be its destination, for the next paint of that bar.
        if(isAtada()) {
			isSobrepasada(e.x, e.y);
		} else {
            Lienzo lienzo = (Lienzo)e.widget.getData("lienzo");
            Actividad actividad = lienzo.getActividadSobrepasada();
			if(seSobrepasoUnaActividad(actividad))
                actividad.sobrpasoNoPermitido = !puedeAtar(actividad);
        }

    }


	/**
	 * A link is allowed only to another bar, only once per pair, and only if it closes no cycle.
	 */
	private boolean puedeAtar(Actividad actividad) {
		if(laActividadOrigenYDestinoSonDiferentes(actividad) &&
           aunNoExisteEstaRelacionEntreFuenteyObjetivo(actividad)&&
           !hayUnCiclo(actividad)) {
			return true;
		}
		return false;
	}


	/**
	 * Walks depth-first along the candidate's outgoing links, skipping links that end at the
	 * candidate. Reaching actividadO means the new link would close a cycle, and the bars on that
	 * path are flagged for the not-allowed colour. The walk ends because links made in mouseDown
	 * all pass this check.
	 */
	private boolean hayUnCiclo(Actividad actividad) {

        for(Relacion r_i:actividad.relaciones){
            if(r_i.actividadD!=actividad){
                if(r_i.actividadD==actividadO){
                   actividad.sobrpasoNoPermitido = true;
                   r_i.actividadD.sobrpasoNoPermitido = true;
                   return true;
                }
                if(hayUnCiclo(r_i.actividadD)){
                    r_i.actividadD.sobrpasoNoPermitido = true;
                    return true;
                }
            }
        }
        return false;
	}


	private boolean laActividadOrigenYDestinoSonDiferentes(Actividad actividad) {
		if(actividad!=actividadO) {
			return true;
		}
		return false;
	}


	private boolean seEscogioUnaActividad(Actividad actividad) {
		if(actividad!=null) {
			return true;
		}
		return false;
	}


	private boolean seSobrepasoUnaActividad(Actividad actividad) {
		if(actividad!=null) {
			return true;
		}
		return false;
	}


	/**
	 * Looks in the candidate's list for a link with the same origin and destination, and prints
	 * "existe" to standard output when one is found.
	 */
	private boolean aunNoExisteEstaRelacionEntreFuenteyObjetivo(Actividad actividad) {
		for(Relacion r_i:actividad.relaciones){
            if(r_i.actividadO==actividadO&&r_i.actividadD==actividad) {
            	System.out.println("existe");
            	return false;
            }
        }
        return true;
	}


	@Override
    public void mouseDoubleClick(MouseEvent e) {
    }


    /**
     * Selection follows the hit test. An untied link is tied to the chosen bar if allowed; the
     * origin's list already holds it, so only the destination's list gains it before dates are
     * shifted and the chart is redrawn.
     */
    public void mouseDown(MouseEvent e) {
        escogida=isSobrepasada(e.x, e.y);
		Lienzo lienzo = (Lienzo)e.widget.getData("lienzo");


        if(!isAtada()) {
			
			Actividad actividad = lienzo.getActividadEscogida();
			if(seEscogioUnaActividad(actividad) &&
			   puedeAtar(actividad)) {
			    actividadD = actividad;
		        actividadD.relaciones.add(this);
				moverLosTiempos(actividadO,actividadD);
				lienzo.gantt.actualizarGantt();
			}
        }
    }


	/**
	 * When the origin ends strictly after the destination starts, the destination is moved to
	 * begin the next day with its duration kept, for example an end on day 10 and a start on day 8
	 * move the start to day 11. A start on the same day as the end is left alone. The shift then
	 * repeats along the destination's own outgoing links.
	 */
	public void moverLosTiempos(Actividad actividadO, Actividad actividadD) {
		if(actividadO.fechaF.after(actividadD.fechaI)) {
	        GregorianCalendar calendario = new GregorianCalendar();
	        calendario.setTime(actividadO.fechaF);
	        calendario.add(GregorianCalendar.DAY_OF_YEAR, 1);
			actividadD.mover(calendario.getTime());
		}
		for (Relacion r_i : actividadD.relaciones) {
			if (r_i.actividadO == actividadD) {
				moverLosTiempos(r_i.actividadO, r_i.actividadD);
			}
		}
	}


	/**
	 * The link is taken out of both lists, but out of the destination's list only once it has a
	 * destination.
	 */
	public void borrarRelacion() {
		this.actividadO.relaciones.remove(this);
		if(this.isAtada()) {
			this.actividadD.relaciones.remove(this);
		}
	}
	
    public void mouseUp(MouseEvent e) {
        // A right-click on an untied link drops it, which cancels the drag; a tied link shows its
        // menu only when chosen and presented.
        if(e.button ==  3) {
          if(!isAtada()) {
			  borrarRelacion();
		  } else if(escogida && presentada) {
    		  Shell shell = new Shell();
    		  Menu menu = new Menu(shell);
    		  // The temporary shell is disposed later through asyncExec rather than inside the
    		  // Hide handler, so the menu still exists while the current event finishes.
    		  menu.addListener(SWT.Hide, evento -> e.display.asyncExec(shell::dispose));
    		  MenuItem mia = new MenuItem(menu, SWT.FLAT);
    		  mia.setText(Gantt.etiquetas.getString("Borrar"));
    		  mia.setImage(Gantt.albumDeGantt.getImagen(Gantt.RUTA_BASE_GANTT+"comandos/borrarRelacion.png"));
              mia.addListener(SWT.Selection, evento -> {
				  borrarRelacion();
			  });
    		  menu.setVisible(true);
          }
      }
    }

    public boolean isAtada() {
        return actividadD!=null;
    }
}
