// Stand-in for the AIA framework's ILicenciable: what a licensed component answers.
package com.aia.logica.api;

import com.aia.logica.componentes.Licencia;

public interface ILicenciable {
	Licencia getLicencia();
}
