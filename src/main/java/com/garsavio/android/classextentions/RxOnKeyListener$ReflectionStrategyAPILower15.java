package com.garsavio.android.classextentions;

import android.view.View;

/**
 * Before API 15 the listener is a field of View itself.
 */
class RxOnKeyListener$ReflectionStrategyAPILower15 extends RxReflectionStrategyAPILower15 implements RxOnKeyListener$IReflectionStrategy {
    RxOnKeyListener$ReflectionStrategyAPILower15() {
        super(RxOnKeyListener.ON_KEY_LISTENER_FIELD_NAME);
    }

    @Override
    public View.OnKeyListener GetListener(View view) {
        return (View.OnKeyListener) super.GetListener(view);
    }
}
