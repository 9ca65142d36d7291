/* Stand-in for Minecraft's CommandBuildContext (host, not the real game): registry context handed to command registration; nothing reads it. */
package net.minecraft.commands;

public interface CommandBuildContext {
    CommandBuildContext EMPTY = new CommandBuildContext() {
    };
}
