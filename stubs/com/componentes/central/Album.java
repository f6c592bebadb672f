// Stand-in for the maker's image album: images are PNGs on the classpath at the path given,
// loaded once and kept; a path with no image gives null.
package com.componentes.central;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class Album {
	private static final Map<String, Image> imagenes = new HashMap<String, Image>();

	public static Album situarseEnElUltimoPadre(String[] ruta) {
		return new Album();
	}

	public Image getImagen(String ruta) {
		return rastrearImagen(ruta);
	}

	public static Image rastrearImagen(String ruta) {
		if (!imagenes.containsKey(ruta)) {
			try (InputStream in = Album.class.getClassLoader().getResourceAsStream(ruta)) {
				imagenes.put(ruta, in == null ? null : new Image(Display.getDefault(), in));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return imagenes.get(ruta);
	}
}
