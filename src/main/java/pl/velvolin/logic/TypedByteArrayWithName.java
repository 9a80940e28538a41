package pl.velvolin.logic;

import retrofit.mime.TypedByteArray;

/**
 * A byte array upload part that carries a file name (TypedByteArray's own is null).
 */
public class TypedByteArrayWithName extends TypedByteArray {
    private final String name;

    public TypedByteArrayWithName(String mimeType, byte[] bytes, String name) {
        super(mimeType, bytes);
        this.name = name;
    }

    @Override
    public String fileName() {
        return name;
    }
}
