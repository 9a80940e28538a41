/*
 * A mutable pair whose bounds require both parts to be Serializable, so the pair can itself be
 * serialized.
 */
package pl.velvolin.logic;

import java.io.Serializable;

public class SerializablePair<T extends Serializable, U extends Serializable> implements Serializable {
    public T first;
    public U second;

    public SerializablePair(T first, U second) {
        this.first = first;
        this.second = second;
    }
}
