/*
 * Display colours that the resolvers pair with a resolved status.
 */
package app.model;

public enum StatusColour {
    GREEN,
    ORANGE,
    RED
}
