/* Small replacement for Architectury's EnvExecutor (library): runs code only in the given environment. */
package dev.architectury.utils;

import java.util.function.Supplier;

import dev.architectury.platform.Platform;

public final class EnvExecutor {
    public static void runInEnv(Env env, Supplier<Runnable> task) {
        if (Platform.getEnvironment() == env) {
            task.get().run();
        }
    }
}
