// Stand-in for the engine's IAccountBlacklist: an account blacklist; it is not the engine's code.
package net.elvolin.state.account;

import java.util.Iterator;

public interface IAccountBlacklist {
    void initBlacklist();

    boolean usesExternalChangePolling();

    void checkForExternalChanges();

    int blackListCount();

    Iterator blackListIterator();

    boolean isBlackList();

    boolean isBlackListed(String accountName);

    void unBlackList(String accountName);

    void blackList(String accountName);
}
