// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /**
     * A block's settings. of() gives a full solid cube, as in Minecraft; the other flags and the
     * state properties with their defaults are the stand-in's own.
     */
    public static class Properties {
        boolean air;
        boolean replaceable;
        boolean solid = true;
        boolean water;
        private final Map<Property<?>, Object> propertyDefaults = new LinkedHashMap<>();

        public static Properties m_284310_() {
            return new Properties();
        }

        public Properties m_284180_(MapColor color) {
            return this;
        }

        public Properties m_60918_(SoundType sound) {
            return this;
        }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            return this;
        }

        /** Stand-in: air, which is empty and replaceable. */
        public Properties air() {
            this.air = true;
            return notSolid().replaceable();
        }

        /** Stand-in: other blocks may be placed into this one. */
        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        /** Stand-in: not a full solid cube, so no face of it is sturdy. */
        public Properties notSolid() {
            this.solid = false;
            return this;
        }

        /** Stand-in: the block is a water source. */
        public Properties water() {
            this.water = true;
            return this;
        }

        /** Stand-in: a state property with its default value. */
        public <T> Properties with(Property<T> property, T defaultValue) {
            propertyDefaults.put(property, defaultValue);
            return this;
        }

        /** Stand-in: the state properties with their defaults. */
        public Map<Property<?>, Object> defaults() {
            return propertyDefaults;
        }
    }
}
