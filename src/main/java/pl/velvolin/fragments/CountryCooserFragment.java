/*
 * An empty support Fragment with no views or behaviour of its own.
 */
package pl.velvolin.fragments;

import android.support.v4.app.Fragment;

public class CountryCooserFragment extends Fragment {
}
