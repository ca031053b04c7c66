package net.elvolin.currency.gsc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.elvolin.io.ObjectToByteArray;
import net.elvolin.io.ToBinary;
import net.elvolin.state.State;
import net.elvolin.state.currency.ICurrency;
import net.elvolin.state.item.Item;
import net.elvolin.state.item.ItemDefinitions.ItemDefAndStackSize;
import net.elvolin.state.item.ItemInstance;

/**
 * Encapsulates, provides utilities for, Character Currency.
 */
public class Currency implements ToBinary, ICurrency {
	/**
	 * Utility Pattern for regex of a Character's Gold.
	 */
	private static final Pattern GOLD_PATTERN=
			Pattern.compile("([0-9]+)([gG]{1})");
	
	/**
	 * Utility Pattern for regex of a Character's Silver.
	 */
	private static final Pattern SILVER_PATTERN=
			Pattern.compile("([0-9]+)([sS]{1})");
	
	/**
	 * Utility Pattern for regex of a Character's Copper.
	 */
	private static final Pattern COPPER_PATTERN=
			Pattern.compile("([0-9]+)([cC]{1})");
	
	/**
	 * The internal storage of a Character's Gold.
	 */
	private int gold;
	
	/**
	 * The internal storage of a Character's Silver.
	 */
	private int silver;
	
	/**
	 * The internal storage of a Character's Copper.
	 */
	private int copper;
	
	/**
	 * Instantiates a new Currency bag with Gold,
	 * Silver, and Copper.
	 * 
	 * @param gold The gold to store.
	 * @param silver The silver to store.
	 * @param copper The copper to store.
	 */
	private Currency(int gold,int silver,int copper) {
		// Gold is set first because setGold does not normalize; set later, it would overwrite any
		// gold carried up from silver.
		setGold(gold);
		setSilver(silver);
		setCopper(copper);
	}
	
	/**
	 * Instantiates a new empty currency bag.
	 */
	public Currency() {
		this(0,0,0);
	}
	
	/**
	 * Instantiates a new Currency bag with the same values
	 * as this Currency.
	 * 
	 */
	public ICurrency clone() {
		return new Currency(gold,silver,copper);
	}
	
	/**
	 * Cascades Copper into Silver, and Silver into Gold.
	 */
	private void normalize() {
		// Carries amounts of 100 or more up and borrows for negatives, so copper ends in 0..99.
		// Example: copper 250 becomes copper 50 and silver +2; copper -45 becomes 55 and silver -1.
		if(copper>=100 || copper<0) {
			int remainder=Math.floorMod(copper,100);
			int overflow=(copper-remainder) / 100;
			
			copper=remainder;
			silver+=overflow;
		}
		
		// Runs after the copper carry so silver raised or lowered by it cascades too. Example:
		// silver 99 plus 1 carried becomes silver 0 and gold +1. Only gold may stay negative.
		if(silver>=100 || silver<0) {
			int remainder=Math.floorMod(silver,100);
			int overflow=(silver-remainder) / 100;
			
			silver=remainder;
			gold+=overflow;
		}
	}
	
	/* (non-Javadoc)
	 * @see net.elvolin.state.currency.ICurrency#add(net.elvolin.state.currency.ICurrency)
	 */
	@Override
	public void add(ICurrency currency) {
		// The cast accepts only Currency instances; any other ICurrency implementation throws
		// ClassCastException.
		add(
				((Currency)currency).getGold(),
				((Currency)currency).getSilver(),
				((Currency)currency).getCopper()
		);
	}
	
	/* (non-Javadoc)
	 * @see net.elvolin.state.currency.ICurrency#add(int, int, int)
	 */
	@Override
	public void add(int gold,int silver,int copper) {
		addCopper(copper);
		addSilver(silver);
		addGold(gold);
	}
	
	/* (non-Javadoc)
	 * @see net.elvolin.state.currency.ICurrency#addGold(int)
	 */
	@Override
	public int addGold(int amount) {
		setGold(gold+amount);
		
		return getGold();
	}
	
