/*
 * Turns a coin in a character's inventory into currency by queuing two further commands. A client
 * request carries a slot index, which the first handle pairs with the account's active character
 * and passes to the second handle. That one queues removal of the coin from the slot, then queues
 * a currency change worth one unit of the coin's subtype. The removal is queued first, and a
 * failure there returns before the credit is queued.
 */
package net.elvolin.currency.gsc.command;

import net.elvolin.command.Command;
import net.elvolin.command.Command.Response;
import net.elvolin.command.CommandProperties;
import net.elvolin.command.CommandRequest;
import net.elvolin.command.core.IServerInvokedCommand;
import net.elvolin.command.ex.CommandNotSupportedException;
import net.elvolin.command.ex.IsNotServerInvokedCommand;
import net.elvolin.currency.gsc.Currency;
import net.elvolin.state.State;
import net.elvolin.state.character.Character;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.state.item.ItemDefinitions.ItemDefAndStackSize;
import net.elvolin.state.item.ItemInstance;

import org.json.JSONException;

public class RedeemCoinCommand
	extends Command
	implements IServerInvokedCommand {
	protected Response iRes;
	
	@Override
	public String getCommandId() {
		return "CORE.COMMAND.REDEEM.COIN";
	}

	@Override
	public String getName() {
		return "Redeems a Coin for its face value.";
	}

	@Override
	public String getDescription() {
		return "Redeems a Coin for its face value.";
	}
	
	@Override
	public boolean hasClientSide() {
		return true;
	}

	@Override
	public int getCommandLength() {
		return iRes.length();
	}

	@Override
	public void handle(CommandRequest request) {
		try {
			CommandProperties properties=new CommandProperties();
			
			// Reads the slot index from the request data; any exception here or in the nested
			// handle is dropped silently.
			int slotIndex=request.getData().read();
			
			properties.setCharacter("character",request.getOrigin().getAccount().getActiveCharacter());
			properties.setInt("slotIndex",slotIndex);
			
			handle(properties);
		} catch(Exception e) {
			return;
		}
	}
	
	@Override
	public void handle(CommandProperties request) {
		Character character=request.getCharacter("character");
		int slotIndex=request.getInt("slotIndex");
		// Slot type 2 is also sent with the removal request, so the same slot is read and cleared.
		ItemInstance ii=character.getInventoryItem(slotIndex,2);
		
		try {
			CommandProperties properties=new CommandProperties();
			
			if(character instanceof PlayerCharacter) {
				properties.setAccount("account",((PlayerCharacter)character).getAccount());
			}
			
			properties.setCharacter("character",character);
			// The number removed comes from the coin's tool definition value "consumes", while the
			// credit below stays at one unit.
			properties.setInt("count",ii.getItemDef().getToolDef().getInt("consumes"));
			properties.setInt("slotIndex",slotIndex);
			properties.setInt("slotType",2);
			
			State.instance().getGame().addIncomingRequest("CORE.COMMAND.REMOVE.INVENTORY.ITEM",properties);
		} catch (CommandNotSupportedException e) {
			return;
		} catch (IsNotServerInvokedCommand e) {
			return;
		} catch (JSONException e) {
			return;
		}
		
		try {
			CommandProperties properties=new CommandProperties();
			
			Currency currency=new Currency();
			
			// An unmatched subtype leaves the currency at 0g 0s 0c, yet the change is still
			// queued.
			if("COPPER".equals(ii.getItemDef().getItemSubType())) {
				currency.setCopper(1);
			} else if("SILVER".equals(ii.getItemDef().getItemSubType())) {
				currency.setSilver(1);
			} else if("GOLD".equals(ii.getItemDef().getItemSubType())) {
				currency.setGold(1);
			}
			
			properties.setCharacter("character",character);
			properties.setCurrency("currency",currency);
			properties.set("reason",new ItemDefAndStackSize(ii.getItemDef()));
			
			State.instance().getGame().addIncomingRequest("CORE.COMMAND.ALTER.CURRENCY",properties);
		} catch (CommandNotSupportedException e) {
		} catch (IsNotServerInvokedCommand e) {
		}
	}
}
