package com.garsavio.android.classextentions;

import android.view.View;

/**
 * Reads and replaces a view's OnKeyListener.
 */
interface RxOnKeyListener$IReflectionStrategy {
    View.OnKeyListener GetListener(View view);

    void SetListener(View view, Object listener);
}
