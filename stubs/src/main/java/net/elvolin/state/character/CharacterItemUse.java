// Stand-in for the engine's CharacterItemUse: a character using an item; it is not the engine's code.
package net.elvolin.state.character;

import net.elvolin.state.item.Item;

public class CharacterItemUse {
    private final Character character;
    private final Item item;

    public CharacterItemUse(Character c, Item item) {
        this.character = c;
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public Character getCharacter() {
        return character;
    }
}
