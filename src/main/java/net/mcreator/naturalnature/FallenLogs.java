/*
 * Queues each newly generated server chunk once and, a delay later on an end-of-tick pass, lays at
 * most three horizontal logs on ground near existing logs, with optional side stubs, moss on top
 * and mushrooms beside them. The queue, key set and per-tick limit work as in CaveStoneSpikes.
 * decorateChunk picks random columns and isGoodForestFloor filters them. tryPlaceFallenLog then
 * takes its block from the nearest log found by getNearbyWoodState, tries shuffled horizontal
 * directions through canPlaceFallenLog, and places the first run that passes. The log body uses
 * the _wood or _hyphae form of the nearby log, while stubs are mapped back to the _log or _stem
 * form.
 */
package net.mcreator.naturalnature;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber
public class FallenLogs {
	// Fallen log spawning controls
	private static final int FALLEN_LOG_ATTEMPTS_PER_CHUNK = 24;
	/**
	 * decorateChunk stops trying once this many logs are placed, even with attempts left.
	 */
	private static final int MAX_FALLEN_LOGS_PER_CHUNK = 3;
	/**
	 * An attempt goes on when its roll is at most this value, so on average 0.65 * 24 = 15.6
	 * attempts pick a column.
	 */
	private static final double FALLEN_LOG_CHANCE_PER_ATTEMPT = 0.65;

	// 1x1 fallen log stubs
	private static final double STUB_CHANCE_PER_LOG_BLOCK = 0.25;

	// Decoration chances
	private static final double MOSS_CARPET_CHANCE = 0.35;
	private static final double MUSHROOM_CHANCE = 0.25;

	// Fallen log size
	private static final int MIN_LOG_LENGTH = 3;
	/**
	 * Length is drawn uniformly from 3 to 5 inclusive, once per direction tried.
	 */
	private static final int MAX_LOG_LENGTH = 5;

	// How close the ground must be to trees
	private static final int TREE_SEARCH_RADIUS = 10;

	// Keeps logs from spawning floating under leaves
	private static final int MIN_LEAF_DISTANCE = 1;

	// Keeps fallen logs from massacring each other
	private static final int FALLEN_LOG_SPACING_RADIUS = 6;

	/**
	 * Added to the level's m_46467_() value at queue time; decoration waits until that value is
	 * reached.
	 */
	private static final int DECORATION_DELAY_TICKS = 105;
	private static final int MAX_CHUNKS_PER_TICK = 4;

	private static final Queue<PendingChunk> PENDING_CHUNKS = new ArrayDeque<>();
	private static final Set<String> QUEUED_OR_DONE = new HashSet<>();
	private static final Set<String> PLACED_FALLEN_LOG_CHUNKS = new HashSet<>();

