/*
 * GM console command "time" that parses an hours:minutes argument, sets the world calendar's
 * clock, and replies to the issuing GM with their character name and the new hours and minutes.
 */
package net.elvolin.world.defaults.environment.command;

import net.elvolin.command.Command.Response;
import net.elvolin.command.CommandRequest;
import net.elvolin.command.core.console.ConsoleFiredCommand.ConsoleCommandParameter;
import net.elvolin.command.core.console.gm.GmOnlyConsoleFiredCommand;
import net.elvolin.state.State;
import net.elvolin.world.environment.calendar.BaseCalendar;

public class SetTimeOfDayCommand extends GmOnlyConsoleFiredCommand {
	/**
	 * Reply body from the last successful set; getCommandLength reads it and fails while it is
	 * still null.
	 */
	private Response internalResponse;
	
	public SetTimeOfDayCommand() {
		super();
	}

	@Override
	public String getConsoleOpCodeAlias() {
		return "time";
	}

	@Override
	public String[] getConsoleOpCodeAliases() {
		return null;
	}

	@Override
	public ConsoleCommandParameter[] getConsoleCommandParameters() {
		return new ConsoleCommandParameter[] { 
			new ConsoleCommandParameter("{hours:minutes:seconds}", "Sets the time to the specified hours, minutes, and seconds.")
		};
	}

	@Override
	public String getCommandId() {
		return "CORE.COMMAND.ENVIRONMENT.SET.TOD";
	}

	@Override
	public String getName() {
		return "Set Time of Day";
	}

	@Override
	public String getDescription() {
		return "Sets the time of day.";
	}
	
	@Override
	public int getCommandLength() {
		return internalResponse.length();
	}

	@Override
	public void handleAsGm(CommandRequest req, String argument) {
		// An empty argument is handed to handleAsPlayer instead of setting the time.
		if(argument.equals("")) {
			handleAsPlayer(req,argument);
			return;
		}
		
		if(State.instance().isGm(req.getOrigin().getAccount().getAccountName())) {
			try {
				String[] timeStr = argument.split(":");
				
				// Only exactly two colon-separated parts are accepted: "14:30" gives hours 14 and
				// minutes 30, while "14:30:00" splits into three parts and is ignored with no
				// reply.
				if(timeStr.length == 2) {
					BaseCalendar cal = State.instance().getWorld().getSubsystems().getEnvironment().getCalendar();
					
					// Signs are dropped, so "-3:15" becomes 3:15; a non-numeric part throws and
					// ends handling with no reply.
					int hours = Math.abs(Integer.parseInt(timeStr[0]));
					int minutes = Math.abs(Integer.parseInt(timeStr[1]));
					
					// Hours must be below getMaximumAllowableHour and minutes below
					// getMaximumAllowableMinute; values at or over those limits leave the clock
					// unchanged.
					if(hours >= 0 && hours < cal.getMaximumAllowableHour() && minutes >= 0 && minutes < cal.getMaximumAllowableMinute()) {
						cal.setHours(hours);
						cal.setMinutes(minutes);
						
						this.internalResponse = initializeInternalResponse();
						
						this.internalResponse.out.writeUTF(req.getOrigin().getAccount().getActiveCharacter().getName());
						// Hours and minutes are read back from the calendar after setting rather
						// than copied from the parsed input.
						this.internalResponse.out.writeInt(cal.getHours());
						this.internalResponse.out.writeInt(cal.getMinutes());
						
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
