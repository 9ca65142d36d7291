/* Small replacement for FTB Library's Icon (library): names a texture or item icon, optionally cut to a UV region; nothing is drawn. */
package dev.ftb.mods.ftblibrary.icon;

import java.util.Arrays;

public class Icon {
    private final String id;
    private final float[] uv;

    protected Icon(String id, float[] uv) {
        this.id = id;
        this.uv = uv;
    }

    /** A blank id gives the empty icon. */
    public static Icon getIcon(String id) {
        return id == null || id.isBlank() ? Color4I.empty() : new Icon(id.trim(), null);
    }

    /** The region (u0, v0)-(u1, v1) of a texture sized textureWidth x textureHeight. */
    public Icon withUV(float u0, float v0, float u1, float v1, float textureWidth, float textureHeight) {
        return new Icon(id, new float[]{u0, v0, u1, v1, textureWidth, textureHeight});
    }

    /** The id, followed by the UV region when cut; {@link #getIcon} reads the plain id back. */
    @Override
    public String toString() {
        return uv == null ? id : id + Arrays.toString(uv);
    }
}
