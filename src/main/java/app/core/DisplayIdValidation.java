/*
 * Holds the compiled regular expression that display ids are checked against.
 */
package app.core;

import java.util.regex.Pattern;

public abstract class DisplayIdValidation {
    public static final Pattern DISPLAY_ID_PATTERN = Pattern.compile("^([A-Za-z0-9]{12})|([A-Za-z0-9-]{36})$");
}
