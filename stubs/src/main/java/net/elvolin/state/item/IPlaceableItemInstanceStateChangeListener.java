// Stand-in for the engine's IPlaceableItemInstanceStateChangeListener: told when a placeable it listens to changes state; it is not the engine's code.
package net.elvolin.state.item;

public interface IPlaceableItemInstanceStateChangeListener {
    void stateChanged(PlaceableItemInstance placeable);
}
