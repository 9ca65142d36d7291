/* Part of the Tensura stand-in menus (host, not the real mod): an input/output container that recomputes its
   output whenever it changes. */
package io.github.manasmods.tensura.menu;

import net.minecraft.world.SimpleContainer;

final class OutputContainer extends SimpleContainer {
    private final Runnable update;
    private boolean updating;

    OutputContainer(int size, Runnable update) {
        super(size);
        this.update = update;
    }

    @Override
    public void setChanged() {
        if (updating) return;
        updating = true;
        try {
            update.run();
        } finally {
            updating = false;
        }
    }
}
