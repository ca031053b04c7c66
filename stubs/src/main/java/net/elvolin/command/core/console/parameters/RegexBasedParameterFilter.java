// Stand-in for the engine's RegexBasedParameterFilter: holds the pattern, compiled from getMatch() unless one is set; it is not the engine's code.
package net.elvolin.command.core.console.parameters;

import java.util.regex.Pattern;

public abstract class RegexBasedParameterFilter implements IParameterFilter {
    private Pattern pattern;

    public RegexBasedParameterFilter() {
    }

    public Pattern getPattern() {
        if (pattern == null) {
            pattern = Pattern.compile(getMatch());
        }

        return pattern;
    }

    public void setPattern(Pattern p) {
        this.pattern = p;
    }
}
