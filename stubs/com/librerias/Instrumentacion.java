// Stand-in for the maker's Instrumentacion library: trace lines go to standard output.
package com.librerias;

public class Instrumentacion {
	public static void println(String linea) {
		System.out.println(linea);
	}
}
