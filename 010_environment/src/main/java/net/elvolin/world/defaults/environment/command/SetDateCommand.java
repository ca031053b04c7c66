/*
 * GM console command "date" that parses a day/month/year argument, writes it into the world
 * calendar, and replies to the issuing GM with their character name and the calendar time.
 */
package net.elvolin.world.defaults.environment.command;

import net.elvolin.command.Command.Response;
import net.elvolin.command.CommandRequest;
import net.elvolin.command.core.console.ConsoleFiredCommand.ConsoleCommandParameter;
import net.elvolin.command.core.console.gm.GmOnlyConsoleFiredCommand;
import net.elvolin.state.State;
import net.elvolin.world.environment.calendar.BaseCalendar;

public class SetDateCommand extends GmOnlyConsoleFiredCommand {
	/**
	 * Reply body from the last successful set; getCommandLength reads it, so it stays null until a
	 * date has been applied.
	 */
	private Response internalResponse;
	
	public SetDateCommand() {
		super();
	}

	@Override
	public String getConsoleOpCodeAlias() {
		return "date";
	}

	@Override
	public String[] getConsoleOpCodeAliases() {
		return null;
	}

	@Override
	public ConsoleCommandParameter[] getConsoleCommandParameters() {
		return new ConsoleCommandParameter[] { 
			new ConsoleCommandParameter("{day/month/year}", "Sets the date to the specified day, month, and year.")
		};
	}

	@Override
	public String getCommandId() {
		return "CORE.COMMAND.ENVIRONMENT.SET.DATE";
	}

	@Override
	public String getName() {
		return "Set Date";
	}

	@Override
	public String getDescription() {
		return "Sets the date.";
	}
	
	@Override
	public int getCommandLength() {
		return internalResponse.length();
	}

	@Override
	public void handleAsGm(CommandRequest req, String argument) {
		// An empty argument is handed to handleAsPlayer instead of setting a date.
		if(argument.equals("")) {
			handleAsPlayer(req,argument);
			return;
		}
		
		if(State.instance().isGm(req.getOrigin().getAccount().getAccountName())) {
			try {
				String[] dateStr = argument.split("/");
				
				if(dateStr.length == 3) {
					BaseCalendar cal = State.instance().getWorld().getSubsystems().getEnvironment().getCalendar();
					
					// Signs are dropped, so "-5/3/100" sets day 5, month 3, year 100; a
					// non-numeric part throws and no reply is sent.
					int date = Math.abs(Integer.parseInt(dateStr[0]));
					int month = Math.abs(Integer.parseInt(dateStr[1]));
					int year = Math.abs(Integer.parseInt(dateStr[2]));
					
					// Day must lie from 1 up to one less than getMaximumAllowableDate, and month
					// from 1 up to getMaximumAllowableMonth inclusive; for example, with a maximum
					// month of 12, month 12 passes as 12 < 13. Out-of-range input changes nothing
					// and sends no reply.
					if(date > 0 && date < cal.getMaximumAllowableDate() && month > 0 && month < cal.getMaximumAllowableMonth() + 1) {
						cal.setDate(date);
						cal.setMonth(month);
						cal.setYear(year);
						
						this.internalResponse = initializeInternalResponse();
						
						this.internalResponse.out.writeUTF(req.getOrigin().getAccount().getActiveCharacter().getName());
						this.internalResponse.out.writeDouble(cal.getTime());
						
						Response res = initializeResponse();
						
						res.out.write(internalResponse.bytes());
						
						req.getOrigin().sendMessage(res.bytes());
					}
				}
			} catch(Exception e) {
				
			}
		}
	}

	@Override
	public boolean hasClientSide() {
		return true;
	}

}
