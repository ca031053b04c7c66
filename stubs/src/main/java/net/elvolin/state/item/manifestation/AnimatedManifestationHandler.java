// Stand-in for the engine's AnimatedManifestationHandler: it reads the current state's "impassable" flags as DefaultManifestationHandler does; it is not the engine's code.
package net.elvolin.state.item.manifestation;

public class AnimatedManifestationHandler extends DefaultManifestationHandler {
    public AnimatedManifestationHandler() {
    }
}
