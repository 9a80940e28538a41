/*
 * Handles a click on a suggestion of any type and returns a string.
 */
package pl.velvolin.interfaces;

public interface OnSearchSuggestionListener<T> {
    public String onSuggestItemClickListener(T data);
}
