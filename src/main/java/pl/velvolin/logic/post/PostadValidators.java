/*
 * Builds the input validators for the ad-posting form, one factory method per field kind, each
 * assembling an InputTextEditValidator through its Builder with localized error messages read from
 * the given Context. Title and description length limits come from integer resources, while the
 * other fields use fixed limits written in the code. Two fields decide at build time whether input
 * is mandatory: email from the post-ad configuration and phone from the language version. Each
 * call starts from a new Builder, so every caller, including the promotion SMS field, gets its own
 * validator.
 */
package pl.velvolin.logic.post;

import android.content.Context;
import android.content.res.Resources;

import pl.velvolin.R;
import pl.velvolin.config.Config;
import pl.velvolin.config.LanguageVersionType;
import pl.velvolin.validators.InputTextEditValidator;

public class PostadValidators {

    /**
     * Title rules are required input, no seeking words, no email, no www and no all-caps text,
     * plus a length between the two integer resources. Each length message is its format string
     * with the limit filled in, so a minimum of 10 gives the min-length message formatted with 10.
     */
    public static InputTextEditValidator getTitleValidator(Context context){
        Resources res = context.getResources();
        final int minTitleLength = res.getInteger(R.integer.post_ad_min_title_length);
        final int maxTitleLength = res.getInteger(R.integer.post_ad_max_title_length);

        return new InputTextEditValidator.Builder()
                .withRequired(context.getString(R.string.validation_field_required))
                .withDisallowSeekingWords(context.getString(R.string.validation_disallow_seeking))
                .withDisallowEmail(context.getString(R.string.validation_disallow_email))
                .withUppercaseCheck(context.getString(R.string.validation_caps_lock))
                .withMinLength(minTitleLength, String.format(context.getString(R.string.validation_min_length), minTitleLength))
                .withMaxLength(maxTitleLength, String.format(context.getString(R.string.validation_max_length), maxTitleLength))
                .withDisallowWww(context.getString(R.string.validation_disallow_www))
                .build();
    }

    /**
     * Description is checked only for presence, embedded email addresses and length. Both limits
     * are read from resources in the same way as the title's.
     */
    public static InputTextEditValidator getDescriptionValidator(Context context){
        Resources res = context.getResources();
        final int minDescLength = res.getInteger(R.integer.post_ad_min_desc_length);
        final int maxDescLength = res.getInteger(R.integer.post_ad_max_desc_length);

        return new InputTextEditValidator.Builder()
                .withRequired(context.getString(R.string.validation_field_required))
                .withDisallowEmail(context.getString(R.string.validation_disallow_email))
                .withMinLength(minDescLength, String.format(context.getString(R.string.validation_min_length), minDescLength))
                .withMaxLength(maxDescLength, String.format(context.getString(R.string.validation_max_length), maxDescLength))
                .build();
    }

    /**
     * Person names use fixed limits of 2 to 50 characters and must pass the person-name rule. They
     * also get the required, email, www and caps-lock checks that the title uses.
     */
    public static InputTextEditValidator getPersonValidator(Context context){
        return new InputTextEditValidator.Builder()
                .withRequired(context.getString(R.string.validation_field_required))
                .withDisallowEmail(context.getString(R.string.validation_disallow_email))
                .withDisallowWww(context.getString(R.string.validation_disallow_www))
                .withUppercaseCheck(context.getString(R.string.validation_caps_lock))
                .withMinLength(2, String.format(context.getString(R.string.validation_min_length), 2))
                .withMaxLength(50, String.format(context.getString(R.string.validation_max_length), 50))
                .withEnforcePerson(context.getString(R.string.validation_person_person))
                .build();
    }

    /**
     * Email is mandatory only when the post-ad configuration's phoneUsers flag is false. It must
     * match the email format and stay within 50 characters. The flag is read each time this method
     * runs, so a validator built earlier keeps the setting it saw then.
     */
    public static InputTextEditValidator getEmailValidator(Context context){
        return new InputTextEditValidator.Builder()
                .withRequired(!Config.getConfiguration().postAdConfig.phoneUsers, context.getString(R.string.validation_field_required))
                .withEnforceEmail(context.getString(R.string.validation_email_incorrect))
                .withMaxLength(50, String.format(context.getString(R.string.validation_max_length), 50))
                .build();
    }

    /**
     * The required rule is switched on only when Config.LANGUAGE_VERSION equals
     * LanguageVersionType.IN. The phone format, the 50-character limit and the email and www bans
     * are always added.
     */
    public static InputTextEditValidator getPhoneValidator(Context context){
        return new InputTextEditValidator.Builder()
                .withDisallowEmail(context.getString(R.string.validation_disallow_email))
                .withDisallowWww(context.getString(R.string.validation_disallow_www))
                .withMaxLength(50, String.format(context.getString(R.string.validation_max_length), 50))
                .withEnforcePhone(context.getString(R.string.validation_phone_phone))
                .withRequired(Config.LANGUAGE_VERSION == LanguageVersionType.IN, context.getString(R.string.validation_field_required))
                .build();
    }

    public static InputTextEditValidator getCommunicatorValidator(Context context){
        return new InputTextEditValidator.Builder()
                .withMinLength(3, String.format(context.getString(R.string.validation_min_length), 3))
                .withMaxLength(25, String.format(context.getString(R.string.validation_max_length), 25))
                .withDisallowWww(context.getString(R.string.validation_disallow_www))
                .build();
    }

    /**
     * Skype names take 5 to 32 characters and must pass the Skype format rule. They are also
     * checked against email and www content, and no required rule is added.
     */
    public static InputTextEditValidator getSkypeValidator(Context context){
        return new InputTextEditValidator.Builder()
                .withDisallowEmail(context.getString(R.string.validation_disallow_email))
                .withDisallowWww(context.getString(R.string.validation_disallow_www))
                .withMinLength(5, String.format(context.getString(R.string.validation_min_length), 5))
                .withMaxLength(32, String.format(context.getString(R.string.validation_max_length), 32))
                .withEnforceSkype(context.getString(R.string.validation_skype_skype))
                .build();
    }
}
