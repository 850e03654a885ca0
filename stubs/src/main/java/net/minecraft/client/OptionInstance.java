// Stand-in for Minecraft's OptionInstance, written from this project's callers (stub host).
// One option value of the client settings.
package net.minecraft.client;

public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T initialValue) {
        this.value = initialValue;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        // Any value is kept; the game's set replaces an invalid one with the initial value.
        this.value = value;
    }
}
