/*
 * Runs every decorator through two parameterized tests fed by decorators(), which pairs each
 * decorator's name with its due tick and a Fixture. queueRules builds the fixture in seven chunks
 * 32 blocks apart, then drives the server tick by tick around the due time, comparing snapshots of
 * each chunk's band of y 56 to 89 to see which chunks change then and 20 ticks later.
 * aWorldOpenedAfterTheServerStopsIsDecorated builds a world, stops its server, then builds a
 * second world of the same name and expects its chunk to change at the due tick. snapshot,
 * snapshots and restore all walk the same band list in the same order, so array index i always
 * means the same position.
 */
package net.mcreator.naturalnature;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * The queue rules the seventeen decorators share. Every decorator sees every chunk, so each class
 * gets a fixture that, at its own due tick and 20 ticks later, only that class changes.
 */
class QueueRulesTest {
    /**
     * Every fixture here writes only within x ox to ox + 15 and z oz to oz + 15, so the seven
     * copies in one world do not touch.
     */
    interface Fixture {
        void build(TestWorld world, int ox, int oz);
    }

    /** A trunk standing on it has no base, so no base-seeking decorator takes the tree. */
    private static final BlockState LYING_OAK_LOG = Blocks.OAK_LOG.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X);

    /**
     * Each argument set holds the decorator's name, which also names its world, the tick it falls
     * due and its fixture; queueRules needs a delay of at least 2, as it ticks once and then delay
     * - 2 more.
     */
    static Stream<Arguments> decorators() {
        // LogButtons and TreeBranches swap the bottom log for LYING_OAK_LOG, and TreeDecorations
        // adds a Blocks.f_50182_ layer at y 80, above its crown, which tops out at y 70.
        return Stream.of(
                Arguments.of("GroundScatter", 40, (Fixture) (w, x, z) -> w.ground(x, z, Blocks.f_49992_)),
                Arguments.of("LogButtons", 40, (Fixture) (w, x, z) -> w.ground(x, z, Blocks.f_50182_)
                        .tree(x + 8, z + 8, 6, Blocks.OAK_LOG, Blocks.OAK_LEAVES)
                        .set(x + 8, 65, z + 8, LYING_OAK_LOG)),
                Arguments.of("TreeDecorations", 40, (Fixture) (w, x, z) -> w.ground(x, z, Blocks.f_50699_)
                        .tree(x + 8, z + 8, 5, Blocks.f_50695_, Blocks.f_50451_)
                        .fill(x, 80, z, x + 15, 80, z + 15, Blocks.f_50182_)),
                Arguments.of("TreeRoots", 45, (Fixture) (w, x, z) -> w.ground(x, z, Blocks.f_50493_)
                        .fill(x, 65, z, x + 15, 65, z + 15, Blocks.f_50034_)
                        .tree(x + 8, z + 8, 5, Blocks.f_50695_, Blocks.OAK_LEAVES)),
                Arguments.of("BuriedLeaves", 55, (Fixture) (w, x, z) -> w.ground(x, z, Blocks.f_50493_)
                        .fill(x + 7, 65, z + 7, x + 9, 66, z + 9, Blocks.OAK_LEAVES)
                        .fill(x + 8, 65, z + 8, x + 8, 65, z + 8, Blocks.OAK_LOG)),
                Arguments.of("RootedDirtPatches", 65, (Fixture) (w, x, z) -> w.ground(x, z, Blocks.f_50493_).bush(x + 8, z + 8)),
                Arguments.of("TreeBranches", 70, (Fixture) (w, x, z) -> w.ground(x, z, Blocks.f_50182_)
                        .tree(x + 8, z + 8, 10, Blocks.OAK_LOG, Blocks.OAK_LEAVES)
                        .fill(x + 11, 66, z + 8, x + 11, 74, z + 8, Blocks.OAK_LEAVES)
                        .set(x + 8, 65, z + 8, LYING_OAK_LOG)),
                Arguments.of("TreeLichen", 75, tree(10)),
                Arguments.of("GrassCover", 80, (Fixture) (w, x, z) -> w.ground(x, z, Blocks.f_50440_)),
                Arguments.of("ShorelineSediment", 85, (Fixture) (w, x, z) -> w.ground(x, z, Blocks.f_50493_)
                        .fill(x + 6, 65, z + 6, x + 9, 65, z + 9, Blocks.WATER)),
                Arguments.of("CaveHangingRoots", 90, (Fixture) (w, x, z) -> w.cave(x, z, Blocks.f_50182_, Blocks.f_50493_)),
                Arguments.of("CaveStoneSpikes", 95, (Fixture) (w, x, z) -> w.cave(x, z, Blocks.f_50182_, Blocks.f_50069_)),
                Arguments.of("CavePebbles", 100, (Fixture) (w, x, z) -> w.cave(x, z, Blocks.f_50069_, Blocks.f_50182_)),
                Arguments.of("FallenLogs", 105, (Fixture) (w, x, z) -> w.ground(x, z, Blocks.f_50493_)
                        .fill(x + 8, 65, z + 8, x + 8, 66, z + 8, Blocks.OAK_LOG)),
                Arguments.of("TreeStumps", 110, tree(5)),
                Arguments.of("ShorelineCoralDebris", 115, (Fixture) (w, x, z) -> w.ground(x, z, Blocks.f_49992_)
                        .fill(x + 7, 64, z + 7, x + 8, 64, z + 8, Blocks.WATER)),
                Arguments.of("SnowDepth", 120, (Fixture) (w, x, z) -> {
                    // The Blocks.f_50034_ layer covers the whole chunk at y 65, on top of the
                    // ground.
                    w.ground(x, z, Blocks.f_50440_).fill(x, 65, z, x + 15, 65, z + 15, Blocks.f_50034_);
                    // The snowy area matches the fixture's own 16 x 16 columns from (x, z).
                    w.level.setSnowy(x, z, x + 15, z + 15);
                }));
    }

    /**
     * A plain oak tree on Blocks.f_50493_, shared by TreeLichen with height 10 and TreeStumps with
     * height 5.
     */
    private static Fixture tree(int height) {
        return (w, x, z) -> w.ground(x, z, Blocks.f_50493_).tree(x + 8, z + 8, height, Blocks.OAK_LOG, Blocks.OAK_LEAVES);
    }

    /**
     * Chunk 0 is unloaded only while it falls due; chunks 1-5 load as new together after it, 1
     * twice; chunk 6 loads as read back.
     */
    @ParameterizedTest(name = "{0}")
    @MethodSource("decorators")
    void queueRules(String decorator, int delay, Fixture fixture) {
        // Each parameter gets its own level id from its name.
        TestWorld world = new TestWorld("rules_" + decorator.toLowerCase());
        LevelChunk[] chunks = new LevelChunk[7];
        for (int i = 0; i < 7; i++) {
            // Fixture i starts at block x i * 32, which is chunk x i * 2, so chunks 0, 2, ... 12
            // are used, with an empty chunk between each pair.
            fixture.build(world, i * 32, 0);
            chunks[i] = world.level.loadChunk(i * 2, 0, i != 6);
        }
        // Saved right after loading, so the end can check that chunk 6 never changed.
        BlockState[] readBack = snapshot(chunks[6]);

        world.tick(1);
        // Chunk 1, at chunk x 2, is unloaded and loaded again as new.
        world.level.unloadChunk(2, 0);
        world.level.loadChunk(2, 0, true);
        // 1 + (delay - 2) ticks put the time just before the due tick; for GrassCover at 80, 79
        // ticks have run and the next is the 80th.
        world.tick(delay - 2);
        // Chunk 0 is unloaded just for the due tick and loaded again at the next step.
        world.level.unloadChunk(0, 0);
        BlockState[][] before = snapshots(chunks);
        world.tick(1);
        BlockState[][] due = snapshots(chunks);
        assertArrayEquals(before[0], due[0], "an unloaded chunk decorated");
        // The test expects chunks 1 to 4 to change in the due tick and chunk 5 not to.
        for (int i = 1; i < 5; i++)
            assertFalse(Arrays.equals(before[i], due[i]), "chunk " + i + " not decorated when due");
        assertArrayEquals(before[5], due[5], "a fifth chunk decorated in the same tick");

        world.level.loadChunk(0, 0);
        // Chunk 1 is reset to its pre-due states, so any change by the next tick shows up; it must
        // stay as restored, so its second load queued it only once.
        restore(chunks[1], before[1]);
        world.tick(1);
        assertArrayEquals(before[1], snapshot(chunks[1]), "the chunk whose new-chunk event came twice decorated twice");
        assertFalse(Arrays.equals(due[5], snapshot(chunks[5])), "the fifth chunk not decorated in the next tick");

        // The due tick ran at time delay, and the tick above ran at delay + 1; 18 more reach delay
        // + 19, so chunk 0 must change at delay + 20, 100 for GrassCover.
        world.tick(18);
        BlockState[] waiting = snapshot(chunks[0]);
        world.tick(1);
        assertFalse(Arrays.equals(waiting, snapshot(chunks[0])), "the chunk unloaded when due not retried 20 ticks later");
        // Chunk 6 must still match its snapshot taken before the first tick.
        assertArrayEquals(readBack, snapshot(chunks[6]), "a chunk read back decorated");
    }

    /** A world opened after the server stops, with the same level id, has its chunk 0 decorated again. */
    @ParameterizedTest(name = "{0}")
    @MethodSource("decorators")
    void aWorldOpenedAfterTheServerStopsIsDecorated(String decorator, int delay, Fixture fixture) {
        // Both worlds share this name, so the second has the same level id.
        String name = "reopened_" + decorator.toLowerCase();
        TestWorld first = new TestWorld(name);
        fixture.build(first, 0, 0);
        first.load(0, 0);
        // No tick has run, so the first world's chunk never reaches its due tick.
        first.server.stopServer();

        TestWorld second = new TestWorld(name);
        fixture.build(second, 0, 0);
        LevelChunk chunk = second.load(0, 0);
        // Same timing as a first world: loaded at time 0, delay - 1 ticks, then the change is
        // expected in the delay-th tick.
        second.tick(delay - 1);
        BlockState[] before = snapshot(chunk);
        second.tick(1);
        assertFalse(Arrays.equals(before, snapshot(chunk)), "the new world's chunk not decorated when due");
    }

    private static BlockState[][] snapshots(LevelChunk[] chunks) {
        return Arrays.stream(chunks).map(QueueRulesTest::snapshot).toArray(BlockState[][]::new);
    }

    private static BlockState[] snapshot(LevelChunk chunk) {
        // Reads through the LevelChunk object held, not through the level.
        return band(chunk).stream().map(chunk::getBlockState).toArray(BlockState[]::new);
    }

    /**
     * Writes states back by index in band order, so the array must come from snapshot of the same
     * chunk.
     */
    private static void restore(LevelChunk chunk, BlockState[] states) {
        List<BlockPos> band = band(chunk);
        for (int i = 0; i < states.length; i++)
            chunk.setBlockState(band.get(i), states[i]);
    }

    private static List<BlockPos> band(LevelChunk chunk) {
        // Passes f_45578_ and f_45579_ of the chunk's m_7697_ to TestWorld.band as chunk x and z,
        // which it shifts left by 4 to get block coordinates.
        return TestWorld.band(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_);
    }
}
