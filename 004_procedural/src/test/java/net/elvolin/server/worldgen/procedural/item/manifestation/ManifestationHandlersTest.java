/*
 * Builds a World with one 3x2 item definition X whose states carry 6, 8 and 2 impassable flags,
 * and places one X in each state. Each of six manifestation handlers must then return exactly
 * width*height flags taken from the current state.
 */
package net.elvolin.server.worldgen.procedural.item.manifestation;

import static org.junit.jupiter.api.Assertions.*;

import net.elvolin.state.State;
import net.elvolin.state.World;
import net.elvolin.state.item.ItemDefinitions;
import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.state.item.manifestation.IManifestationHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class ManifestationHandlersTest {
    @AfterEach
    public void tearDown() {
        // Clears the world set on the shared State singleton so it does not carry into other
        // tests.
        State.instance().setWorld(null);
    }

    @Test
    public void eachHandlerGivesWidthTimesHeightFlagsOfTheCurrentState() {
        World world = new World(1);
        world.setItemDefinitions(new ItemDefinitions(new JSONArray("[{id:X,props:{dimensions:{w:3,h:2},states:{"
                + "up:{impassable:[1,1,0,1,0,0]},down:{impassable:[0,0,0,0,0,1,1,1]},short:{impassable:[1,1]}}}}]")));
        State.instance().setWorld(world);
        PlaceableItemCache pic = new PlaceableItemCache(null);
        // The three placements are looked up below as references 0, 1 and 2, in the order listed.
        pic.processPlaceables(new JSONArray("[{itemDef:X,location:{x:0,y:0},currentState:up},{itemDef:X,location:{x:1,y:0},currentState:down},"
                + "{itemDef:X,location:{x:2,y:0},currentState:short}]"));

        for (IManifestationHandler handler : new IManifestationHandler[] {new BollardManifestationHandler(), new DungeonGateManifestationHandler(),
                new DungeonLadderManifestationHandler(), new DungeonSwitchManifestationHandler(), new DungeonGlyphManifestationHandler(), new DungeonTaskManifestationHandler()}) {
            String name = handler.getClass().getSimpleName();
            assertArrayEquals(new int[] {1, 1, 0, 1, 0, 0}, handler.getImpassable(pic.getPlaceableItemReference(0L)), name);
            assertArrayEquals(new int[] {0, 0, 0, 0, 0, 1}, handler.getImpassable(pic.getPlaceableItemReference(1L)), name + " ignores flags past width*height");
            // State short has only 2 flags, fewer than the 6 needed, and reading past them throws
            // JSONException.
            assertThrows(JSONException.class, () -> handler.getImpassable(pic.getPlaceableItemReference(2L)), name);
        }
    }
}
