// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The vanilla blocks natural_nature names (under their SRG names) and those its example and tests
 * build worlds from (under their Mojang names), each registered under its Minecraft id and put
 * into its tags.
 */
public final class Blocks {
    public static final Block f_50016_ = register("air", new Block(of().air()));
    /**
     * Water is a plain Block in this stub, where Minecraft makes it a liquid block.
     */
    public static final Block WATER = register("water", new Block(of().notSolid().replaceable().water()));

    public static final Block f_50069_ = register("stone", new Block(of()), BlockTags.f_13061_);
    public static final Block f_50122_ = register("granite", new Block(of()), BlockTags.f_13061_);
    public static final Block f_50228_ = register("diorite", new Block(of()), BlockTags.f_13061_);
    public static final Block f_50334_ = register("andesite", new Block(of()), BlockTags.f_13061_);
    public static final Block f_152496_ = register("tuff", new Block(of()), BlockTags.f_13061_);
    public static final Block f_152550_ = register("deepslate", new RotatedPillarBlock(of()), BlockTags.f_13061_);
    public static final Block f_152497_ = register("calcite", new Block(of()));

    public static final Block f_50493_ = register("dirt", new Block(of()), BlockTags.f_144274_);
    /**
     * grass_block and podzol are plain Blocks here, unlike Minecraft, which gives them their own
     * classes with a snowy state.
     */
    public static final Block f_50440_ = register("grass_block", new Block(of()), BlockTags.f_144274_);
    public static final Block f_50599_ = register("podzol", new Block(of()), BlockTags.f_144274_);
    public static final Block f_50546_ = register("coarse_dirt", new Block(of()), BlockTags.f_144274_);
    public static final Block f_152549_ = register("rooted_dirt", new Block(of()), BlockTags.f_144274_);
    public static final Block f_152544_ = register("moss_block", new Block(of()), BlockTags.f_144274_);
    public static final Block f_220864_ = register("mud", new Block(of()), BlockTags.f_144274_);

    public static final Block f_49992_ = register("sand", new Block(of()));
    public static final Block f_50129_ = register("clay", new Block(of()));
    public static final Block f_50127_ = register("snow_block", new Block(of()));
    /**
     * Snow is a plain Block here, not a layered snow block as in Minecraft, so it has no layer
     * count.
     */
    public static final Block f_50125_ = register("snow", new Block(of().notSolid().replaceable()));

    public static final Block f_50134_ = register("netherrack", new Block(of()));
    public static final Block f_50135_ = register("soul_sand", new Block(of()));
    public static final Block f_50136_ = register("soul_soil", new Block(of()));
    public static final Block f_50699_ = register("crimson_nylium", new Block(of()));
    public static final Block f_50690_ = register("warped_nylium", new Block(of()));
    public static final Block f_50451_ = register("nether_wart_block", new Block(of()));
    public static final Block f_50692_ = register("warped_wart_block", new Block(of()));

    public static final Block f_50180_ = register("brown_mushroom_block", new Block(of()));
    public static final Block f_50181_ = register("red_mushroom_block", new Block(of()));
    public static final Block f_50182_ = register("mushroom_stem", new Block(of()));

    /**
     * grass and fern are BushBlocks here, where Minecraft uses its tall-grass class; the flowers
     * below are BushBlocks too, where Minecraft has a flower class, and none of them is put into a
     * flower tag.
     */
    public static final Block f_50034_ = register("grass", new BushBlock(plant().replaceable()));
    public static final Block f_50035_ = register("fern", new BushBlock(plant().replaceable()));
    public static final Block f_50359_ = register("tall_grass", new DoublePlantBlock(plant().replaceable()));
    public static final Block f_50360_ = register("large_fern", new DoublePlantBlock(plant().replaceable()));
    public static final Block f_50036_ = register("dead_bush", new DeadBushBlock(plant().replaceable()));
    public static final Block f_50111_ = register("dandelion", new BushBlock(plant()));
    public static final Block f_50112_ = register("poppy", new BushBlock(plant()));
    public static final Block f_50113_ = register("blue_orchid", new BushBlock(plant()));
    public static final Block f_50114_ = register("allium", new BushBlock(plant()));
    public static final Block f_50115_ = register("azure_bluet", new BushBlock(plant()));
    public static final Block f_50116_ = register("red_tulip", new BushBlock(plant()));
    public static final Block f_50117_ = register("orange_tulip", new BushBlock(plant()));
    public static final Block f_50118_ = register("white_tulip", new BushBlock(plant()));
    public static final Block f_50119_ = register("pink_tulip", new BushBlock(plant()));
    public static final Block f_50120_ = register("oxeye_daisy", new BushBlock(plant()));
    public static final Block f_50121_ = register("cornflower", new BushBlock(plant()));
    public static final Block f_50071_ = register("lily_of_the_valley", new BushBlock(plant()));
    public static final Block f_50072_ = register("brown_mushroom", new MushroomBlock(plant()));
    public static final Block f_50073_ = register("red_mushroom", new MushroomBlock(plant()));

