// Stand-in for the engine's INameProvider: a marker for name providers; it is not the engine's code.
package net.elvolin.state.name;

public interface INameProvider {
}
