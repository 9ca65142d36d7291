/*
 * Small replacement for Architectury's MenuRegistry (library): extended menu types, and opening a
 * menu on the server with extra data that reaches the client menu and its screen.
 */
package dev.architectury.registry.menu;

import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Opens the menu without a packet, unlike Architectury. The server menu is set directly. The
 * client menu and its screen are built in the same JVM, and only when the local player is the
 * target. One static counter serves every player, where vanilla keeps a container counter for each
 * ServerPlayer.
 */
public final class MenuRegistry {
    private static int containerCounter;

    public static <T extends AbstractContainerMenu> MenuType<T> ofExtended(ExtendedMenuTypeFactory<T> factory) {
        return new ExtendedMenuType<>(factory);
    }

    /**
     * Opens the provider's menu for the player; the written extra data is decoded by the client's
     * copy of the menu, which the bound screen then shows.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void openExtendedMenu(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        if (player.containerMenu != player.inventoryMenu) {
            player.closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, player.getInventory(), player);
        if (menu == null) {
            return;
        }
        player.containerMenu = menu;
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        extraData.accept(buf);

        LocalPlayer local = Minecraft.getInstance().player;
        if (local == null || !local.getUUID().equals(player.getUUID())) {
            return;
        }
        MenuType<?> type = menu.getType();
        Inventory inventory = local.getInventory();
        AbstractContainerMenu clientMenu = type instanceof ExtendedMenuType<?> extended
                ? extended.factory.create(menu.containerId, inventory, new FriendlyByteBuf(buf.copy()))
                : type.create(menu.containerId, inventory);
        local.containerMenu = clientMenu;
        RegisterMenuScreensEvent.ScreenConstructor screens = RegisterMenuScreensEvent.SCREENS.get(type);
        if (screens != null) {
            Minecraft.getInstance().setScreen((Screen) screens.create(clientMenu, inventory, provider.getDisplayName()));
        }
    }

    @FunctionalInterface
    public interface ExtendedMenuTypeFactory<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory, FriendlyByteBuf buf);
    }

    private static final class ExtendedMenuType<T extends AbstractContainerMenu> extends MenuType<T> {
        private final ExtendedMenuTypeFactory<T> factory;

        ExtendedMenuType(ExtendedMenuTypeFactory<T> factory) {
            super((id, inventory) -> factory.create(id, inventory, new FriendlyByteBuf(Unpooled.buffer())));
            this.factory = factory;
        }
    }
}
