package com.garsavio.android.classextentions;

import android.view.View;

/**
 * Reads and replaces a view's OnTouchListener.
 */
interface RxOnTouchListener$IReflectionStrategy {
    View.OnTouchListener GetListener(View view);

    void SetListener(View view, Object listener);
}
