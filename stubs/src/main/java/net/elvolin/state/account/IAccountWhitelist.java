// Stand-in for the engine's IAccountWhitelist: an account whitelist; it is not the engine's code.
package net.elvolin.state.account;

import java.util.Iterator;

public interface IAccountWhitelist {
    void initWhitelist();

    boolean usesExternalChangePolling();

    void checkForExternalChanges();

    int whiteListCount();

    Iterator whiteListIterator();

    boolean isWhiteList();

    boolean isWhiteListed(String account);

    void unWhiteList(String account);

    void whiteList(String account);
}
