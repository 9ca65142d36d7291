/* Stand-in for Tensura's TensuraToolTiers (host, not the real mod): tool materials with durability and damage. */
package io.github.manasmods.tensura.item;

public enum TensuraToolTiers {
    PURE_MAGISTEEL(4062, 11.0F, 6.0F);

    private final int uses;
    private final float speed;
    private final float attackDamageBonus;

    TensuraToolTiers(int uses, float speed, float attackDamageBonus) {
        this.uses = uses;
        this.speed = speed;
        this.attackDamageBonus = attackDamageBonus;
    }

    public int getUses() {
        return uses;
    }
}
