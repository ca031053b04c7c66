/*
 * Keeps an in-memory list of whitelisted account names loaded from whitelist.txt, and keeps it in
 * step with that file by comparing file modification times. initWhitelist must run first, because
 * every other method reads the list field it sets. checkForExternalChanges and both mutators
 * reload the file when its time has moved past the stored time. After each write the stored time
 * is refreshed, so the server's own writes are not later taken for external edits.
 */
package net.elvolin.state.account.defaults.whitelist;

import java.util.Iterator;
import java.util.List;

import net.elvolin.state.State;
import net.elvolin.state.account.IAccountWhitelist;
import net.elvolin.util.FileUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default account whitelist implementation, backed by whitelist.txt.
 *
 */
public class DefaultAccountWhitelist implements IAccountWhitelist {
	
	/*
	 * Members
	 */
	
	private static final Logger LOGGER = 
			LoggerFactory.getLogger(DefaultAccountWhitelist.class);
	
	private List whitelist;
	private long lastModifiedTime;

	/*
	 * Overrides
	 */

	@Override
	public void initWhitelist() {
		whitelist = FileUtils.getLTSeparatedValues("whitelist.txt");
		lastModifiedTime = FileUtils.lastModified("whitelist.txt");
	}
	
	@Override
	public boolean usesExternalChangePolling() { return true; }
	
	@Override
	public void checkForExternalChanges() {
		long currentLastModifiedTime = FileUtils.lastModified("whitelist.txt");
		
		if (lastModifiedTime < currentLastModifiedTime) {
			LOGGER.info("Whitelist modified externally, updating.");
			lastModifiedTime = currentLastModifiedTime;
			whitelist = FileUtils.getLTSeparatedValues("whitelist.txt");
		}
	}

	@Override
	public int whiteListCount() { return whitelist.size(); }

	@Override
	public Iterator whiteListIterator() { return whitelist.iterator(); }

	@Override
	public boolean isWhiteList() {	
		// A non-empty list reports true; an empty list reports false.
		if (whitelist.size() > 0) {
			return true;
		}
		else { return false; }
	}

	@Override
	public boolean isWhiteListed(String account) {
		// Superusers pass without being listed; anyone else must match an entry exactly, since
		// String.equals is case-sensitive.
		if (State.instance().isSuperUser(account)) { return true; }
		
		String whitelistItem;

		for (Iterator iter = whitelist.iterator(); iter.hasNext();) {
			whitelistItem = (String)iter.next();

			if (whitelistItem.equals(account)) { return true; }
		}

		return false;
	}
	
	@Override
	public void unWhiteList(String account) {
		if (isModifiedExternally()) {
			LOGGER.info("Whitelist modified externally, updating.");
			whitelist = FileUtils.getLTSeparatedValues("whitelist.txt");
		}
		
		// List.remove drops only the first equal entry, and the account is kicked with the
		// configured message even if it was not listed.
		whitelist.remove(account);
		
		State.instance().kickAccount(
			account,
			(String)State.instance().getWorld().getWorldConfigProperty(
				"account.whitelist.denied.message"
			)
		);

		FileUtils.writeLTSeparatedValues("whitelist.txt", whitelist);
		
		lastModifiedTime = FileUtils.lastModified("whitelist.txt");
	}

	@Override
	public void whiteList(String account) {
		if (isModifiedExternally()) {
			LOGGER.info("Whitelist modified externally, updating.");
			whitelist = FileUtils.getLTSeparatedValues("whitelist.txt");
		}
		
		// There is no check for an existing entry, so repeating this call adds a duplicate line to
		// the file.
		whitelist.add(account);
		
		FileUtils.writeLTSeparatedValues("whitelist.txt", whitelist);
		
		lastModifiedTime = FileUtils.lastModified("whitelist.txt");
	}
	
	/*
	 * Utilities
	 */
	
	private boolean isModifiedExternally() {
		return (
			lastModifiedTime < FileUtils.lastModified("whitelist.txt")
		);
	}

}