	/* (non-Javadoc)
	 * @see net.elvolin.state.currency.ICurrency#addSilver(int)
	 */
	@Override
	public int addSilver(int amount) {
		setSilver(silver+amount);
		
		return getSilver();
	}
	
	/* (non-Javadoc)
	 * @see net.elvolin.state.currency.ICurrency#addCopper(int)
	 */
	@Override
	public int addCopper(int amount) {
		setCopper(copper+amount);
		
		return getCopper();
	}
	
	/* (non-Javadoc)
	 * @see net.elvolin.state.currency.ICurrency#subtract(net.elvolin.state.currency.ICurrency)
	 */
	@Override
	public void subtract(ICurrency currency) {
		// Negates each part and reuses add; a negative part borrows from a higher unit.
		add(
				-((Currency)currency).getGold(),
				-((Currency)currency).getSilver(),
				-((Currency)currency).getCopper()
		);
	}
	
	/* (non-Javadoc)
	 * @see net.elvolin.state.currency.ICurrency#subtract(int, int, int)
	 */
	@Override
	public void subtract(int gold,int silver,int copper) {
		subtractCopper(copper);
		subtractSilver(silver);
		subtractGold(gold);
	}
	
	/* (non-Javadoc)
	 * @see net.elvolin.state.currency.ICurrency#subtractGold(int)
	 */
	@Override
	public int subtractGold(int amount) {
		setGold(gold-amount);
		
		return getGold();
	}
	
	/* (non-Javadoc)
	 * @see net.elvolin.state.currency.ICurrency#subtractSilver(int)
	 */
	@Override
	public int subtractSilver(int amount) {
		setSilver(silver-amount);
		
		return getSilver();
	}
	
	/* (non-Javadoc)
	 * @see net.elvolin.state.currency.ICurrency#subtractCopper(int)
	 */
	@Override
	public int subtractCopper(int amount) {
		setCopper(copper-amount);
		
		return getCopper();
	}
	
	/* (non-Javadoc)
	 * @see net.elvolin.state.currency.ICurrency#multiply(int)
	 */
	@Override
	public void multiply(int factor) {
		// Works on the total in copper. Example: 1g 50s 0c is 15000 copper; times 3 gives 45000,
		// which is 4g 50s 0c.
		fromPrimitive(
				toPrimitive() * factor
		);
	}
	
	/* (non-Javadoc)
	 * @see net.elvolin.state.currency.ICurrency#multiply(double)
	 */
	@Override
	public void multiply(double factor) {
		// Rounds to the nearest copper. Example: 1s 5c is 105 copper; times 0.5 gives 52.5, which
		// rounds to 53, giving 0g 0s 53c.
		fromPrimitive(
				Math.round(
						toPrimitive() * factor
				)
		);
	}
	
	/* (non-Javadoc)
	 * @see net.elvolin.state.currency.ICurrency#getGold()
	 */
	@Override
	public int getGold() {
		return gold;
	}
	
	/* (non-Javadoc)
	 * @see net.elvolin.state.currency.ICurrency#setGold(int)
	 */
	@Override
	public void setGold(int gold) {
		this.gold=gold;
	}
	
	/* (non-Javadoc)
	 * @see net.elvolin.state.currency.ICurrency#getSilver()
	 */
	@Override
	public int getSilver() {
		return silver;
	}
	
	/* (non-Javadoc)
	 * @see net.elvolin.state.currency.ICurrency#setSilver(int)
	 */
	@Override
	public void setSilver(int silver) {
		this.silver=silver;
		normalize();
	}

	/* (non-Javadoc)
	 * @see net.elvolin.state.currency.ICurrency#getCopper()
	 */
	@Override
	public int getCopper() {
		return copper;
	}
	
	/* (non-Javadoc)
	 * @see net.elvolin.state.currency.ICurrency#setCopper(int)
	 */
	@Override
	public void setCopper(int copper) {
		this.copper=copper;
		normalize();
	}
	
	/* (non-Javadoc)
	 * @see net.elvolin.state.currency.ICurrency#toPrimitive()
	 */
	@Override
	public long toPrimitive() {
		// One gold is 10000 copper and one silver is 100 copper. The gold product is computed in
		// long, so large amounts do not overflow.
		return
				((long)getGold()*10000) +
				(getSilver()*100) +
				getCopper();
	}
	
