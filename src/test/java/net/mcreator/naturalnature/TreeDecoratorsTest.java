/*
 * Builds one tree or a bush per test on chunk (0, 0), with its trunk at (8, 8) rising from y 65,
 * runs to a decorator's due tick through changesAt and asserts that at least one block placed in
 * that tick has the expected block, height, spot around the trunk and, where it applies,
 * orientation. decorate and decorateBush build and run the fixtures; dx, dz, besideTrunk, outward
 * and liesAlong turn a position into its offset from the trunk and the facing or axis expected
 * there. PALM_LOG and CORK_WOOD are registered here and added to BlockTags.f_13106_ for the last
 * test, which checks that roots, fallen logs and stumps keep the trunk's own block.
 */
package net.mcreator.naturalnature;

import static net.mcreator.naturalnature.TestWorld.any;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.MushroomBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Each tree decorator run from its start on a tree at (8, 8) standing on the surface at y 64: what
 * the tick it falls due places.
 */
class TreeDecoratorsTest {
    /** Trunks as a mod may add them: a "_log" with no "_wood" registered, and a "_wood" with no "_log". */
    private static final Block PALM_LOG = moddedLog("palm_log");
    private static final Block CORK_WOOD = moddedLog("cork_wood");

    /**
     * Runs while the class is first initialized, before any test and so before any TestWorld loads
     * the mod; the id given only sets the block's registry name.
     */
    private static Block moddedLog(String name) {
        Block block = new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_());
        ForgeRegistries.BLOCKS.register(new ResourceLocation("test", name), block);
        BlockTags.f_13106_.add(block);
        return block;
    }

    /**
     * For trunkHeight 5 the logs reach y 69, with leaves at y 68 to 69 around them and a 3 x 3
     * layer at y 70.
     */
    private static Map<BlockPos, BlockState> decorate(String name, Block ground, int trunkHeight, Block log, Block leaves, int due) {
        TestWorld world = new TestWorld(name).ground(0, 0, ground).tree(8, 8, trunkHeight, log, leaves);
        world.load(0, 0);
        return world.changesAt(due);
    }

    /** TestWorld.bush at (8, 8): a tree base that TreeDecorations does not take. */
    private static Map<BlockPos, BlockState> decorateBush(String name, int due) {
        // The only log is at (8, 65, 8), with a leaf block at (9, 65, 8).
        TestWorld world = new TestWorld(name).ground(0, 0, Blocks.f_50440_).bush(8, 8);
        world.load(0, 0);
        return world.changesAt(due);
    }

    private static int dx(BlockPos pos) {
        // dx and dz give a position's offset from the trunk column at x 8 and z 8.
        return pos.m_123341_() - 8;
    }

    private static int dz(BlockPos pos) {
        return pos.m_123343_() - 8;
    }

    /** Is pos level with the trunk's side, one step north, south, east or west of it? */
    private static boolean besideTrunk(BlockPos pos) {
        // (9, y, 8) counts, (9, y, 9) does not; y is not checked, so callers test the height
        // themselves.
        return Math.abs(dx(pos)) + Math.abs(dz(pos)) == 1;
    }

    /** The direction from the trunk at (8, 8) to a position beside it. */
    private static Direction outward(BlockPos pos) {
        // Checks dx before dz, so a position with both offsets non-zero gets EAST or WEST; (8, y,
        // 7) has dz -1 and gives NORTH.
        return dx(pos) > 0 ? Direction.EAST : dx(pos) < 0 ? Direction.WEST : dz(pos) > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    private static boolean liesAlong(BlockState state, BlockPos pos) {
        // A block at (9, 64, 8) must have Direction.Axis.X, as EAST's m_122434_ is X.
        return state.m_61143_(RotatedPillarBlock.f_55923_) == outward(pos).m_122434_();
    }

    @Test
    void buriedLeavesSetsPersistentLeavesOneBelowTheBaseAroundTheTrunk() {
        Map<BlockPos, BlockState> placed = decorate("buried_leaves", Blocks.f_50440_, 5, Blocks.OAK_LOG, Blocks.OAK_LEAVES, 55);
        // Matches only leaves at y 64 with f_54419_ true, within two blocks of the trunk on x and
        // z; the tree's own leaves start at y 68.
        assertTrue(any(placed, (pos, state) -> pos.m_123342_() == 64 && state.m_60713_(Blocks.OAK_LEAVES)
                && state.m_61143_(LeavesBlock.f_54419_) && Math.abs(dx(pos)) <= 2 && Math.abs(dz(pos)) <= 2), placed.toString());
    }

    @Test
    void rootedDirtPatchesPutsRootedDirtWithAMushroomOnItBesideTheBase() {
        Map<BlockPos, BlockState> placed = decorateBush("rooted_dirt", 65);
        // Needs Blocks.f_152549_ at y 64 within two blocks of the trunk and, placed in the same
        // tick directly above it, a MushroomBlock.
        assertTrue(any(placed, (pos, state) -> pos.m_123342_() == 64 && state.m_60713_(Blocks.f_152549_)
                && Math.abs(dx(pos)) <= 2 && Math.abs(dz(pos)) <= 2
                && placed.containsKey(pos.m_7494_()) && placed.get(pos.m_7494_()).m_60734_() instanceof MushroomBlock), placed.toString());
    }

    @Test
    void treeRootsLaysAWoodRootAlongItsDirectionOneBelowTheBase() {
        Map<BlockPos, BlockState> placed = decorate("tree_roots", Blocks.f_50440_, 5, Blocks.OAK_LOG, Blocks.OAK_LEAVES, 45);
        // For example Blocks.OAK_WOOD at (7, 64, 8) with axis X.
        assertTrue(any(placed, (pos, state) -> pos.m_123342_() == 64 && state.m_60713_(Blocks.OAK_WOOD)
                && besideTrunk(pos) && liesAlong(state, pos)), placed.toString());
    }

    @Test
    void treeBranchesGrowsAHorizontalLogOutOfTheTrunk() {
        Map<BlockPos, BlockState> placed = decorate("tree_branches", Blocks.f_50440_, 6, Blocks.OAK_LOG, Blocks.OAK_LEAVES, 70);
        // Only changed blocks are in placed, so the trunk's own logs from y 65 to 70 never match.
        assertTrue(any(placed, (pos, state) -> pos.m_123342_() > 65 && state.m_60713_(Blocks.OAK_LOG)
                && besideTrunk(pos) && liesAlong(state, pos)), placed.toString());
    }

    @Test
    void treeLichenPutsGlowLichenOnTheTrunkFacingIt() {
        Map<BlockPos, BlockState> placed = decorate("tree_lichen", Blocks.f_50440_, 7, Blocks.OAK_LOG, Blocks.OAK_LEAVES, 75);
        // At (8, y, 9) outward is SOUTH, so the face that must be set is the
        // MultifaceBlock.m_153933_ property for NORTH, toward the trunk.
        assertTrue(any(placed, (pos, state) -> state.m_60713_(Blocks.f_152475_) && besideTrunk(pos)
                && state.m_61143_(MultifaceBlock.m_153933_(outward(pos).m_122424_()))), placed.toString());
    }

    @Test
    void logButtonsPutsAnOakButtonOnTheOakLog() {
        Map<BlockPos, BlockState> placed = decorateBush("log_buttons", 40);
        // A button at (9, 65, 8) must be on the wall face with f_54117_ EAST.
        assertTrue(any(placed, (pos, state) -> pos.m_123342_() == 65 && state.m_60713_(Blocks.OAK_BUTTON) && besideTrunk(pos)
                && state.m_61143_(ButtonBlock.f_53179_) == AttachFace.WALL
                && state.m_61143_(ButtonBlock.f_54117_) == outward(pos)), placed.toString());
    }

    @Test
    void treeStumpsRaisesAnUprightStumpNearTheTree() {
        Map<BlockPos, BlockState> placed = decorate("tree_stumps", Blocks.f_50493_, 5, Blocks.OAK_LOG, Blocks.OAK_LEAVES, 110);
        // The stump may be anywhere in the band, as long as it is at y 65 with axis Y.
        assertTrue(any(placed, (pos, state) -> pos.m_123342_() == 65 && state.m_60713_(Blocks.OAK_LOG)
                && state.m_61143_(RotatedPillarBlock.f_55923_) == Direction.Axis.Y), placed.toString());
    }

    @Test
    void fallenLogsLaysAHorizontalWoodLogOnTheGroundNearTheTree() {
        Map<BlockPos, BlockState> placed = decorate("fallen_logs", Blocks.f_50493_, 5, Blocks.OAK_LOG, Blocks.OAK_LEAVES, 105);
        long logs = placed.entrySet().stream().filter(e -> e.getKey().m_123342_() == 65 && e.getValue().m_60713_(Blocks.OAK_WOOD)
                && e.getValue().m_61143_(RotatedPillarBlock.f_55923_) != Direction.Axis.Y).count();
        // At least three lying Blocks.OAK_WOOD at y 65 are required, so one block alone does not
        // pass.
        assertTrue(logs >= 3, placed.toString());
    }

    @Test
    void treeDecorationsGivesACrimsonTreeSoulSoilAndHyphaeRoots() {
        Map<BlockPos, BlockState> placed = decorate("tree_decorations", Blocks.f_50699_, 5, Blocks.f_50695_, Blocks.f_50451_, 40);
        // Trunk of Blocks.f_50695_ on Blocks.f_50699_; expects Blocks.f_50136_ within two blocks
        // of the trunk at y 64.
        assertTrue(any(placed, (pos, state) -> pos.m_123342_() == 64 && state.m_60713_(Blocks.f_50136_)
                && Math.abs(dx(pos)) <= 2 && Math.abs(dz(pos)) <= 2), placed.toString());
        // Also expects Blocks.f_50697_ at y 64 lying on X or Z.
        assertTrue(any(placed, (pos, state) -> pos.m_123342_() == 64 && state.m_60713_(Blocks.f_50697_)
                && state.m_61143_(RotatedPillarBlock.f_55923_) != Direction.Axis.Y), placed.toString());
    }

    @Test
    void aTrunkWithNoWoodOrLogBlockBesideItKeepsItsOwnBlockForRootsFallenLogsAndStumps() {
        // Same grounds and due ticks as the oak tests: roots at 45, fallen logs at 105 and stumps
        // at 110.
        Map<BlockPos, BlockState> roots = decorate("palm_roots", Blocks.f_50440_, 5, PALM_LOG, Blocks.OAK_LEAVES, 45);
        assertTrue(any(roots, (pos, state) -> pos.m_123342_() == 64 && state.m_60713_(PALM_LOG)
                && besideTrunk(pos) && liesAlong(state, pos)), roots.toString());
        Map<BlockPos, BlockState> fallen = decorate("palm_fallen_logs", Blocks.f_50493_, 5, PALM_LOG, Blocks.OAK_LEAVES, 105);
        assertTrue(any(fallen, (pos, state) -> pos.m_123342_() == 65 && state.m_60713_(PALM_LOG)
                && state.m_61143_(RotatedPillarBlock.f_55923_) != Direction.Axis.Y), fallen.toString());
        Map<BlockPos, BlockState> stumps = decorate("cork_stumps", Blocks.f_50493_, 5, CORK_WOOD, Blocks.OAK_LEAVES, 110);
        assertTrue(any(stumps, (pos, state) -> pos.m_123342_() == 65 && state.m_60713_(CORK_WOOD)
                && state.m_61143_(RotatedPillarBlock.f_55923_) == Direction.Axis.Y), stumps.toString());
    }
}
