/* Stand-in for Minecraft's EntityType (host, not the real game): factory, category and size of an entity kind; vanilla kinds the mod names are registered. */
package net.minecraft.world.entity;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /**
     * Zombies and piglin brutes are plain LivingEntity and pigs and wolves plain AgeableMob, with
     * no default attributes per type, so every mob starts from the attributes' own defaults rather
     * than, say, a cow's 10 or a piglin brute's 50 max health as in Minecraft.
     */
    public static final EntityType<AgeableMob> PIG = register("pig", Builder.of(AgeableMob::new, MobCategory.CREATURE).sized(0.9F, 0.9F));
    public static final EntityType<AgeableMob> WOLF = register("wolf", Builder.of(AgeableMob::new, MobCategory.CREATURE).sized(0.6F, 0.85F));
    public static final EntityType<AgeableMob> COW = register("cow", Builder.<AgeableMob>of(net.minecraft.world.entity.animal.Animal::new, MobCategory.CREATURE).sized(0.9F, 1.4F));
    public static final EntityType<LivingEntity> ZOMBIE = register("zombie", Builder.of(LivingEntity::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<LivingEntity> PIGLIN_BRUTE = register("piglin_brute", Builder.of(LivingEntity::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    public static void bootstrap() {
    }

    private static <T extends Entity> EntityType<T> register(String path, Builder<T> builder) {
        EntityType<T> type = builder.build(path);
        ((MappedRegistry<EntityType<?>>) BuiltInRegistries.ENTITY_TYPE).register(ResourceLocation.withDefaultNamespace(path), type);
        return type;
    }

    /** A new entity of this type in the level (not yet added to it), or null if this type cannot be made this way. */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getDescriptionId() {
        return BuiltInRegistries.ENTITY_TYPE.getKey(this).toLanguageKey("entity");
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return getDescriptionId();
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>(null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public EntityType<T> build(String id) {
            return new EntityType<>(factory, category, width, height);
        }
    }
}