	/* (non-Javadoc)
	 * @see net.elvolin.state.currency.ICurrency#fromPrimitive(long)
	 */
	@Override
	public void fromPrimitive(long pp) {
		// Each step removes what the higher units already took. Example: 12345 gives 1g, then 23s,
		// then 45c.
		setGold((int)(pp / 10000));
		setSilver((int)((pp-((long)getGold()*10000)) / 100));
		setCopper((int)(pp-(((long)getGold()*10000)+(getSilver()*100))));
	}

	/* (non-Javadoc)
	 * @see net.elvolin.state.currency.ICurrency#fromString(java.lang.String)
	 */
	@Override
	public boolean fromString(String s) {
		// Each unit comes from the first digits-plus-letter match anywhere in the string, as in
		// "3g 20s 5c". A unit with no match keeps its current value. Digits beyond int range make
		// parseInt throw NumberFormatException.
		Matcher m;
		
		if((m=GOLD_PATTERN.matcher(s)).find())
			setGold(Integer.parseInt(m.group(1),10));
		
		if((m=SILVER_PATTERN.matcher(s)).find())
			setSilver(Integer.parseInt(m.group(1),10));
		
		if((m=COPPER_PATTERN.matcher(s)).find())
			setCopper(Integer.parseInt(m.group(1),10));
		
		// Returns false only when the string starts with '-'. The patterns match digits only, so
		// the parsed amounts never carry that sign.
		return s.indexOf('-')!=0;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return
				getGold() + "g " +
				getSilver() + "s " +
				getCopper() + "c";
	}
	
	/* (non-Javadoc)
	 * @see net.elvolin.state.currency.ICurrency#toItems()
	 */
	@Override
	public List toItems() {
		List l=new ArrayList();
		
		// Stacks are listed copper first, then silver, then gold. State must already hold a world
		// with these item definitions.
		addStacks(l,State.instance().getWorld().getItemDefinitions().getItemDef("COIN.COPPER"),getCopper());
		addStacks(l,State.instance().getWorld().getItemDefinitions().getItemDef("COIN.SILVER"),getSilver());
		addStacks(l,State.instance().getWorld().getItemDefinitions().getItemDef("COIN.GOLD"),getGold());
		
		return l;
	}
	
	/**
	 * Splits count into stacks of at most 64 items each.
	 */
	private static void addStacks(List into,Item ia,int count) {
		// Example: 130 gives two stacks of 64 and one of 2. A zero or negative count adds nothing.
		int fullStacks=count / 64;
		int restStack=count % 64;
		
		for(int i=0;i<fullStacks;i++) {
			into.add(new ItemDefAndStackSize(ia,64));
		}
		
		if(restStack>0)
			into.add(new ItemDefAndStackSize(ia,restStack));
	}
	
	/* (non-Javadoc)
	 * @see net.elvolin.state.currency.ICurrency#fromItems(java.util.List)
	 */
	@Override
	public void fromItems(List l) {
		// Each entry counts as many coins as its stack holds, and adds to the existing amounts.
		// Entries must be ItemInstance. Other item ids are skipped.
		for(Iterator<ItemInstance> i=l.iterator();i.hasNext();) {
			ItemInstance iia=i.next();
			
			if("COIN.COPPER".equals(iia.getItemDef().getItemId())) {
				addCopper(iia.getStackSize());
			} else if("COIN.SILVER".equals(iia.getItemDef().getItemId())) {
				addSilver(iia.getStackSize());
			} else if("COIN.GOLD".equals(iia.getItemDef().getItemId())) {
				addGold(iia.getStackSize());
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see net.elvolin.io.ToBinary#toBytes()
	 */
	@Override
	public byte[] toBytes() {
		ObjectToByteArray otba=new ObjectToByteArray();
		
		try {
			// The copper total is written as a double. Any exception is discarded, and whatever
			// was written is still returned.
			otba.writeDouble(toPrimitive());
		} catch (Exception e) {} finally {
			try {
				otba.close();
			} catch (IOException e) {}
		}
		
		return otba.toBytes();
	}
}
