/*
 * Shows the form-test layout and keeps references to its two InputTextEdit fields.
 */
package pl.velvolin.activities;

import android.os.Bundle;

import pl.velvolin.R;
import pl.velvolin.widgets.inputs.InputTextEdit;

public class FormTestActivity extends BaseActivity {
    InputTextEdit input1;
    InputTextEdit input2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.formtestactivity);
        input1 = (InputTextEdit) findViewById(R.id.testField1);
        input2 = (InputTextEdit) findViewById(R.id.testField2);
    }
}
