package net.mcreator.naturalnature;

import net.mcreator.naturalnature.init.NaturalNatureModBlocks;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Forge entrypoint. Registers the snow grass block and its item on the mod bus. The seventeen
 * decorators subscribe to the game bus on their own and decorate every dimension.
 */
@Mod(NaturalNatureMod.MOD_ID)
public final class NaturalNatureMod {
    public static final String MOD_ID = "natural_nature";

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);

    /**
     * The item's id matches the block's. Items register after blocks, so the block exists when
     * this supplier runs.
     */
    public static final RegistryObject<Item> SNOW_GRASS = ITEMS.register(
            "snow_grass",
            () -> new BlockItem(NaturalNatureModBlocks.SNOW_GRASS.get(), new Item.Properties())
    );

    public NaturalNatureMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        NaturalNatureModBlocks.REGISTRY.register(modBus);
        ITEMS.register(modBus);
    }
}