    public static final Block f_152543_ = register("moss_carpet", new CarpetBlock(of()));
    public static final Block f_152475_ = register("glow_lichen", new MultifaceBlock(of()));
    public static final Block f_152588_ = register("pointed_dripstone", new PointedDripstoneBlock(of()));
    /**
     * The wall is a plain non-solid Block here, not a wall block as in Minecraft; only the walls
     * tag marks it as a wall.
     */
    public static final Block f_50274_ = register("cobblestone_wall", new Block(of().notSolid()), BlockTags.f_13032_);
    public static final Block f_50124_ = register("stone_button", new ButtonBlock(of()), BlockTags.f_13093_);

    public static final Block f_50589_ = register("dead_tube_coral", new BaseCoralPlantTypeBlock(of()));
    public static final Block f_50590_ = register("dead_brain_coral", new BaseCoralPlantTypeBlock(of()));
    public static final Block f_50591_ = register("dead_bubble_coral", new BaseCoralPlantTypeBlock(of()));
    public static final Block f_50592_ = register("dead_fire_coral", new BaseCoralPlantTypeBlock(of()));
    public static final Block f_50593_ = register("dead_horn_coral", new BaseCoralPlantTypeBlock(of()));
    public static final Block f_50547_ = register("dead_tube_coral_fan", new BaseCoralPlantTypeBlock(of()));
    public static final Block f_50548_ = register("dead_brain_coral_fan", new BaseCoralPlantTypeBlock(of()));
    public static final Block f_50549_ = register("dead_bubble_coral_fan", new BaseCoralPlantTypeBlock(of()));
    public static final Block f_50550_ = register("dead_fire_coral_fan", new BaseCoralPlantTypeBlock(of()));
    public static final Block f_50551_ = register("dead_horn_coral_fan", new BaseCoralPlantTypeBlock(of()));

    public static final Block OAK_LOG = log("oak_log");
    public static final Block OAK_WOOD = log("oak_wood");
    public static final Block STRIPPED_OAK_LOG = log("stripped_oak_log");
    public static final Block STRIPPED_OAK_WOOD = log("stripped_oak_wood");
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(of()), BlockTags.f_13035_);
    public static final Block OAK_BUTTON = register("oak_button", new ButtonBlock(of()), BlockTags.f_13093_);
    public static final Block BIRCH_LOG = log("birch_log");
    public static final Block BIRCH_WOOD = log("birch_wood");
    public static final Block STRIPPED_BIRCH_LOG = log("stripped_birch_log");
    public static final Block STRIPPED_BIRCH_WOOD = log("stripped_birch_wood");
    public static final Block BIRCH_LEAVES = register("birch_leaves", new LeavesBlock(of()), BlockTags.f_13035_);
    public static final Block BIRCH_BUTTON = register("birch_button", new ButtonBlock(of()), BlockTags.f_13093_);

    public static final Block f_50695_ = log("crimson_stem");
    public static final Block f_50696_ = log("stripped_crimson_stem");
    public static final Block f_50697_ = log("crimson_hyphae");
    public static final Block f_50698_ = log("stripped_crimson_hyphae");
    public static final Block CRIMSON_BUTTON = register("crimson_button", new ButtonBlock(of()), BlockTags.f_13093_);
    public static final Block f_50686_ = log("warped_stem");
    public static final Block f_50687_ = log("stripped_warped_stem");
    public static final Block f_50688_ = log("warped_hyphae");
    public static final Block f_50689_ = log("stripped_warped_hyphae");
    public static final Block WARPED_BUTTON = register("warped_button", new ButtonBlock(of()), BlockTags.f_13093_);

    private Blocks() {
    }

    /** Stand-in for the bootstrap: loading this class registers the blocks above. */
    public static void bootstrap() {
    }

    private static Properties of() {
        return Properties.m_284310_();
    }

    private static Properties plant() {
        return of().notSolid();
    }

    private static Block log(String name) {
        return register(name, new RotatedPillarBlock(of()), BlockTags.f_13106_);
    }

    @SafeVarargs
    private static Block register(String name, Block block, TagKey<Block>... tags) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", name), block);
        // Tags are filled here as the class loads, from these arguments alone, not from data-pack
        // tag files as in Minecraft.
        for (TagKey<Block> tag : tags)
            tag.add(block);
        return block;
    }
}
