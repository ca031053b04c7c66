/*
 * Drives the environment's console and weather commands as players would, through an
 * EnvironmentFixture. The date and time commands are typed into the shared Interpreter from a GM
 * connection and a non-GM one. The weather command is handled with a one-byte request naming the
 * caster's spell slot. Both tests compare the raw bytes written to each connection against bytes
 * that msg() builds.
 */
package net.elvolin.world.defaults.environment.command;

import static net.elvolin.world.defaults.environment.EnvironmentFixture.spell;
import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.Path;
import java.util.*;

import net.elvolin.command.CommandRequest;
import net.elvolin.command.core.console.Interpreter;
import net.elvolin.net.Connection;
import net.elvolin.state.State;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.world.defaults.environment.EnvironmentFixture;
import net.elvolin.world.defaults.environment.weather.*;
import net.elvolin.world.environment.calendar.BaseCalendar;
import net.elvolin.world.environment.hz.HardinessZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {
    @TempDir
    Path dir;

    @Test
    void aGmTypesTheDateAndTheTimeWhileBadInputAndOtherPlayersChangeNothing() throws Exception {
        try (EnvironmentFixture f = new EnvironmentFixture(dir)) {
            Interpreter console = State.instance().getInterpreter();
            console.registerConsoleFiredCommand(new SetDateCommand());
            console.registerConsoleFiredCommand(new SetTimeOfDayCommand());
            State.instance().setGm("Mage", true);
            Connection gm = f.player("Mage", 1, 1).getAccount().getConnection();
            Connection player = f.player("Scout", 1, 1).getAccount().getConnection();
            BaseCalendar cal = f.env.getCalendar();
            // Each line is expected to be rejected, leaving the calendar at 0 and sending nothing
            // to the GM.
            for (String line : new String[] { "date 28/3/1", "date 0/3/1", "date 5/13/1", "date 5/3", "date a/3/1", "time 24:00", "time 12:60", "time 1:2:3" }) {
                console.interpret(gm, line);
            }
            // The same valid line from a non-GM must change nothing either.
            console.interpret(player, "date 5/3/12");
            assertEquals(0, cal.getTime());
            assertTrue(gm.messages.isEmpty() && player.messages.isEmpty());

            console.interpret(gm, "date 5/3/12");
            console.interpret(gm, "time 14:30");
            // Date 5 one-based is zero-based date 4, which is week 0 and day 4; month 3 becomes 2;
            // the year 12 is kept as typed.
            assertArrayEquals(new int[] { 0, 4, 2, 12, 14, 30 }, new int[] { cal.getWeek(), cal.getDay(), cal.getMonth(), cal.getYear(), cal.getHours(), cal.getMinutes() });
            DataInputStream date = new DataInputStream(new ByteArrayInputStream(gm.messages.get(0)));
            DataInputStream time = new DataInputStream(new ByteArrayInputStream(gm.messages.get(1)));
            // The date message holds the GM's name and the set time as a double; it equals the
            // final time minus the 14:30 that the time command added afterwards.
            assertEquals("Mage " + (cal.getTime() - 14 * 3600 - 30 * 60), date.readUTF() + " " + (long) date.readDouble());
            // The time message holds the name followed by the hours and minutes as ints.
            assertEquals("Mage 14:30", time.readUTF() + " " + time.readInt() + ":" + time.readInt());
        }
    }

    @Test
    void castSpellsSetTheCastersZoneWeatherAndTellThatZone() throws Exception {
        try (EnvironmentFixture f = new EnvironmentFixture(dir)) {
            ManageWeatherCommand command = new ManageWeatherCommand();
            State.instance().getGame().registerCommand(command);
            // The mage stands in zone 1 and knows Fog in slot 0 with no charge and Rain in slot 1
            // with charge 2000; the editor and the bard stand in zone 2.
            PlayerCharacter mage = f.player("Mage", 1, 1, spell("FOG", "Fog", 0), spell("RAIN", "Rain", 2000));
            PlayerCharacter editor = f.player("Editor", 6, 2);
            PlayerCharacter bard = f.player("Bard", 6, 2);
            editor.getAccount().setGameMode(1);
            // Game mode 1 with editing location (1,1) places the editor in zone 1 for weather
            // messages.
            editor.getAccount().getEditingLocation().set(1, 1);
            HardinessZone zone1 = f.env.getHardinessZone(1);
            String fog = Fog.class.getName();
            String rain = Rain.class.getName();

            // Byte 0 casts slot 0. The caster gets a mode 3 and a mode 1 message, both naming Fog
            // with its id and empty args, then a lone false.
            command.handle(new CommandRequest(mage.getAccount().getConnection(), new byte[] { 0 }));
            assertTrue(zone1.getCurrentWeather() instanceof Fog);
            assertEquals(List.of(msg(true, 3, true, "PA_Mage_1", fog, "{}"), msg(true, 1, "PA_Mage_1", fog, "{}"), msg(false)), sent(mage));
            assertEquals(sent(mage).subList(0, 2), sent(editor), "an editor is where it edits");
            assertEquals(List.of(), sent(bard), "zone 2 hears nothing");

            command.handle(new CommandRequest(mage.getAccount().getConnection(), new byte[] { 1 }));
            assertTrue(zone1.getCurrentWeather() instanceof Fog, "a spell with a charge waits for the character's stats");
            // Fog took effect without charging, so the first recorded charge is Rain's. Finishing
            // it sends mode 3 for Rain, mode 2 with only the shared weather id, then mode 1 for
            // Rain.
            f.charging.get(0).actionFullyCharged();
            assertEquals(List.of(msg(true, 3, true, "PA_Mage_1", rain, "{}"), msg(true, 2, "PA_Mage_1"), msg(true, 1, "PA_Mage_1", rain, "{}")), sent(editor).subList(2, 5));

            // totalWeatherUpdate sends mode 0: true and the weather's details to zone 1, and a
            // lone false to zone 2, which has no weather.
            f.env.totalWeatherUpdate(editor);
            f.env.totalWeatherUpdate(bard);
            assertEquals(msg(true, 0, true, "PA_Mage_1", rain, "{}"), sent(editor).get(5));
            assertEquals(List.of(msg(true, 0, false)), sent(bard));
        }
    }

    private static List<String> sent(PlayerCharacter pc) {
        List<String> sent = new ArrayList<String>();
        // Byte arrays compare by identity, so each message becomes its Arrays.toString form,
        // letting lists of messages compare by content.
        pc.getAccount().getConnection().messages.forEach(m -> sent.add(Arrays.toString(m)));
        return sent;
    }

    /** Booleans, mode bytes and UTF strings as the command writes them. */
    private static String msg(Object... parts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object p : parts) {
            if (p instanceof Boolean) out.writeBoolean((Boolean) p);
            else if (p instanceof Integer) out.write((Integer) p);
            else out.writeUTF((String) p);
        }
        return Arrays.toString(bytes.toByteArray());
    }
}
