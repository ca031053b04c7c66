// Stand-in for the engine's BaseArcHandler: it holds the placeable it was initialised with; it is not the engine's code.
package net.elvolin.state.item.arc.handler;

import net.elvolin.state.item.PlaceableItemInstance;

public class BaseArcHandler {
    protected PlaceableItemInstance pii;

    public BaseArcHandler() {
    }

    public void init(PlaceableItemInstance pii) {
        this.pii = pii;
    }
}
