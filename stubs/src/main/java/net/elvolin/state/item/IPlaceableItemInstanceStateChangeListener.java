// Stand-in for the engine's IPlaceableItemInstanceStateChangeListener: a marker the puzzles implement; it is not the engine's code.
package net.elvolin.state.item;

public interface IPlaceableItemInstanceStateChangeListener {
}
