/*
 * Checks that building a TestWorld registers a SnowGrassBlock and a BlockItem under
 * NaturalNatureMod.MOD_ID, then that a newly loaded chunk of Blocks.f_50440_ has something at (8,
 * 65, 8) after 80 ticks, with no decorator called by the test.
 */
package net.mcreator.naturalnature;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.junit.jupiter.api.Test;

import net.mcreator.naturalnature.block.SnowGrassBlock;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

class NaturalNatureModTest {
    @Test
    void loadingTheModRegistersSnowGrassAndHandsNewChunksToTheDecorators() {
        TestWorld world = new TestWorld("start");
        ResourceLocation id = new ResourceLocation(NaturalNatureMod.MOD_ID, "snow_grass");

        assertInstanceOf(SnowGrassBlock.class, ForgeRegistries.BLOCKS.getValue(id));
        assertInstanceOf(BlockItem.class, ForgeRegistries.ITEMS.getValue(id));

        world.ground(0, 0, Blocks.f_50440_).load(0, 0);
        // 80 ticks reaches GrassCover's due tick, as listed in QueueRulesTest.
        world.tick(80);
        // (8, 65, 8) is the chunk's centre column, one above the ground at y 64.
        assertFalse(world.get(8, 65, 8).m_60795_(), "GrassCover planted nothing on the new chunk");
    }
}
