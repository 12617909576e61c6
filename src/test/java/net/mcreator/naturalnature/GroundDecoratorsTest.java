/*
 * Builds a small world per test with TestWorld, loads chunk (0, 0), runs the server to the tick a
 * decorator falls due and checks what that one tick changed in the chunk's band of y 56 to 89.
 * changesAt takes the due tick, so the assertions see only the changes made by that tick and not
 * those of earlier ticks. floorButton and assertHangsUnder turn two common checks into reusable
 * predicates: a button lying on the floor, and columns hanging from a cave ceiling at y 64. The
 * last test does no ticking; it asks m_60710_ of plant states at spots above two set blocks.
 */
package net.mcreator.naturalnature;

import static net.mcreator.naturalnature.TestWorld.any;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.BaseCoralPlantTypeBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraftforge.registries.ForgeRegistries;

/** The ground, snow, cave and shore decorators, each run from its start, and the snow grass block. */
class GroundDecoratorsTest {
    /** As registered by the mod, so only once a TestWorld has loaded it. */
    private static Block snowGrass() {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation("natural_nature", "snow_grass"));
    }

    private static boolean floorButton(BlockState state, Block button) {
        // True only for a button of the given block whose ButtonBlock.f_53179_ is
        // AttachFace.FLOOR, so wall or ceiling buttons of the same block fail.
        return state.m_60713_(button) && state.m_61143_(ButtonBlock.f_53179_) == AttachFace.FLOOR;
    }

    @Test
    void grassCoverPlantsOnGrassBlocksWithTallPlantsWhole() {
        // Blocks.f_50440_ covers y 64 over Blocks.f_50182_ at y 63, so y 65 is the first free
        // layer.
        TestWorld world = new TestWorld("grass_cover").ground(0, 0, Blocks.f_50440_);
        world.load(0, 0);
        // 80 is also GrassCover's due tick in QueueRulesTest.
        Map<BlockPos, BlockState> placed = world.changesAt(80);
        // A two-block plant counts only if its lower half is at y 65 and the block above it,
        // placed in the same tick, equals the same state with f_52858_ set to UPPER.
        assertTrue(any(placed, (pos, state) -> pos.m_123342_() == 65 && state.m_60713_(Blocks.f_50359_)
                && state.m_61143_(DoublePlantBlock.f_52858_) == DoubleBlockHalf.LOWER
                && placed.get(pos.m_7494_()).equals(state.m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER))), placed.toString());
        // Every change must be at y 66, where an upper half goes, or in a column whose y 64 block
        // is still Blocks.f_50440_.
        placed.keySet().forEach(pos -> assertTrue(pos.m_123342_() == 66 || world.get(pos.m_123341_(), 64, pos.m_123343_()).m_60713_(Blocks.f_50440_), pos.toString()));
    }

    @Test
    void groundScatterLaysStoneAndWoodButtonsOnTheGround() {
        // The oak tree at (8, 8) has logs from y 65 to 69, with leaves around its top two logs and
        // one layer above them.
        TestWorld world = new TestWorld("ground_scatter").ground(0, 0, Blocks.f_50440_).tree(8, 8, 5, Blocks.OAK_LOG, Blocks.OAK_LEAVES);
        world.load(0, 0);
        Map<BlockPos, BlockState> placed = world.changesAt(40);
        // The same tick at 40 must place both a Blocks.f_50124_ and a Blocks.OAK_BUTTON floor
        // button at y 65.
        assertTrue(any(placed, (pos, state) -> pos.m_123342_() == 65 && floorButton(state, Blocks.f_50124_)), placed.toString());
        assertTrue(any(placed, (pos, state) -> pos.m_123342_() == 65 && floorButton(state, Blocks.OAK_BUTTON)), placed.toString());
    }

    @Test
    void snowDepthTurnsGrassUnderPlantsToSnowGrassAndSnowsOnLeaves() {
        // Blocks.f_50034_ fills x and z 2 to 5 at y 65, and Blocks.OAK_LEAVES fills x and z 10 to
        // 11 at y 65, both directly on the ground.
        TestWorld world = new TestWorld("snow_depth").ground(0, 0, Blocks.f_50440_)
                .fill(2, 65, 2, 5, 65, 5, Blocks.f_50034_).fill(10, 65, 10, 11, 65, 11, Blocks.OAK_LEAVES);
        // Marks x and z 0 to 15, the whole of chunk (0, 0), before the chunk is loaded.
        world.level.setSnowy(0, 0, 15, 15);
        world.load(0, 0);
        world.changesAt(120);
        // (3, 64, 3) is under the plant patch; assertSame works because the registry holds one
        // Block instance per id.
        assertSame(snowGrass(), world.get(3, 64, 3).m_60734_());
        // The plant above may be gone, with m_60795_ true, or turned into Blocks.f_50036_; either
        // passes.
        assertTrue(world.get(3, 65, 3).m_60795_() || world.get(3, 65, 3).m_60713_(Blocks.f_50036_));
        // The leaves top out at y 65, so y 66 above them must now hold Blocks.f_50125_.
        assertTrue(world.get(10, 66, 10).m_60713_(Blocks.f_50125_));
        assertTrue(world.get(10, 64, 10).m_60713_(Blocks.f_50440_), "grass under leaves stays grass");
    }

    /** Strands of the block given hang under the ceiling: one at least right under it, none apart from it. */
    private static void assertHangsUnder(TestWorld world, Map<BlockPos, BlockState> placed, Block ceiling, BlockState strand) {
        // The ceiling in TestWorld.cave is at y 64, so a strand right under it sits at y 63.
        assertTrue(any(placed, (pos, state) -> pos.m_123342_() == 63), placed.toString());
        placed.forEach((pos, state) -> {
            // Every change in the tick must equal the strand state exactly, so any other change
            // fails the test.
            assertEquals(strand, state);
            BlockState above = world.get(pos.m_123341_(), pos.m_123342_() + 1, pos.m_123343_());
            // The block above is read after the tick, so it may be another strand placed in the
            // same tick: chained strands pass, a floating one does not.
            assertTrue(above.m_60713_(ceiling) || above.equals(strand), pos.toString());
        });
    }

    @Test
    void caveHangingRootsHangsDripstoneTipDownUnderDirtCeilings() {
        // Floor Blocks.f_50182_ at y 60 and ceiling Blocks.f_50493_ at y 64, leaving y 61 to 63
        // between them.
        TestWorld world = new TestWorld("cave_hanging_roots").cave(0, 0, Blocks.f_50182_, Blocks.f_50493_);
        world.load(0, 0);
        assertHangsUnder(world, world.changesAt(90), Blocks.f_50493_,
                Blocks.f_152588_.m_49966_().m_61124_(PointedDripstoneBlock.f_154009_, Direction.DOWN));
    }

    @Test
    void cavePebblesLaysStoneButtonsOnStoneCaveFloors() {
        TestWorld world = new TestWorld("cave_pebbles").cave(0, 0, Blocks.f_50069_, Blocks.f_50182_);
        world.load(0, 0);
        Map<BlockPos, BlockState> placed = world.changesAt(100);
        // y 61 is the first layer above the cave floor at y 60.
        assertTrue(any(placed, (pos, state) -> pos.m_123342_() == 61 && floorButton(state, Blocks.f_50124_)), placed.toString());
    }

    @Test
    void caveStoneSpikesHangsCobblestoneWallsUnderStoneCeilings() {
        TestWorld world = new TestWorld("cave_stone_spikes").cave(0, 0, Blocks.f_50182_, Blocks.f_50069_);
        world.load(0, 0);
        // The strand here is the default state of Blocks.f_50274_.
        assertHangsUnder(world, world.changesAt(95), Blocks.f_50069_, Blocks.f_50274_.m_49966_());
    }

    @Test
    void shorelineSedimentTurnsWetDirtAndGrassToMudAndWetSandToClay() {
        // Water fills x and z 6 to 9 at y 64, level with the ground; Blocks.f_50493_ borders it at
        // x 5 and Blocks.f_49992_ at x 10, and the rest of the layer stays Blocks.f_50440_.
        TestWorld world = new TestWorld("shoreline_sediment").ground(0, 0, Blocks.f_50440_)
                .fill(6, 64, 6, 9, 64, 9, Blocks.WATER).fill(5, 64, 6, 5, 64, 9, Blocks.f_50493_).fill(10, 64, 6, 10, 64, 9, Blocks.f_49992_);
        world.load(0, 0);
        world.changesAt(85);
        // (5, 64, 7) is in the dirt row, right beside water at x 6.
        assertTrue(world.get(5, 64, 7).m_60713_(Blocks.f_220864_), "wet dirt");
        // (7, 64, 5) is ground just north of the water, which starts at z 6.
        assertTrue(world.get(7, 64, 5).m_60713_(Blocks.f_220864_), "wet grass");
        assertTrue(world.get(10, 64, 7).m_60713_(Blocks.f_50129_), "wet sand");
        // (12, 64, 12) is three blocks from the nearest water at (9, 64, 9), on both x and z.
        assertTrue(world.get(12, 64, 12).m_60713_(Blocks.f_50440_), "dry grass");
    }

    @Test
    void shorelineCoralDebrisPutsDryDeadCoralOnSandNearWater() {
        // Sand covers y 64 except a 2 x 2 pool at x and z 7 to 8.
        TestWorld world = new TestWorld("shoreline_coral").ground(0, 0, Blocks.f_49992_).fill(7, 64, 7, 8, 64, 8, Blocks.WATER);
        world.load(0, 0);
        Map<BlockPos, BlockState> placed = world.changesAt(115);
        assertTrue(any(placed, (pos, state) -> pos.m_123342_() == 65 && state.m_60734_() instanceof BaseCoralPlantTypeBlock), placed.toString());
        placed.forEach((pos, state) -> {
            // BlockStateProperties.f_61362_ must be false on every placed block, and each must
            // stand on sand rather than on the pool.
            assertFalse(state.m_61143_(BlockStateProperties.f_61362_), pos.toString());
            assertTrue(world.get(pos.m_123341_(), 64, pos.m_123343_()).m_60713_(Blocks.f_49992_), pos.toString());
        });
    }

    @Test
    void snowGrassSustainsPlantsThatStoneDoesNot() {
        TestWorld world = new TestWorld("snow_grass");
        // Only two blocks are set, with no ground fixture: snow grass at (0, 64, 0) and
        // Blocks.f_50069_ at (2, 64, 0).
        world.set(0, 64, 0, snowGrass().m_49966_()).set(2, 64, 0, Blocks.f_50069_.m_49966_());
        world.load(0, 0);
        for (Block plant : new Block[] {Blocks.f_50034_, Blocks.f_50112_}) {
            // Each plant's default state is asked m_60710_ at y 65: true above snow grass, false
            // above Blocks.f_50069_.
            assertTrue(plant.m_49966_().m_60710_(world.level, new BlockPos(0, 65, 0)), plant.toString());
            assertFalse(plant.m_49966_().m_60710_(world.level, new BlockPos(2, 65, 0)), plant.toString());
        }
    }
}
