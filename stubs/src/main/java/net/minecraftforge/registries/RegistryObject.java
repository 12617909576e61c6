// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

/** An entry of a DeferredRegister; get() fails until the registry's registration has run. */
public class RegistryObject<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    void bind(T value) {
        this.value = value;
    }

    public T get() {
        if (value == null)
            throw new NullPointerException("Registry Object not present: " + id);
        return value;
    }
}
