/* Stand-in for Tensura's IExistence (host, not the real mod): an entity's existence points (magicule + aura), owner and titles. */
package io.github.manasmods.tensura.storage.ep;

import java.util.UUID;

import io.github.manasmods.tensura.storage.Alignment;
import org.jetbrains.annotations.Nullable;

public interface IExistence {
    double getMagicule();

    void setMagicule(double magicule);

    double getAura();

    void setAura(double aura);

    /** Current existence points: magicule plus aura. */
    default double getEP() {
        return getMagicule() + getAura();
    }

    int getSoulPoints();

    @Nullable
    UUID getPermanentOwner();

    void setPermanentOwner(@Nullable UUID owner);

    boolean isBlessed();

    void setBlessed(boolean blessed);

    boolean isTrueDemonLord();

    boolean isTrueHero();

    Alignment getAlignment();

    void setAlignment(Alignment alignment);

    /** Max magicule rolled for the race (base value of TensuraAttributes.MAX_MAGICULE). */
    double getBaseMagicule();

    void setBaseMagicule(double value);

    /** Max aura rolled for the race (base value of TensuraAttributes.MAX_AURA). */
    double getBaseAura();

    void setBaseAura(double value);

    void markDirty();
}
