/* Small replacement for Architectury's Env (library): the side the code runs on. */
package dev.architectury.utils;

public enum Env {
    CLIENT,
    SERVER
}
