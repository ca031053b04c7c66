// Stand-in for the engine's ICurrency: the currency contract Currency implements; it is not the engine's code.
package net.elvolin.state.currency;

import java.util.List;

public interface ICurrency {
    void add(ICurrency currency);

    void add(int gold, int silver, int copper);

    int addGold(int amount);

    int addSilver(int amount);

    int addCopper(int amount);

    void subtract(ICurrency currency);

    void subtract(int gold, int silver, int copper);

    int subtractGold(int amount);

    int subtractSilver(int amount);

    int subtractCopper(int amount);

    void multiply(int factor);

    void multiply(double factor);

    int getGold();

    void setGold(int gold);

    int getSilver();

    void setSilver(int silver);

    int getCopper();

    void setCopper(int copper);

    long toPrimitive();

    void fromPrimitive(long pp);

    boolean fromString(String s);

    List toItems();

    void fromItems(List l);
}
