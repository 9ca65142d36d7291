/* Stand-in for Minecraft's Resource (host, not the real game): one file of a pack, opened on demand. */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    private final String sourcePackId;
    private final IoSupplier opener;

    public Resource(String sourcePackId, IoSupplier opener) {
        this.sourcePackId = sourcePackId;
        this.opener = opener;
    }

    public InputStream open() throws IOException {
        return opener.get();
    }

    public String sourcePackId() {
        return sourcePackId;
    }

    public interface IoSupplier {
        InputStream get() throws IOException;
    }
}
