/*
 * Registers the mod's single block under the natural_nature namespace through a deferred register.
 */
package net.mcreator.naturalnature.init;

import net.mcreator.naturalnature.block.SnowGrassBlock;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class NaturalNatureModBlocks {
    /**
     * Entries are only created once this register is attached to the mod event bus.
     */
    public static final DeferredRegister<Block> REGISTRY = DeferredRegister.create(ForgeRegistries.BLOCKS, "natural_nature");
    /**
     * SnowGrassBlock::new defers building the block until registration runs, giving it the id
     * natural_nature:snow_grass.
     */
    public static final RegistryObject<Block> SNOW_GRASS = REGISTRY.register("snow_grass", SnowGrassBlock::new);
}
