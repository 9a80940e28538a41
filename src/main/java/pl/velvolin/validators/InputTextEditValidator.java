/*
 * Builder appends each rule and its message to two parallel lists at the same index, and validate
 * walks both with one index, so the i-th message belongs to the i-th rule. Pattern rules go
 * through matching, which compares find() with an allowed flag, so one helper can both demand and
 * forbid a match. build returns the Builder's own instance, so builder calls after build still
 * change it.
 */
package pl.velvolin.validators;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Rule set for a text input, built with {@link Builder}. An empty text fails only the required
 * rule; every other rule checks non-empty text, in the order the rules were added, and the first
 * one that fails gives the message of the ValidationException.
 */
public class InputTextEditValidator {

    /**
     * Unanchored, so it finds an address inside longer text; EMAIL anchors the same pattern to the
     * whole text.
     */
    private static final Pattern EMAIL_INSIDE = Pattern.compile("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}");
    private static final Pattern EMAIL = Pattern.compile("^" + EMAIL_INSIDE.pattern() + "$");
    private static final Pattern WWW = Pattern.compile("(?i)(www\\.|https?://)");
    /** "looking for" / "will buy" words of the language versions (pl, ro, ua/ru, bg, en) */
    private static final Pattern SEEKING = Pattern.compile("(?iu)(^|[^\\p{L}])(szukam|kupi[eę]|caut|cumpar|шукаю|куплю|ищу|търся|купувам|looking for|wanted)($|[^\\p{L}])");
    /**
     * The star also accepts an empty string; the digit count in withEnforcePhone rules that out.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9 ()-]*$");
    /**
     * Letters of any script plus space, dot, apostrophe and hyphen, so a digit fails the name.
     */
    private static final Pattern PERSON = Pattern.compile("^[\\p{L} .'-]+$");
    /**
     * Must start with a Latin letter; comma and colon are among the allowed later characters.
     */
    private static final Pattern SKYPE = Pattern.compile("^[A-Za-z][A-Za-z0-9._,:-]*$");
    private static final Pattern DIGITS = Pattern.compile("^[0-9]+$");

    private interface Rule {
        boolean passes(String text);
    }

    private boolean required;
    private String requiredMessage;
    private final List<Rule> rules = new ArrayList<Rule>();
    private final List<String> messages = new ArrayList<String>();

    private InputTextEditValidator() {
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * null counts as empty text.
     */
    public void validate(String text) throws ValidationException {
        // Only a zero length counts as empty, so whitespace-only text skips the required check and
        // goes through the rules.
        if (text == null || text.length() == 0) {
            if (required) {
                throw new ValidationException(requiredMessage);
            }
            return;
        }
        // Stops at the first failing rule, so the order of the builder calls decides which message
        // is shown.
        for (int i = 0; i < rules.size(); i++) {
            if (!rules.get(i).passes(text)) {
                throw new ValidationException(messages.get(i));
            }
        }
    }

    public static class Builder {
        private final InputTextEditValidator validator = new InputTextEditValidator();

        private Builder add(String message, Rule rule) {
            validator.rules.add(rule);
            validator.messages.add(message);
            return this;
        }

        private Builder matching(final Pattern pattern, final boolean allowed, String message) {
            return add(message, new Rule() {
                @Override
                public boolean passes(String text) {
                    // With the anchored patterns find() checks the whole text; with EMAIL_INSIDE,
                    // WWW and SEEKING it looks for any occurrence.
                    return pattern.matcher(text).find() == allowed;
                }
            });
        }

        public Builder withRequired(String message) {
            return withRequired(true, message);
        }

        public Builder withRequired(boolean required, String message) {
            // A second call overwrites the flag and message; required lives outside the rules list
            // and is checked first.
            validator.required = required;
            validator.requiredMessage = message;
            return this;
        }

        public Builder withMinLength(final int min, String message) {
            return add(message, new Rule() {
                @Override
                public boolean passes(String text) {
                    // Counts after trimming, e.g. "  ab  " counts as 2.
                    return text.trim().length() >= min;
                }
            });
        }

        public Builder withMaxLength(final int max, String message) {
            return add(message, new Rule() {
                @Override
                public boolean passes(String text) {
                    // Unlike the minimum, counts untrimmed, so surrounding spaces count toward
                    // max.
                    return text.length() <= max;
                }
            });
        }

        public Builder withDisallowEmail(String message) {
            return matching(EMAIL_INSIDE, false, message);
        }

        public Builder withDisallowWww(String message) {
            return matching(WWW, false, message);
        }

        public Builder withDisallowSeekingWords(String message) {
            return matching(SEEKING, false, message);
        }

        /**
         * Fails text written with caps lock on: at least two letters and no lower-case one.
         */
        public Builder withUppercaseCheck(String message) {
            return add(message, new Rule() {
                @Override
                public boolean passes(String text) {
                    // E.g. "ABC" has 3 letters and no lower-case, so it fails; "A1" has one letter
                    // and passes; "Abc" returns true at 'b'.
                    int letters = 0;
                    for (int i = 0; i < text.length(); i++) {
                        char c = text.charAt(i);
                        if (Character.isLowerCase(c)) {
                            return true;
                        }
                        if (Character.isLetter(c)) {
                            letters++;
                        }
                    }
                    return letters < 2;
                }
            });
        }

        public Builder withEnforceEmail(String message) {
            return matching(EMAIL, true, message);
        }

        /**
         * Digits with optional leading "+", spaces, dashes and brackets; at least 6 digits.
         */
        public Builder withEnforcePhone(String message) {
            return add(message, new Rule() {
                @Override
                public boolean passes(String text) {
                    // The pattern checks the trimmed text but digits are counted in the whole
                    // text, e.g. "+48 (12) 345" passes with 7 digits and "12-34" fails with 4.
                    return PHONE.matcher(text.trim()).matches() && text.replaceAll("[^0-9]", "").length() >= 6;
                }
            });
        }

        public Builder withEnforcePerson(String message) {
            return matching(PERSON, true, message);
        }

        public Builder withEnforceSkype(String message) {
            return matching(SKYPE, true, message);
        }

        public Builder withDigits(String message) {
            return matching(DIGITS, true, message);
        }

        public InputTextEditValidator build() {
            return validator;
        }
    }
}
