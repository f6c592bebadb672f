// Stand-in for the maker's Ini library: the language bundle of a component.
package com.librerias;

import java.util.Locale;
import java.util.ResourceBundle;

public class Ini {
	public static ResourceBundle getRecursoDelIdioma(String nombre, Class<?> clase) {
		return ResourceBundle.getBundle(nombre, Locale.getDefault(), clase.getClassLoader());
	}
}
