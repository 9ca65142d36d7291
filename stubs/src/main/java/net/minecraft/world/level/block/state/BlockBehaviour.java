/* Stand-in for Minecraft's BlockBehaviour (host, not the real game): the Properties a block is built with. */
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties getProperties() {
        return properties;
    }

    public static class Properties {
        private boolean hasCollision = true;
        private boolean isAir;
        private boolean noLoot;

        public static Properties of() {
            return new Properties();
        }

        public Properties noCollission() {
            hasCollision = false;
            return this;
        }

        public Properties air() {
            isAir = true;
            return this;
        }

        public Properties noLootTable() {
            noLoot = true;
            return this;
        }

        public Properties strength(float time) {
            // The value is ignored, while Minecraft stores it as both destroy time and explosion
            // resistance.
            return this;
        }

        public boolean hasCollision() {
            return hasCollision;
        }

        public boolean isAir() {
            return isAir;
        }

        public boolean hasNoLoot() {
            return noLoot;
        }
    }
}
