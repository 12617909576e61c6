// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** A held registry value. */
public interface Holder<T> {
    T m_203334_();

    /** A holder that knows the key its value is registered under. */
    class Reference<T> implements Holder<T> {
        private final T value;
        private final ResourceKey<T> key;

        public Reference(T value, ResourceKey<T> key) {
            this.value = value;
            this.key = key;
        }

        @Override
        public T m_203334_() {
            return value;
        }

        public ResourceKey<T> m_205785_() {
            return key;
        }
    }
}
