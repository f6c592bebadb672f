// Stand-in for the AIA framework's Licencia: the description a component gives of itself.
package com.aia.logica.componentes;

import org.eclipse.swt.graphics.Image;

public class Licencia {
	String icono;
	Image imagen;
	String condiciones;
	String nombre;
	String proveedor;
	String tipo;

	public void setIcono(String icono) { this.icono = icono; }
	public void setImagen(Image imagen) { this.imagen = imagen; }
	public void setCondiciones(String condiciones) { this.condiciones = condiciones; }
	public void setNombre(String nombre) { this.nombre = nombre; }
	public void setProveedor(String proveedor) { this.proveedor = proveedor; }
	public void setTipo(String tipo) { this.tipo = tipo; }

	public String getIcono() { return icono; }
	public String getCondiciones() { return condiciones; }
	public String getNombre() { return nombre; }
	public String getProveedor() { return proveedor; }
	public String getTipo() { return tipo; }
}
