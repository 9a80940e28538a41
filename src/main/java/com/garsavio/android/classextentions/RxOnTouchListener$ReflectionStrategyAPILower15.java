package com.garsavio.android.classextentions;

import android.view.View;

/**
 * Before API 15 the listener is a field of View itself.
 */
class RxOnTouchListener$ReflectionStrategyAPILower15 extends RxReflectionStrategyAPILower15 implements RxOnTouchListener$IReflectionStrategy {
    RxOnTouchListener$ReflectionStrategyAPILower15() {
        super(RxOnTouchListener.ON_TOUCH_LISTENER_FIELD_NAME);
    }

    @Override
    public View.OnTouchListener GetListener(View view) {
        return (View.OnTouchListener) super.GetListener(view);
    }
}
