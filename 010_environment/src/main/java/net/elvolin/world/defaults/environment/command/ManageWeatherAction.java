/*
 * Charged spell action that, once fully charged, checks that the caster can still use a
 * weather-altering spell. It then queues two server requests in order: one reporting the tool
 * action as performed, and one asking the weather command (mode 3) to change the weather of the
 * caster's zone.
 */
package net.elvolin.world.defaults.environment.command;

import net.elvolin.command.CommandProperties;
import net.elvolin.command.ex.CommandNotSupportedException;
import net.elvolin.command.ex.IsNotServerInvokedCommand;
import net.elvolin.state.State;
import net.elvolin.state.character.Character;
import net.elvolin.state.item.Item;
import net.elvolin.state.item.action.BaseChargedAction;

final class ManageWeatherAction extends BaseChargedAction {
	/**
	 * Must hold the caster under "actor"; it is read only when the charge completes.
	 */
	private CommandProperties commandProperties;
	
	public ManageWeatherAction(CommandProperties commandProperties, Item i) {
		super(i,"TOOL");
		
		this.commandProperties = commandProperties;
	}

	@Override
	public final void actionInterrupted() {
		
	}

	@Override
	public final void actionFullyCharged() {
		Character actor = commandProperties.getCharacter("actor");
		
		// Only items of type SPELL with spell type ALTER.WEATHER go on; any other item, or no
		// item, ends the charge without effect.
		if(getItem() != null && "SPELL".equals(getItem().getItemType()) && "ALTER.WEATHER".equals(getItem().getItemSpellType())) {
			if(actor.getCharacterStats().isRecharging(getItem())) {
				return;
			}
			
			if(actor.getCharacterStats().itemUsedAsTool(getItem())) {
				if(!actor.getCharacterStats().satisfiesStaminaRequirement(getItem(), 0, true)) {
					return;
				}
				
				try {
					CommandProperties props = new CommandProperties();
					props.setCharacter("character", actor);
					props.setItem("item", getItem());
					props.setString("actionType", "TOOL");
					props.setBoolean("triggerRecharge", getItem().getToolRecharge() > 0);
					
					State.instance().getGame().addIncomingRequest("CORE.COMMAND.ACTION.PERFORMED", props);
				} catch(CommandNotSupportedException e) {
					
				} catch(IsNotServerInvokedCommand e) {
					
				}
				
				try {
					CommandProperties props = new CommandProperties();
					props.setInt("mode", 3);
					props.setCharacter("character", actor);
					props.setItem("spell", getItem());
					
					State.instance().getGame().addIncomingRequest("CORE.COMMAND.ENVIRONMENT.MANAGE.WEATHER", props);
				} catch(CommandNotSupportedException e) {
					
				} catch(IsNotServerInvokedCommand e) {
					
				}
			}
		}
	}
	
}
