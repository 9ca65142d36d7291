/* Small replacement for Brigadier's Message (library): text carried by command errors. */
package com.mojang.brigadier;

public interface Message {
    String getString();
}
