// Stand-in for the engine's NPC cache of an instance: it keeps the NPCs it was asked to create; it is not the engine's code.
package net.elvolin.world.instance;

import java.util.ArrayList;
import java.util.List;

import net.elvolin.state.character.NonPlayerCharacter;

import org.json.JSONObject;

public class NpcCache {
    /** The NPCs created, in order; each is named by the NPC id it was made from. */
    public final List<NonPlayerCharacter> npcs = new ArrayList<NonPlayerCharacter>();

    public NonPlayerCharacter newNpc(String npcId) {
        NonPlayerCharacter npc = new NonPlayerCharacter(new JSONObject().put("npcId", npcId).put("name", npcId));
        npcs.add(npc);
        return npc;
    }
}
