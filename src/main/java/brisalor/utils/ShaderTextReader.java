/*
 * Declares an empty class with no fields or methods.
 */
package brisalor.utils;

public class ShaderTextReader {
}
