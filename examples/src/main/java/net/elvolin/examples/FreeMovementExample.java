/*
 * Places one character at tile (2,2) of an 8x8 terrain and gives it stats through a dynamic proxy
 * that answers only the movement speed. It loads a directional movement class by name and replays
 * the remaining arguments in order as key presses, key releases, impassable tiles or timed ticks.
 * After each tick it prints the character's tile, sub-tile offset and the movement's orientation,
 * plus each request queued during that tick.
 */
package net.elvolin.examples;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.json.JSONObject;

import net.elvolin.command.CommandProperties;
import net.elvolin.math.Point;
import net.elvolin.math.SubTileLocation;
import net.elvolin.state.State;
import net.elvolin.state.World;
import net.elvolin.state.character.Character;
import net.elvolin.state.character.movement.IDirectionalMovement;
import net.elvolin.state.character.stats.ICharacterStats;
import net.elvolin.world.instance.Instance;
import net.elvolin.world.terrain.Terrain;

/**
 * Host for the direction-key movements: a character at tile (2,2) of an 8x8 terrain in instance
 * 1. Args: movement class name, movement speed, then steps in order: "+d" presses and "-d"
 * releases direction d (1 N, 2 E, 3 S, 4 W), "x,y" makes that tile impassable, a number ticks
 * the movement by that many milliseconds.
 */
public class FreeMovementExample {
    public static void main(String[] args) throws Exception {
        Instance instance = new Instance(1, new Terrain(1, new short[64], new byte[64], new byte[64], null, null, 0), new JSONObject(), null);
        World world = new World(0);
        world.addInstance(instance);
        State.instance().setWorld(world);

        Character character = new Character(new JSONObject("{name:walker,instanceId:1,x:2,y:2,orientation:2}"));
        double speed = Double.parseDouble(args[1]);
        // The proxy returns the speed only for getMovementSpeed and null for every other method,
        // so any other stats call with a primitive return type would fail on unboxing.
        character.setCharacterStats((ICharacterStats) Proxy.newProxyInstance(ICharacterStats.class.getClassLoader(),
                new Class[] {ICharacterStats.class}, (p, m, a) -> m.getName().equals("getMovementSpeed") ? speed : null));

        // args[0] must name a class with a public no-argument constructor that implements
        // IDirectionalMovement.
        IDirectionalMovement movement = (IDirectionalMovement) Class.forName(args[0]).getConstructor().newInstance();
        movement.setCharacter(character);

        // Steps start at index 2 because indices 0 and 1 hold the class name and the speed.
        for (int i = 2; i < args.length; i++) {
            String s = args[i];

            if (s.startsWith("+")) {
                movement.directionalMovementInitiated(Integer.parseInt(s.substring(1)));
            } else if (s.startsWith("-")) {
                movement.directionalMovementCanceled(Integer.parseInt(s.substring(1)));
            } else if (s.contains(",")) {
                String[] xy = s.split(",");
                instance.setTileImpassable(new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])), true);
            } else {
                // The queue size before the tick lets subList below print only the requests this
                // tick added.
                int queued = State.instance().getGame().requests.size();
                movement.handleDirectionalMovement(Long.parseLong(s));
                System.out.println("tick " + s + "ms: " + where(character.getLocation(), character.getSubTileLocation()) + " orientation " + movement.findOrientation());

                for (Map.Entry<String, CommandProperties> r : State.instance().getGame().requests.subList(queued, State.instance().getGame().requests.size())) {
                    CommandProperties cp = r.getValue();
                    System.out.println("  queued " + r.getKey() + " " + where((Point) cp.get("location"), (SubTileLocation) cp.get("subTileLocation"))
                            + " tileTransitionOccurred " + cp.get("tileTransitionOccurred"));
                }
                // continue skips the echo below, so ticks are shown only through their own output
                // line.
                continue;
            }

            System.out.println(s);
        }
    }

    private static String where(Point p, SubTileLocation s) {
        return String.format("tile (%d,%d) offset (%.2f,%.2f)", p.getX(), p.getY(), s.getX(), s.getY());
    }
}
