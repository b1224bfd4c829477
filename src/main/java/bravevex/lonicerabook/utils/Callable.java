package bravevex.lonicerabook.utils;

/**
 * A callback that takes one value and returns nothing.
 */
public interface Callable<T> {
    void call(T data);
}
