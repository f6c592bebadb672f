/*
 * Paints a Composite through an off-screen image to avoid flicker. Each paint reuses or resizes
 * the buffer, fills it with a background image or the control's background colour, lets the
 * subclass draw into it, then copies it to the screen in one step. SWT paint events and
 * pintarControl calls both take this path, and the buffer is disposed along with the control.
 */
package com.galnodex.presentacion;

import com.galnodex.Gantt;
import com.librerias.Instrumentacion;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public abstract class CanvasDobleBuffer implements PaintListener {
	Image dobleBuffer;
	Composite canvas;
	String patron;
	Image imagen;

	public CanvasDobleBuffer(Composite canvas) {
		this.canvas = canvas;
		// Frees the buffer when the control goes away, since SWT images hold native resources.
		canvas.addListener(SWT.Dispose, event -> {
             Instrumentacion.println("libero imagen de canvas  y doblebuffer");
            if (dobleBuffer != null) {
                dobleBuffer.dispose();
            }
        });
	}

	public CanvasDobleBuffer(Composite canvas, String patron) {
		this(canvas);
		imagen = Gantt.albumDeGantt.getImagen("apariencia/" + patron);
	}

	/**
	 * Recreates the image only when the control's size no longer matches it, disposing the old one
	 * first.
	 */
	private void crearElDobleBuffer() {
		if (dobleBuffer == null || dobleBuffer.getBounds().width != canvas.getSize().x
				|| dobleBuffer.getBounds().height != canvas.getSize().y) {
			if (dobleBuffer != null) {
				Instrumentacion.println("libero doblebuffer");
				dobleBuffer.dispose();
			}
			dobleBuffer = new Image(canvas.getDisplay(), canvas.getSize().x, canvas.getSize().y);
		}
	}

	/**
	 * The background image is drawn unscaled at the corner; the colour fill is one pixel larger to
	 * cover the edges. Foreground and font are copied so subclasses start from the control's
	 * settings. The caller disposes the returned GC.
	 */
	protected GC inicializarElContextoGrafico(GC pintor) {
		GC pintorDelDobleBuffer = new GC(dobleBuffer);
		if (imagen != null) {
			pintorDelDobleBuffer.drawImage(imagen, 0, 0);
		} else {
			pintorDelDobleBuffer.setBackground(pintor.getBackground());
			Rectangle imageSize = dobleBuffer.getBounds();
			pintorDelDobleBuffer.fillRectangle(0, 0, imageSize.width + 1, imageSize.height + 1);
		}
		pintorDelDobleBuffer.setForeground(pintor.getForeground());
		pintorDelDobleBuffer.setFont(pintor.getFont());
		return pintorDelDobleBuffer;
	}

	/**
	 * The buffer's GC is disposed only after the copy to the screen.
	 */
	private void pintar(GC pintor) {
		crearElDobleBuffer();
		GC pintorDelDobleBuffer = inicializarElContextoGrafico(pintor);
		dibujarEnElDobleBuffer(pintorDelDobleBuffer);
		pasarElBufferAlFrente(pintor);
		pintorDelDobleBuffer.dispose();
	}

	private void pasarElBufferAlFrente(GC pintor) {
		pintor.drawImage(dobleBuffer, 0, 0);
	}

	public void pintarControl() {
		GC gc = new GC(canvas);
		pintar(gc);
		gc.dispose();
	}

	protected abstract void dibujarEnElDobleBuffer(GC pintorDelDobleBuffer);

	@Override
	public void paintControl(PaintEvent e) {
		pintar(e.gc);
	}

}
