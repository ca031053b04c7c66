// Stand-in for the engine's IInformationProviderArcHandler: the information conduit contract; it is not the engine's code.
package net.elvolin.state.item.arc.handler.information;

public interface IInformationProviderArcHandler {
    Object informationRequest(int targetConduit, int... providerConduits);

    boolean conformsToInformationContract(int targetConduit, int... providerConduits);

    void updateInformationValue(Object value);

    Object getInformationValue();
}
