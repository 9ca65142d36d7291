/* Stand-in for Tensura's RaceConfig (host, not the real mod): the shape of a race's config entry. */
package io.github.manasmods.tensura.config.race;

public interface RaceConfig {
    /** Base stats of a race; DefaultRace turns them into attribute modifiers and the starting EP roll. */
    interface Default {
        /** Max health (vanilla player: 20). */
        double getHealth();

        /** Attack damage (vanilla player: 1). */
        double getAttackDamage();

        /** Attack speed (vanilla player: 4). */
        double getAttackSpeed();

        /** Movement speed (vanilla player: 0.1). */
        double getMovementSpeed();

        double getArmor();

        double getKnockbackResistance();

        /** Range the starting max magicule is rolled in. */
        double getMinMagicule();

        double getMaxMagicule();

        /** Range the starting max aura is rolled in. */
        double getMinAura();

        double getMaxAura();
    }
}
