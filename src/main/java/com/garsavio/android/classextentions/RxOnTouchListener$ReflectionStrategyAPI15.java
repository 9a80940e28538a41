package com.garsavio.android.classextentions;

import android.view.View;

/**
 * From API 15 the listener sits in View.mListenerInfo.
 */
class RxOnTouchListener$ReflectionStrategyAPI15 extends RxReflectionStrategyAPI15 implements RxOnTouchListener$IReflectionStrategy {
    RxOnTouchListener$ReflectionStrategyAPI15() {
        super(RxOnTouchListener.ON_TOUCH_LISTENER_FIELD_NAME, RxOnTouchListener.LISTENER_INFO_FIELD_NAME);
    }

    @Override
    public View.OnTouchListener GetListener(View view) {
        return (View.OnTouchListener) super.GetListener(view);
    }

    @Override
    protected void SetConcreteListener(View view, Object listener) {
        view.setOnTouchListener((View.OnTouchListener) listener);
    }
}