	// A world opened after the server stops starts with no keys and no queued chunks.
	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		PENDING_CHUNKS.clear();
		QUEUED_OR_DONE.clear();
	}

	@SubscribeEvent
	public static void onChunkLoad(ChunkEvent.Load event) {
		if (!event.isNewChunk())
			return;
		if (!(event.getLevel() instanceof ServerLevel level))
			return;
		if (!(event.getChunk()instanceof LevelChunk chunk))
			return;

		String key = makeKey(level, chunk.m_7697_());
		if (QUEUED_OR_DONE.contains(key))
			return;

		QUEUED_OR_DONE.add(key);
		PENDING_CHUNKS.add(new PendingChunk(level, chunk.m_7697_(), level.m_46467_() + DECORATION_DELAY_TICKS));
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END)
			return;

		int processed = 0;
		int checked = 0;
		// Size snapshot caps polls at one per entry per tick, so entries that are put back cannot
		// keep the loop running forever.
		int maxChecks = PENDING_CHUNKS.size();

		while (!PENDING_CHUNKS.isEmpty() && processed < MAX_CHUNKS_PER_TICK && checked < maxChecks) {
			checked++;
			PendingChunk pending = PENDING_CHUNKS.poll();

			if (pending.level.m_46467_() < pending.decorateAt) {
				PENDING_CHUNKS.add(pending);
				continue;
			}

			// Chunks for which m_7232_ is false are retried 20 later, and their keys stay
			// recorded.
			if (!pending.level.m_7232_(pending.chunkPos.f_45578_, pending.chunkPos.f_45579_)) {
				PENDING_CHUNKS.add(new PendingChunk(pending.level, pending.chunkPos, pending.level.m_46467_() + 20));
				continue;
			}

			LevelChunk chunk = pending.level.m_6325_(pending.chunkPos.f_45578_, pending.chunkPos.f_45579_);
			decorateChunk(pending.level, chunk);
			processed++;
		}
	}

	private static void decorateChunk(ServerLevel level, LevelChunk chunk) {
		ChunkPos chunkPos = chunk.m_7697_();

		// A zero chunk coordinate adds nothing to the XOR, so chunk 0,0 is seeded with m_7328_()
		// alone.
		long seed = level.m_7328_() ^ ((long) chunkPos.f_45578_ * 49182736491L) ^ ((long) chunkPos.f_45579_ * 83746192837L);

		RandomSource random = RandomSource.m_216335_(seed);

		int chunkX = chunkPos.f_45578_ << 4;
		int chunkZ = chunkPos.f_45579_ << 4;

		int placed = 0;

		for (int i = 0; i < FALLEN_LOG_ATTEMPTS_PER_CHUNK && placed < MAX_FALLEN_LOGS_PER_CHUNK; i++) {
			if (random.m_188500_() > FALLEN_LOG_CHANCE_PER_ATTEMPT) {
				continue;
			}

			int worldX = chunkX + random.m_188503_(16);
			int worldZ = chunkZ + random.m_188503_(16);

			// One below the MOTION_BLOCKING_NO_LEAVES heightmap value, so the ground column
			// ignores leaf blocks above it.
			int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, worldX, worldZ) - 1;
			BlockPos groundPos = new BlockPos(worldX, y, worldZ);

			if (!isGoodForestFloor(level, groundPos)) {
				continue;
			}

			// A failed placement still uses up the attempt.
			if (tryPlaceFallenLog(level, groundPos, random)) {
				placed++;
			}
		}
	}

	private static boolean tryPlaceFallenLog(ServerLevel level, BlockPos startGroundPos, RandomSource random) {
		// A null result means no log-tagged block is in the search area, which ends the try before
		// any direction is rolled.
		BlockState nearbyWoodState = getNearbyWoodState(level, startGroundPos);

		if (nearbyWoodState == null) {
			return false;
		}

		List<Direction> directions = new ArrayList<>();

		for (Direction direction : Direction.Plane.HORIZONTAL) {
			directions.add(direction);
		}

		// A java.util.Random seeded from the chunk's random keeps the direction order the same for
		// each chunk.
		Collections.shuffle(directions, new Random(random.m_188505_()));

		for (Direction direction : directions) {
			// Rerolled per direction, so a rejected run in one direction may be followed by a
			// shorter one in the next.
			int length = MIN_LOG_LENGTH + random.m_188503_((MAX_LOG_LENGTH - MIN_LOG_LENGTH) + 1);

			if (!canPlaceFallenLog(level, startGroundPos, direction, length)) {
				continue;
			}

			BlockState logState = nearbyWoodState;

			// Where the state has the axis property, it is set to the chosen direction's axis, so
			// the log lies along its run.
			if (logState.m_61138_(RotatedPillarBlock.f_55923_)) {
				logState = logState.m_61124_(RotatedPillarBlock.f_55923_, direction.m_122434_());
			}

			for (int step = 0; step < length; step++) {
				// Uses the same offset from the ground column that canPlaceFallenLog checked.
				BlockPos logPos = startGroundPos.m_5484_(direction, step).m_7494_();

				level.m_7731_(logPos, logState, 2);
				// Stub, moss and mushroom each roll independently after every block, so later log
				// blocks can see earlier stubs, and every roll shifts the random sequence for the
				// rest of the chunk.
				tryPlaceFallenLogStub(level, logPos, direction, logState, random);

				tryPlaceMoss(level, logPos.m_7494_(), random);
				tryPlaceMushroomBeside(level, logPos, direction, random);
			}

			return true;
		}

		return false;
	}

	private static void tryPlaceFallenLogStub(ServerLevel level, BlockPos logPos, Direction logDirection, BlockState woodState, RandomSource random) {
		if (random.m_188500_() > STUB_CHANCE_PER_LOG_BLOCK) {
			return;
		}

		// A coin flip picks the side, m_122427_ or m_122428_ of the log direction.
		Direction stubDirection = random.m_188499_() ? logDirection.m_122427_() : logDirection.m_122428_();

		BlockPos stubPos = logPos.m_121945_(stubDirection);

		if (!level.m_46749_(stubPos))
			return;
		if (!level.m_46859_(stubPos))
			return;

		// stubDirection.m_122424_() is passed as the side to skip; a log-tagged block on any other
		// horizontal side stops the stub.
		if (hasNearbyStub(level, stubPos, stubDirection.m_122424_())) {
			return;
		}

		// Stubs use the log form, while the main body keeps the wood form chosen by
		// getNearbyWoodState.
		BlockState stubState = getLogVariantState(woodState);

		if (stubState.m_61138_(RotatedPillarBlock.f_55923_)) {
			stubState = stubState.m_61124_(RotatedPillarBlock.f_55923_, stubDirection.m_122434_());
		}

		level.m_7731_(stubPos, stubState, 2);
	}

	private static boolean hasNearbyStub(ServerLevel level, BlockPos stubPos, Direction parentDirection) {
		for (Direction direction : Direction.Plane.HORIZONTAL) {
			if (direction == parentDirection) {
				continue;
			}

			BlockPos checkPos = stubPos.m_121945_(direction);

			if (!level.m_46749_(checkPos)) {
				continue;
			}

			if (level.m_8055_(checkPos).m_204336_(BlockTags.f_13106_)) {
				return true;
			}
		}

		return false;
	}

	private static BlockState getLogVariantState(BlockState woodState) {
		// Maps ns:x_wood to ns:x_log and ns:x_hyphae to ns:x_stem; a missing key, any other
		// suffix, or a lookup giving null or f_50016_ returns the input unchanged.
		ResourceLocation woodId = ForgeRegistries.BLOCKS.getKey(woodState.m_60734_());

		if (woodId == null) {
			return woodState;
		}

		String namespace = woodId.m_135827_();
		String path = woodId.m_135815_();

		if (path.endsWith("_wood")) {
			path = path.substring(0, path.length() - 5) + "_log";
		} else if (path.endsWith("_hyphae")) {
			path = path.substring(0, path.length() - 7) + "_stem";
		} else {
			return woodState;
		}

		Block logBlock = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(namespace, path));

		if (logBlock == null || logBlock == Blocks.f_50016_) {
			return woodState;
		}

		return logBlock.m_49966_();
	}

	private static boolean canPlaceFallenLog(ServerLevel level, BlockPos startGroundPos, Direction direction, int length) {
		// This check makes sure the new fallen log is far enough away
		// from any existing fallen logs before placing anything
		if (hasNearbyFallenLog(level, startGroundPos, FALLEN_LOG_SPACING_RADIUS)) {
			return false;
		}

		// The first failing check rejects the whole direction, so a partial log is never placed.
		for (int step = 0; step < length; step++) {
			BlockPos logPos = startGroundPos.m_5484_(direction, step).m_7494_();
			BlockPos abovePos = logPos.m_7494_();
			BlockPos belowPos = logPos.m_7495_();

			if (!level.m_46749_(logPos)) {
				return false;
			}

			if (!level.m_46749_(abovePos)) {
				return false;
			}

			if (!level.m_46749_(belowPos)) {
				return false;
			}

			BlockState below = level.m_8055_(belowPos);

			// Ground under each block must carry tag f_144274_ or be one of two listed blocks, the
			// same rule isGoodForestFloor applies to the start column.
			if (!below.m_204336_(BlockTags.f_144274_) && below.m_60734_() != Blocks.f_50440_ && below.m_60734_() != Blocks.f_152544_) {
				return false;
			}

			if (!level.m_46859_(logPos)) {
				return false;
			}

			// Rejects ground whose fluid state reports m_76170_() true.
			if (below.m_60819_().m_76170_()) {
				return false;
			}

			if (!level.m_46859_(abovePos) && !level.m_8055_(abovePos).m_247087_()) {
				return false;
			}

			// With radius 1, the 3×3×3 cube around each log block must hold no f_13035_-tagged
			// block.
			if (hasNearbyLeaves(level, logPos, MIN_LEAF_DISTANCE)) {
				return false;
			}
		}

		return true;
	}

	private static boolean isGoodForestFloor(ServerLevel level, BlockPos groundPos) {
		if (!level.m_46749_(groundPos))
			return false;
		if (!level.m_46749_(groundPos.m_7494_()))
			return false;

		BlockState ground = level.m_8055_(groundPos);
		BlockState above = level.m_8055_(groundPos.m_7494_());

		if (!ground.m_204336_(BlockTags.f_144274_) && ground.m_60734_() != Blocks.f_50440_ && ground.m_60734_() != Blocks.f_152544_)
			return false;
		if (!above.m_60795_() && !above.m_247087_())
			return false;

		// Runs last because it may scan 21 × 12 × 21 = 5292 positions at radius 10.
		if (!hasNearbyLogs(level, groundPos, TREE_SEARCH_RADIUS)) {
			return false;
		}

		return true;
	}

	private static BlockState getNearbyWoodState(ServerLevel level, BlockPos center) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

		// Ring by ring: at each r only positions with |dx| or |dz| equal to r are tested, so a hit
		// comes from the nearest ring; r = 1 tests 8 columns × 12 heights.
		for (int r = 1; r <= TREE_SEARCH_RADIUS; r++) {
			for (int dx = -r; dx <= r; dx++) {
				for (int dz = -r; dz <= r; dz++) {
					for (int dy = -3; dy <= 8; dy++) {
						if (Math.abs(dx) != r && Math.abs(dz) != r) {
							continue;
						}

						pos.m_122178_(
								center.m_123341_() + dx,
								center.m_123342_() + dy,
								center.m_123343_() + dz
						);

						if (!level.m_46749_(pos))
							continue;

						BlockState state = level.m_8055_(pos);

						if (state.m_204336_(BlockTags.f_13106_)) {
							// The found log is turned into its wood form, which becomes the fallen
							// log's block.
							return getWoodVariantState(state);
						}
					}
				}
			}
		}

		return null;
	}

	private static BlockState getWoodVariantState(BlockState logState) {
		ResourceLocation logId = ForgeRegistries.BLOCKS.getKey(logState.m_60734_());

		if (logId == null) {
			return logState;
		}

		String namespace = logId.m_135827_();
		String path = logId.m_135815_();

		// Every "stripped_" is removed first, so ns:stripped_x_log maps to ns:x_wood.
		path = path.replace("stripped_", "");

		if (path.endsWith("_log")) {
			path = path.substring(0, path.length() - 4) + "_wood";
		} else if (path.endsWith("_stem")) {
			path = path.substring(0, path.length() - 5) + "_hyphae";
		} else {
			return logState;
		}

		Block woodBlock = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(namespace, path));

		if (woodBlock == null || woodBlock == Blocks.f_50016_) {
			return logState;
		}

		return woodBlock.m_49966_();
	}

	private static void tryPlaceMoss(ServerLevel level, BlockPos mossPos, RandomSource random) {
		// Placement needs m_46859_ to hold at the spot and m_60710_ to accept moss there;
		// otherwise the roll is spent and nothing is placed.
		if (random.m_188500_() > MOSS_CARPET_CHANCE)
			return;
		if (!level.m_46749_(mossPos))
			return;
		if (!level.m_46859_(mossPos))
			return;

		BlockState moss = Blocks.f_152543_.m_49966_();

		if (moss.m_60710_(level, mossPos)) {
			level.m_7731_(mossPos, moss, 2);
		}
	}

	private static void tryPlaceMushroomBeside(ServerLevel level, BlockPos logPos, Direction logDirection, RandomSource random) {
		if (random.m_188500_() > MUSHROOM_CHANCE)
			return;

		Direction side = random.m_188499_() ? logDirection.m_122427_() : logDirection.m_122428_();

		// One step to a coin-flipped side of the log block, then up by m_7494_(); a further coin
		// flip picks between two mushroom blocks.
		BlockPos mushroomPos = logPos.m_121945_(side).m_7494_();

		if (!level.m_46749_(mushroomPos))
			return;
		if (!level.m_46749_(mushroomPos.m_7495_()))
			return;
		if (!level.m_46859_(mushroomPos))
			return;

		BlockState mushroom = random.m_188499_() ? Blocks.f_50072_.m_49966_() : Blocks.f_50073_.m_49966_();

		if (mushroom.m_60710_(level, mushroomPos)) {
			level.m_7731_(mushroomPos, mushroom, 2);
		}
	}

	/**
	 * Full box rather than rings: any log-tagged block within dx and dz ±radius and dy -3 to 8
	 * returns true.
	 */
	private static boolean hasNearbyLogs(ServerLevel level, BlockPos center, int radius) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

		for (int dx = -radius; dx <= radius; dx++) {
			for (int dy = -3; dy <= 8; dy++) {
				for (int dz = -radius; dz <= radius; dz++) {
					pos.m_122178_(
							center.m_123341_() + dx,
							center.m_123342_() + dy,
							center.m_123343_() + dz
					);

					if (!level.m_46749_(pos))
						continue;

					if (level.m_8055_(pos).m_204336_(BlockTags.f_13106_)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	private static boolean hasNearbyLeaves(ServerLevel level, BlockPos center, int radius) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

		for (int dx = -radius; dx <= radius; dx++) {
			for (int dy = -radius; dy <= radius; dy++) {
				for (int dz = -radius; dz <= radius; dz++) {
					pos.m_122178_(
							center.m_123341_() + dx,
							center.m_123342_() + dy,
							center.m_123343_() + dz
					);

					if (!level.m_46749_(pos))
						continue;

					if (level.m_8055_(pos).m_204336_(BlockTags.f_13035_)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	private static boolean hasNearbyFallenLog(ServerLevel level, BlockPos center, int radius) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

		for (int dx = -radius; dx <= radius; dx++) {
			// Only three layers are scanned: 13 × 3 × 13 = 507 positions at radius 6.
			for (int dy = -1; dy <= 1; dy++) {
				for (int dz = -radius; dz <= radius; dz++) {
					pos.m_122178_(
							center.m_123341_() + dx,
							center.m_123342_() + dy,
							center.m_123343_() + dz
					);

					if (!level.m_46749_(pos))
						continue;

					BlockState state = level.m_8055_(pos);

					if (!state.m_204336_(BlockTags.f_13106_)) {
						continue;
					}

					// Log-tagged blocks without the axis property are not counted.
					if (!state.m_61138_(RotatedPillarBlock.f_55923_)) {
						continue;
					}

					// Only count horizontal logs as fallen logs.
					// Vertical logs are normal tree trunks, not fallen logs.
					if (state.m_61143_(RotatedPillarBlock.f_55923_) != Direction.Axis.Y) {
						return true;
					}
				}
			}
		}

		return false;
	}

	private static String makeKey(ServerLevel level, ChunkPos pos) {
		// Same key format as the queue in CaveStoneSpikes: m_46472_().m_135782_() followed by
		// ":x,z".
		return level.m_46472_().m_135782_().toString() + ":" + pos.f_45578_ + "," + pos.f_45579_;
	}

	/**
	 * Entry holding the level, the chunk, and the m_46467_() value from which decoration may run.
	 */
	private static class PendingChunk {
		private final ServerLevel level;
		private final ChunkPos chunkPos;
		private final long decorateAt;

		private PendingChunk(ServerLevel level, ChunkPos chunkPos, long decorateAt) {
			this.level = level;
			this.chunkPos = chunkPos;
			this.decorateAt = decorateAt;
		}
	}
}
