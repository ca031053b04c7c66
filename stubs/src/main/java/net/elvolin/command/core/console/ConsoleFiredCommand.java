// Stand-in for the engine's ConsoleFiredCommand: a command typed at the console, ordered by its op code alias; it is not the engine's code.
package net.elvolin.command.core.console;

import net.elvolin.command.Command;

public abstract class ConsoleFiredCommand extends Command implements Comparable<ConsoleFiredCommand> {
    public abstract String getConsoleOpCodeAlias();

    public abstract String[] getConsoleOpCodeAliases();

    public abstract ConsoleFiredCommand.ConsoleCommandParameter[] getConsoleCommandParameters();

    public int compareTo(ConsoleFiredCommand o) {
        return getConsoleOpCodeAlias().compareTo(o.getConsoleOpCodeAlias());
    }

    public static class ConsoleCommandParameter {
        private final String parameterMap;
        private final String description;

        public ConsoleCommandParameter(String parameterMap, String description) {
            this.parameterMap = parameterMap;
            this.description = description;
        }

        public String getParameterMap() {
            return parameterMap;
        }

        public String getDescription() {
            return description;
        }
    }
}
