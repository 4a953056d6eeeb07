/*
 * Marker type with no methods, carried on requests and forms.
 */
package app.net;

public interface RequestTag {
}
