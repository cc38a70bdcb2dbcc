package app.util;

import java.util.regex.Pattern;

/**
 * A regular expression compiled once and tested against any number of texts.
 */
public class PatternMatcher {

    public final Pattern pattern;

    public PatternMatcher(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    /**
     * True when some part of the text matches, not necessarily the whole text.
     */
    public boolean containsMatch(String text) {
        return pattern.matcher(text).find();
    }
}
