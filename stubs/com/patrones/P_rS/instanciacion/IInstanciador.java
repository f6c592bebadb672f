// Stand-in for the maker's IInstanciador pattern: makes a new T.
package com.patrones.P_rS.instanciacion;

public interface IInstanciador<T> {
	T instanciar();
}
