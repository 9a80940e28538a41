package pl.velvolin.activities;

import android.support.v7.app.ActionBarActivity;

/**
 * Base of the app's activities: a support action bar activity (fragments cast their activity to
 * ActionBarActivity).
 */
public class BaseActivity extends ActionBarActivity {
}
