/*
 * Empty final class: only a no-argument constructor, no fields or methods.
 */
package app.village12;

public final class Reserved {

	public Reserved() {
		
	}
}
