/*
 * Holds the mod's loading-screen texture locations, each built by tex in the stextras namespace
 * under textures/loadingscreen/.
 */
package org.dorlanor.stextras.client.loadingScreen;

import net.minecraft.resources.ResourceLocation;

public final class loadingScreen {

    private loadingScreen() {}

    /**
     * Both strings are compile-time constants, so they are already set when the texture fields
     * below call tex during class initialisation.
     */
    public static final String MOD_ID = "stextras";
    public static final String BASE_PATH = "textures/loadingscreen/";

    public static final ResourceLocation MOJANGSTUDIOS =
            tex("mojangstudios.png");

    public static final ResourceLocation MOJANK =
            tex("mojank.png");

    public static final ResourceLocation PROGRESSBAR =
            tex("progressbar.png");

    public static final ResourceLocation EMPTY =
            tex("empty.png");

    public static final ResourceLocation LOGO_LIGHT =
            tex("logo_light.png");

    public static final ResourceLocation IMAGE =
            tex("image.png");

    public static final ResourceLocation IMAGE_ANIMATED =
            tex("image.gif");

    public static final ResourceLocation PROGRESSBAR_BACKGROUND =
            tex("progressbar_background.png");

    /**
     * For "image.png" this gives stextras:textures/loadingscreen/image.png; fileName is appended
     * unchanged.
     */
    public static  ResourceLocation tex(String fileName) {
        return ResourceLocation.fromNamespaceAndPath(
                MOD_ID,
                BASE_PATH + fileName
        );
    }
}
