package com.garsavio.android.classextentions;

import android.view.View;

/**
 * From API 15 the listener sits in View.mListenerInfo.
 */
class RxOnKeyListener$ReflectionStrategyAPI15 extends RxReflectionStrategyAPI15 implements RxOnKeyListener$IReflectionStrategy {
    RxOnKeyListener$ReflectionStrategyAPI15() {
        super(RxOnKeyListener.ON_KEY_LISTENER_FIELD_NAME, RxOnKeyListener.LISTENER_INFO_FIELD_NAME);
    }

    @Override
    public View.OnKeyListener GetListener(View view) {
        return (View.OnKeyListener) super.GetListener(view);
    }

    @Override
    protected void SetConcreteListener(View view, Object listener) {
        view.setOnKeyListener((View.OnKeyListener) listener);
    }
}
