/*
 * Checks the validators that PostadValidators builds, using failure(), which turns a
 * ValidationException from validate into its message and a pass into null. Expected messages are
 * read from the app's string resources, so each assertion uses the same wording the validator
 * reports.
 */
package pl.velvolin.validators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.velvolin.R;
import pl.velvolin.logic.post.PostadValidators;

/** The rules the app's forms build with InputTextEditValidator.Builder. */
@RunWith(RobolectricTestRunner.class)
public class InputTextEditValidatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The message of the rule that fails, or null when the text passes. */
    private static String failure(InputTextEditValidator validator, String text) {
        // validate reports a failure only by throwing, so the message returned is the one from the
        // rule that threw.
        try {
            validator.validate(text);
            return null;
        } catch (ValidationException e) {
            return e.getMessage();
        }
    }

    @Test
    public void emptyTextFailsOnlyARequiredField() {
        String required = context.getString(R.string.validation_field_required);
        // The person field is required, so empty text fails with the required message.
        assertEquals(required, failure(PostadValidators.getPersonValidator(context), ""));

        // the communicator field is optional: empty passes, a given value must still be long enough
        InputTextEditValidator communicator = PostadValidators.getCommunicatorValidator(context);
        assertNull(failure(communicator, ""));
        // The minimum-length message is a format string filled with 3; two characters fail and
        // "123" passes, which shows that 3 is the shortest value accepted.
        assertEquals(String.format(context.getString(R.string.validation_min_length), 3), failure(communicator, "12"));
        assertNull(failure(communicator, "123"));
    }

    @Test
    public void titleRejectsContactDataAndCapsLock() {
        InputTextEditValidator title = PostadValidators.getTitleValidator(context);
        // Each title breaks one rule, so the message shows which rule catches it: an email
        // address, all capitals, or a www address.
        assertEquals(context.getString(R.string.validation_disallow_email), failure(title, "Rower, pisz: jan@example.com"));
        assertEquals(context.getString(R.string.validation_caps_lock), failure(title, "ROWER GÓRSKI NA SPRZEDAŻ"));
        assertEquals(context.getString(R.string.validation_disallow_www), failure(title, "Rower górski, zobacz www.example.com"));
        assertNull(failure(title, "Rower górski 26 cali, stan dobry"));
    }

    @Test
    public void emailMustHaveADomain() {
        InputTextEditValidator email = PostadValidators.getEmailValidator(context);
        // An address with no top-level part after the domain fails, while a full address passes.
        assertEquals(context.getString(R.string.validation_email_incorrect), failure(email, "jan@example"));
        assertNull(failure(email, "jan.kowalski@example.com"));
    }
}
