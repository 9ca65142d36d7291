/* Stand-in for Minecraft's ShaderInstance (host, not the real game): a named shader, nothing compiled. */
package net.minecraft.client.renderer;

public final class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }
}
