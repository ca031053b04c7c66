// Stand-in for the engine's StringInformationProviderArcHandler: it holds one string value and answers every request with it; it is not the engine's code.
package net.elvolin.state.item.arc.handler.information;

import net.elvolin.state.item.arc.handler.BaseArcHandler;

public class StringInformationProviderArcHandler extends BaseArcHandler implements IInformationProviderArcHandler {
    private String value;

    public StringInformationProviderArcHandler() {
    }

    public Object informationRequest(int targetConduit, int... providerConduits) {
        return value;
    }

    public boolean conformsToInformationContract(int targetConduit, int... providerConduits) {
        return true;
    }

    public void updateInformationValue(Object value) {
        this.value = value == null ? null : value.toString();
    }

    public Object getInformationValue() {
        return value;
    }
}
