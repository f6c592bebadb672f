/*
 * Copies the visible area of gestor.sf's parent control to the system clipboard as an image.
 * hacerToma creates a GC on that control, and recorte copies the area into an image, draws two
 * closing lines along its bottom and puts the pixel data on the clipboard.
 */
package com.galnodex.logica;

import com.aia.logica.plataforma.marcos.exposicion.Gestor;
import com.apariencia.LandF;

import fGrafico.ICamara;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class Camara  implements ICamara{
	Point origen;
	Point dimension;
    Gestor gestor;
	public Camara(Gestor gestor) {
	    this.gestor = gestor;
		this.origen = new Point(0 , 0);
		// The size is read once here, so later resizing of the control does not change the
		// captured area.
		this.dimension = gestor.sf.getParent().getSize();
	}
	private void recorte(GC gc,Point orig, Point dim) {
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		// The image is 38 rows shorter than the control, so for a 400-pixel control it has 362
		// rows, and rows dim.y - 39 = 361 and dim.y - 40 = 360 are its last two.
		Image imagen = new Image(Display.getCurrent(), dim.x , dim.y-38);
		gc.copyArea(imagen,orig.x, orig.y);
		
		GC gci = new GC(imagen);
		gci.setForeground(gc.getBackground());
		gci.drawLine(0,dim.y - 39,dim.x,dim.y - 39);
		gci.setForeground(LandF.SWT_COLOR_GANTT_DE_ENCUADRE);
		gci.drawLine(1,dim.y - 40,dim.x - 2 ,dim.y - 40);
		gci.dispose();

		ImageTransfer transferidor = ImageTransfer.getInstance();
		ImageData id = imagen.getImageData();
		clipboard.setContents(new Object[]{id}, new Transfer[]{transferidor});
		
		clipboard.dispose();
		imagen.dispose();
	}
	
	private void recortar(){
		GC gc = new GC(gestor.sf.getParent());
		recorte(gc,this.origen,this.dimension);
		gc.dispose();
	}
	
	public void hacerToma() {
		recortar();
	}
}
