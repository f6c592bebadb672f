// Stand-in for the AIA framework's AComponente: a pluggable component with the description
// read from the file "descripcion.properties" that ships beside the component's class.
package com.aia.logica.plataforma.conectables.componente;

import com.aia.logica.componentes.Licencia;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public abstract class AComponente {

	public static class Descripcion {
		public String icono;
		public String condiciones;
		public String nombre;
		public String proveedor;
		public String tipo;
	}

	protected Descripcion descripcion = leerDescripcion();

	private Descripcion leerDescripcion() {
		Properties p = new Properties();
		try (InputStream in = getClass().getResourceAsStream("descripcion.properties")) {
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Descripcion d = new Descripcion();
		d.icono = p.getProperty("icono");
		d.condiciones = p.getProperty("condiciones");
		d.nombre = p.getProperty("nombre");
		d.proveedor = p.getProperty("proveedor");
		d.tipo = p.getProperty("tipo");
		return d;
	}

	public abstract Licencia getLicencia();
}
