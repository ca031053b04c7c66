// Stand-in for the engine's ICharacterStats: a character's stats; it is not the engine's code.
package net.elvolin.state.character.stats;

import net.elvolin.state.character.Character;
import net.elvolin.state.item.Item;
import net.elvolin.state.item.action.BaseChargedAction;

public interface ICharacterStats {
    Character getCharacter();

    double getMovementSpeed();

    int getCurrentHealth();

    int getMaximumHealth();

    int getMaximumStamina();

    int getHealingAmount(int base, int code, Object info);

    int getRestorativeAmount(int base, int code, Object info);

    void modifyHealth(int amount, int mode, Object info);

    void modifyStamina(int amount, int mode, Object info);

    boolean satisfiesStaminaRequirement(Item item, int type, boolean useStamina);

    boolean attacked(Character other, Item weapon);

    long getWeaponCharge(Item item);

    long getToolCharge(Item item);

    long getWeaponRecharge(Item item);

    long getToolRecharge(Item item);

    boolean isItemChargeInProgress();

    BaseChargedAction getItemChargeInProgress();

    boolean itemChargeInterrupted();

    void itemChargeInitiated(BaseChargedAction action);

    boolean itemUsedAsWeapon(Item weapon);

    boolean itemUsedAsTool(Item tool);

    boolean invokeRecharge(Item item, long recharge);

    boolean isRecharging(Item item);

    boolean hasEncounteredFaction(long factionId);

    int alterFactionStanding(long factionId, int alteration);

    int getFactionStanding(long factionId);

    int getFactionLevel(long factionId);

    double getBuyModifierForFactionLevel(int level);

    int getStartingFactionStandingForFactionLevel(int level);
}
