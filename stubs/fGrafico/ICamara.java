// Stand-in for the maker's fGrafico ICamara: something that takes a snapshot.
package fGrafico;

public interface ICamara {
	void hacerToma();
}
