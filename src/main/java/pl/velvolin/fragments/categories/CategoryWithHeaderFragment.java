/*
 * Declares a CategoryBaseFragment subclass that adds and overrides nothing.
 */
package pl.velvolin.fragments.categories;

public class CategoryWithHeaderFragment extends CategoryBaseFragment {

}
