package net.mcreator.naturalnature;

import com.mojang.serialization.MapCodec;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.mcreator.naturalnature.block.SnowGrassBlock;
import net.mcreator.naturalnature.worldgen.NaturalDecorationsFeature;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Fabric entrypoint. Registers the snow grass block and its item and the decoration feature type,
 * then adds the placed feature to every biome, Nether and End included.
 */
public final class NaturalNatureMod implements ModInitializer {
    public static final String MOD_ID = "natural_nature";

    /**
     * The key given to the block must match the id it is registered under in onInitialize.
     */
    public static final Block SNOW_GRASS = new SnowGrassBlock(
            ResourceKey.create(Registries.BLOCK, id("snow_grass"))
    );

    public static final MapCodec<? extends Feature> NATURAL_DECORATIONS = NaturalDecorationsFeature.CODEC;

    /**
     * Resolved from data by this key. The name matches the feature type's id, but the two live in
     * different registries.
     */
    public static final ResourceKey<PlacedFeature> NATURAL_DECORATIONS_PLACED = ResourceKey.create(
            Registries.PLACED_FEATURE,
            id("natural_decorations")
    );

    private static Identifier id(String name) {
        return Identifier.fromNamespaceAndPath(MOD_ID, name);
    }

    @Override
    public void onInitialize() {
        Registry.register(
                BuiltInRegistries.BLOCK,
                id("snow_grass"),
                SNOW_GRASS
        );

        // The item's ResourceKey must match the id it is registered under.
        Registry.register(
                BuiltInRegistries.ITEM,
                id("snow_grass"),
                new BlockItem(
                        SNOW_GRASS,
                        new Item.Properties().setId(
                                ResourceKey.create(Registries.ITEM, id("snow_grass"))
                        )
                )
        );

        Registry.register(
                BuiltInRegistries.FEATURE_TYPE,
                id("natural_decorations"),
                NATURAL_DECORATIONS
        );

        BiomeModifications.addFeature(
                BiomeSelectors.all(),
                GenerationStep.Decoration.VEGETAL_DECORATION,
                NATURAL_DECORATIONS_PLACED
        );
    }
}
