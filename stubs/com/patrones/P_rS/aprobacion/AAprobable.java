// Stand-in for the maker's AAprobable pattern: an object approved only when its condition holds.
package com.patrones.P_rS.aprobacion;

public abstract class AAprobable {
	public AAprobable aprobrar() {
		return seCumpleCondicion() ? this : null;
	}

	protected abstract boolean seCumpleCondicion();
}
