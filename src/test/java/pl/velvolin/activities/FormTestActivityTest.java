package pl.velvolin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.velvolin.R;
import pl.velvolin.fragments.myaccount.login.LoginFormHandler;
import pl.velvolin.widgets.inputs.InputTextEdit;

/** The form test screen's two text inputs with the app's password validator (job O2). */
@RunWith(RobolectricTestRunner.class)
public class FormTestActivityTest {

    // O2
    @Test
    public void inputsTakeTextAndShowTheValidatorsError() {
        FormTestActivity activity = Robolectric.buildActivity(FormTestActivity.class).setup().get();
        InputTextEdit first = (InputTextEdit) activity.findViewById(R.id.testField1);
        InputTextEdit second = (InputTextEdit) activity.findViewById(R.id.testField2);
        first.setValidator(LoginFormHandler.getPasswordValidator(activity));
        TextView error = (TextView) first.findViewById(R.id.inputBaseError);

        // empty: the required rule fails and its message is shown
        assertFalse(first.validate());
        assertTrue(first.isError());
        assertEquals(activity.getString(R.string.validation_field_required), error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());

        // typing hides the error; too short a text fails the length rule
        first.getView().setText("ab");
        assertFalse(first.isError());
        assertFalse(first.validate());
        assertEquals(String.format(activity.getString(R.string.validation_min_length), 3), first.getError());

        first.getView().setText("abc");
        assertTrue(first.validate());
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("abc", first.getValue());

        // the second field has no validator and keeps its own text
        second.setValue("hello");
        assertEquals("hello", second.getValue());
        assertTrue(second.validate());
        assertEquals("abc", first.getValue());
    }
}
