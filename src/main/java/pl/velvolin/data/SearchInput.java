/*
 * Holds one static label shared across the process, null until it is assigned.
 */
package pl.velvolin.data;

public class SearchInput {

    public static String label = null;

}
