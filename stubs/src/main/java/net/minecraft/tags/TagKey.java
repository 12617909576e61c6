// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.tags;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/** A tag; the stand-in keeps its members with it (Blocks adds them). */
public class TagKey<T> {
    private final String id;
    private final Set<T> members = Collections.newSetFromMap(new IdentityHashMap<>());

    public TagKey(String id) {
        this.id = id;
    }

    public void add(T member) {
        members.add(member);
    }

    public boolean contains(T value) {
        return members.contains(value);
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
