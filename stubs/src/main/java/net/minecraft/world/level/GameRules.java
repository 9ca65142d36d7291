/*
 * Stand-in for Minecraft's GameRules (host, not the real game): rule keys registered statically with a type,
 * per-server values created from the types, change callbacks, the /gamerule argument of each type, and
 * saving as strings in a CompoundTag (kept in <world>/level.dat).
 */
package net.minecraft.world.level;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class GameRules {
    private static final Map<Key<?>, Type<?>> GAME_RULE_TYPES = new LinkedHashMap<>();
    /**
     * Only these two rules exist in this stub; Minecraft registers many more, so any other key
     * must be registered before it is read.
     */
    public static final Key<BooleanValue> RULE_SENDCOMMANDFEEDBACK = register("sendCommandFeedback", Category.CHAT, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = register("keepInventory", Category.PLAYER, BooleanValue.create(false));

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public static synchronized <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        for (Key<?> existing : GAME_RULE_TYPES.keySet()) {
            if (existing.getId().equals(name)) {
                throw new IllegalStateException("Duplicate game rule registration for " + name);
            }
        }
        GAME_RULE_TYPES.put(key, type);
        return key;
    }

    /** Calls the visitor for every registered rule, in registration order. */
    public static synchronized void visitGameRuleTypes(GameRuleTypeVisitor visitor) {
        GAME_RULE_TYPES.forEach((key, type) -> visit(visitor, key, type));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Value<T>> void visit(GameRuleTypeVisitor visitor, Key<?> key, Type<?> type) {
        visitor.visit((Key<T>) key, (Type<T>) type);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends Value<T>> T getRule(Key<T> key) {
        // Values are made on first request here, while Minecraft builds one for every registered
        // rule when GameRules is constructed; a key that was never registered throws here, where
        // Minecraft's lookup returns null.
        return (T) rules.computeIfAbsent(key, k -> {
            Type<?> type = GAME_RULE_TYPES.get(k);
            if (type == null) {
                throw new IllegalArgumentException("Unknown game rule " + k);
            }
            return type.createRule();
        });
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public int getInt(Key<IntegerValue> key) {
        return getRule(key).get();
    }

    public CompoundTag createTag() {
        CompoundTag tag = new CompoundTag();
        visitGameRuleTypes(new GameRuleTypeVisitor() {
            public <T extends Value<T>> void visit(Key<T> key, Type<T> type) {
                tag.putString(key.getId(), getRule(key).serialize());
            }
        });
        return tag;
    }

    public void loadFromTag(CompoundTag tag) {
        visitGameRuleTypes(new GameRuleTypeVisitor() {
            public <T extends Value<T>> void visit(Key<T> key, Type<T> type) {
                if (tag.contains(key.getId())) {
                    getRule(key).deserialize(tag.getString(key.getId()));
                }
            }
        });
    }

    public interface GameRuleTypeVisitor {
        <T extends Value<T>> void visit(Key<T> key, Type<T> type);
    }

    public enum Category {
        PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;

        Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static class Type<T extends Value<T>> {
        private final Supplier<ArgumentType<?>> argument;
        private final Function<Type<T>, T> constructor;
        final BiConsumer<MinecraftServer, T> callback;

        Type(Supplier<ArgumentType<?>> argument, Function<Type<T>, T> constructor, BiConsumer<MinecraftServer, T> callback) {
            this.argument = argument;
            this.constructor = constructor;
            this.callback = callback;
        }

        public ArgumentType<?> createArgumentType() {
            return argument.get();
        }

        public T createRule() {
            return constructor.apply(this);
        }
    }

    public abstract static class Value<T extends Value<T>> {
        protected final Type<T> type;

        protected Value(Type<T> type) {
            this.type = type;
        }

        protected abstract void updateFromArgument(CommandContext<CommandSourceStack> context, String name);

        public void setFromArgument(CommandContext<CommandSourceStack> context, String name) {
            updateFromArgument(context, name);
            onChanged(context.getSource().getServer());
        }

        @SuppressWarnings("unchecked")
        protected void onChanged(MinecraftServer server) {
            if (server != null) {
                type.callback.accept(server, (T) this);
            }
        }

        protected abstract void deserialize(String value);

        public abstract String serialize();

        public abstract int getCommandResult();

        @Override
        public String toString() {
            return serialize();
        }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(Type<BooleanValue> type, boolean value) {
            super(type);
            this.value = value;
        }

        public static Type<BooleanValue> create(boolean defaultValue) {
            return create(defaultValue, (server, value) -> { });
        }

        public static Type<BooleanValue> create(boolean defaultValue, BiConsumer<MinecraftServer, BooleanValue> callback) {
            return new Type<>(BoolArgumentType::bool, type -> new BooleanValue(type, defaultValue), callback);
        }

        protected void updateFromArgument(CommandContext<CommandSourceStack> context, String name) {
            value = context.getArgument(name, Boolean.class);
        }

        public boolean get() {
            return value;
        }

        protected void deserialize(String value) {
            this.value = Boolean.parseBoolean(value);
        }

        public String serialize() {
            return Boolean.toString(value);
        }

        public int getCommandResult() {
            return value ? 1 : 0;
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(Type<IntegerValue> type, int value) {
            super(type);
            this.value = value;
        }

        public static Type<IntegerValue> create(int defaultValue) {
            return create(defaultValue, (server, value) -> { });
        }

        public static Type<IntegerValue> create(int defaultValue, BiConsumer<MinecraftServer, IntegerValue> callback) {
            return new Type<>(IntegerArgumentType::integer, type -> new IntegerValue(type, defaultValue), callback);
        }

        protected void updateFromArgument(CommandContext<CommandSourceStack> context, String name) {
            value = context.getArgument(name, Integer.class);
        }

        public int get() {
            return value;
        }

        public void set(int value, MinecraftServer server) {
            this.value = value;
            onChanged(server);
        }

        protected void deserialize(String value) {
            try {
                // Minecraft sets 0 when the saved text does not parse; here the value held before
                // the call stays.
                this.value = Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
                // a bad saved value keeps the default
            }
        }

        public String serialize() {
            return Integer.toString(value);
        }

        public int getCommandResult() {
            return value;
        }
    }
}
