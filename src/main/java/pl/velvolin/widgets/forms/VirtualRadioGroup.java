/*
 * Keeps one of a set of radio buttons checked even when they sit in different parents. Every
 * registered button gets one shared click listener, which clears all of them and then checks the
 * clicked one.
 */
package pl.velvolin.widgets.forms;

import android.view.View;
import android.view.ViewParent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Class works like RadioGroup - leaves only one selected radio button at once
 */
public class VirtualRadioGroup {
    List<RadioButton> radios = new ArrayList<RadioButton>();
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for(RadioButton rb : radios) {
                // Buttons inside a real RadioGroup are cleared through clearCheck, which also
                // unchecks that group's unregistered buttons.
                ViewParent p = rb.getParent();
                if (p instanceof RadioGroup) {
                    // this handles case, when we have both actual RadioGroup and VirtualRadioGroup acting on it
                    RadioGroup rg = (RadioGroup)p;
                    rg.clearCheck();
                } else {
                    rb.setChecked(false);
                }
            }
            if(v instanceof RadioButton) {
                ((RadioButton) v).setChecked(true);
            }
        }
    };

    /**
     * IDs not found under root are skipped silently; registering a button replaces any click
     * listener it already had.
     */
    public VirtualRadioGroup(View root, int... radiosIDs) {
        for(int radioButtonID : radiosIDs ) {
            RadioButton rb = (RadioButton) root.findViewById(radioButtonID);
            if (rb != null) {
                radios.add(rb);
                rb.setOnClickListener(onClick);
            }
        }
    }

    public VirtualRadioGroup(RadioButton... radios) {
        for(RadioButton rb : radios) {
            this.radios.add(rb);
            rb.setOnClickListener(onClick);
        }
    }

    public void addRadioButton(RadioButton btn) {
        this.radios.add(btn);
        btn.setOnClickListener(onClick);
    }
}
