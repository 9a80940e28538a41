/*
 * Declares an empty class with no fields or methods.
 */
package pl.velvolin.data;

public class SearchFieldsDef {
}
