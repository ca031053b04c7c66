/*
 * Keeps an in-memory list of blacklisted account names in step with blacklist.txt, reloading it
 * whenever the file's modification time is newer than the one last recorded. initBlacklist must
 * run first, because every other method reads the list it sets. Adding or removing a name reloads
 * a stale list, changes it, rewrites the whole file, then records the new file time. Blacklisting
 * also kicks the account with a message from the world config.
 */
package net.elvolin.state.account.defaults.blacklist;

import java.util.Iterator;
import java.util.List;

import net.elvolin.state.State;
import net.elvolin.state.account.IAccountBlacklist;
import net.elvolin.util.FileUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of IAccountBlacklist.
 * utilizes the blacklist.txt file for initializing and saving
 * blacklist changes across reboots.
 * 
 */
public class DefaultAccountBlacklist implements IAccountBlacklist {
	private static final Logger logger = LoggerFactory.getLogger(DefaultAccountBlacklist.class);
	
	private List<String> blacklist;
	
	/**
	 * File time from the last load or write of our own.
	 */
	private long lastModified;
	
	@Override
	public void initBlacklist() {
		this.blacklist = FileUtils.getLTSeparatedValues("blacklist.txt");
		this.lastModified = FileUtils.lastModified("blacklist.txt");
	}

	@Override
	public boolean usesExternalChangePolling() {
		return true;
	}

	@Override
	public void checkForExternalChanges() {
		long lastModified = FileUtils.lastModified("blacklist.txt");
		
		// Only a strictly newer time triggers a reload; an equal time keeps the current list.
		if(this.lastModified < lastModified) {
			logger.info("Blacklist modified externally, updating.");
			
			this.lastModified =lastModified;
			
			blacklist = FileUtils.getLTSeparatedValues("blacklist.txt");
		}
	}

	@Override
	public int blackListCount() {
		return this.blacklist.size();
	}

	@Override
	public Iterator blackListIterator() {
		return this.blacklist.iterator();
	}

	@Override
	public boolean isBlackList() {
		if(this.blacklist.size() > 0) {
			return true;
		}
		
		return false;
	}

	@Override
	public boolean isBlackListed(String accountName) {
		// Superusers are never reported as blacklisted, even when their name is listed.
		if(State.instance().isSuperUser(accountName)) {
			return false;
		}
		
		// Matching is exact and case-sensitive.
		for(String blacklisted : this.blacklist) {
			if(blacklisted.equals(accountName)) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void unBlackList(String accountName) {
		if(isModifiedExternally()) {
			logger.info("Blacklist modified externally, updating.");
			this.blacklist = FileUtils.getLTSeparatedValues("blacklist.txt");
		}
		
		// Only the first occurrence is removed; a name not present leaves the list unchanged, but
		// the file is still rewritten.
		this.blacklist.remove(accountName);
		
		FileUtils.writeLTSeparatedValues("blacklist.txt", this.blacklist);
		// Recording the time of our own write stops the next poll from reloading it as an external
		// change.
		this.lastModified = FileUtils.lastModified("blacklist.txt");
	}

	@Override
	public void blackList(String accountName) {
		if(isModifiedExternally()) {
			logger.info("Blacklist modified externally, updating.");
			this.blacklist = FileUtils.getLTSeparatedValues("blacklist.txt");
		}
		
		// Duplicates aren't checked, so a listed name is added again.
		this.blacklist.add(accountName);
		
		// The account is kicked before the file is saved.
		State.instance().kickAccount(accountName,(String) State.instance().getWorld().getWorldConfigProperty("account.blacklist.denied.message"));
		
		FileUtils.writeLTSeparatedValues("blacklist.txt", this.blacklist);
		this.lastModified = FileUtils.lastModified("blacklist.txt");
	}

	private boolean isModifiedExternally() {
		if(this.lastModified < FileUtils.lastModified("blacklist.txt")) {
			return true;
		}
		
		return false;
	}
	
}
