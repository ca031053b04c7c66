// Stand-in for the engine's StringInformationProviderArcHandler: a plain arc handler base; it is not the engine's code.
package net.elvolin.state.item.arc.handler.information;

import net.elvolin.state.item.arc.handler.BaseArcHandler;

public class StringInformationProviderArcHandler extends BaseArcHandler {
    public StringInformationProviderArcHandler() {
    }
}
