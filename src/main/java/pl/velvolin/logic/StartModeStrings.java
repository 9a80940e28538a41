/*
 * Each constant must equal the keyValue of the matching StartMode constant, or instanceFrom and
 * unparcelling stop finding it; interface fields are implicitly static.
 */
package pl.velvolin.logic;

interface StartModeStrings {
    public final String START_MODE_MY_MESSAGES = "myMessages";
    public final String START_MODE_MY_OLX = "myOlx";
    public final String START_MODE_HOME = "homeCategories";
}
