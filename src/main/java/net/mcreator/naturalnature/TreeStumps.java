/*
 * Adds tree stumps, after a delay, to newly generated chunks that have logs nearby. onChunkLoad
 * records each new chunk under a per-level key and queues it with a target game time. onServerTick
 * takes due entries off the queue, at most four per tick, and calls decorateChunk. decorateChunk
 * picks random ground columns and passes each one to tryPlaceStump. A stump is a short upright
 * column of a nearby log type, with decorations placed around it, and every choice is drawn from
 * one random source seeded from the chunk coordinates. The queue and key set are static, shared by
 * all levels, and emptied when the server stops.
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
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber
public class TreeStumps {

	/**
	 * Up to eight random columns are tried per chunk, and the tries stop once two stumps stand.
	 * Each random draw is compared with the per-attempt chance, and the attempt is skipped when
	 * the draw is above it.
	 */
	private static final int STUMP_ATTEMPTS_PER_CHUNK = 8;
	private static final double STUMP_CHANCE_PER_ATTEMPT = 1.0;
	private static final int MAX_STUMPS_PER_CHUNK = 2;

	private static final double STUMP_ROOT_CHANCE = 1.00;
	private static final double STUMP_ROOT_SIDE_CHANCE = 0.00;
	private static final int MIN_STUMP_ROOT_LENGTH = 1;
	private static final int MAX_STUMP_ROOT_LENGTH = 2;

	/**
	 * Inclusive bounds on the number of log blocks stacked above the ground. tryPlaceStump draws
	 * with a bound of (3 − 1) + 1 = 3 and adds 1 to the result.
	 */
	private static final int MIN_STUMP_HEIGHT = 1;
	private static final int MAX_STUMP_HEIGHT = 3;

	private static final double BUTTON_CHANCE_PER_STUMP_LOG = 0.45;
	private static final double LICHEN_CHANCE_PER_SIDE = 0.18;

	private static final double ROOTED_DIRT_CHANCE = 0.75;
	private static final double MUSHROOM_CHANCE = 0.50;

	/**
	 * TREE_SEARCH_RADIUS limits both the log-presence scan and the ring search for a log type.
	 * STUMP_SPACING_RADIUS limits the scan for earlier stumps.
	 */
	private static final int TREE_SEARCH_RADIUS = 10;
	private static final int STUMP_SPACING_RADIUS = 7;

	/**
	 * The delay in game ticks between queueing a chunk and decorating it, and the cap on chunks
	 * decorated per server tick.
	 */
	private static final int DECORATION_DELAY_TICKS = 110;
	private static final int MAX_CHUNKS_PER_TICK = 4;

	/**
	 * Static and shared by every level; written from the event handlers and cleared in
	 * onServerStopped.
	 */
	private static final Queue<PendingChunk> PENDING_CHUNKS = new ArrayDeque<>();
	/**
	 * Holds the makeKey strings of chunks already queued, so a new chunk reported twice is queued
	 * only once.
	 */
	private static final Set<String> QUEUED_OR_DONE = new HashSet<>();

	// A world opened after the server stops starts with no keys and no queued chunks.
	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		PENDING_CHUNKS.clear();
		QUEUED_OR_DONE.clear();
	}

	@SubscribeEvent
	public static void onChunkLoad(ChunkEvent.Load event) {
		// Only freshly generated chunks in server levels are decorated; chunks loaded again from
		// disk are ignored.
		if (!event.isNewChunk())
			return;

		if (!(event.getLevel() instanceof ServerLevel level))
			return;

		if (!(event.getChunk() instanceof LevelChunk chunk))
			return;

		String key = makeKey(level, chunk.m_7697_());

		if (QUEUED_OR_DONE.contains(key))
			return;

		QUEUED_OR_DONE.add(key);

		// The key is recorded when the chunk is queued, not when it is decorated, and is removed
		// only when the server stops. Each chunk is queued at most once while the server runs, even
		// if it reloads before decoration.
		PENDING_CHUNKS.add(new PendingChunk(level, chunk.m_7697_(), level.m_46467_() + DECORATION_DELAY_TICKS));
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END)
			return;

		// maxChecks limits the number of polls to the queue length at entry, so an entry re-added
		// during this tick is not polled again until the next one. For example, with ten entries
		// of which two are due, those two are decorated and the other eight each move to the tail
		// once.
		int processed = 0;
		int checked = 0;
		int maxChecks = PENDING_CHUNKS.size();

		while (!PENDING_CHUNKS.isEmpty() && processed < MAX_CHUNKS_PER_TICK && checked < maxChecks) {
			checked++;

			PendingChunk pending = PENDING_CHUNKS.poll();

			// An entry that is not yet due goes back to the tail unchanged, so the queue rotates
			// instead of stalling on it.
			if (pending.level.m_46467_() < pending.decorateAt) {
				PENDING_CHUNKS.add(pending);
				continue;
			}

			// Chunk not loaded yet: retry a second later
			if (!pending.level.m_7232_(pending.chunkPos.f_45578_, pending.chunkPos.f_45579_)) {
				// The retry time is rebuilt as the current game time plus 20 ticks. This re-add
				// does not count toward processed.
				PENDING_CHUNKS.add(new PendingChunk(pending.level, pending.chunkPos, pending.level.m_46467_() + 20));
				continue;
			}

			LevelChunk chunk = pending.level.m_6325_(pending.chunkPos.f_45578_, pending.chunkPos.f_45579_);

			decorateChunk(pending.level, chunk);

			// Only real decorations count against MAX_CHUNKS_PER_TICK.
			processed++;
		}
	}

	private static void decorateChunk(ServerLevel level, LevelChunk chunk) {
		ChunkPos chunkPos = chunk.m_7697_();

		// Deterministic per-chunk seed derived from the world seed
		long seed = level.m_7328_() ^ chunkPos.f_45578_ * 73492817491L ^ chunkPos.f_45579_ * 29481736491L;

		// Because * binds tighter than ^, the seed is the level value ^ (x × 73492817491) ^ (z ×
		// 29481736491). The same chunk therefore gets the same sequence of draws each time it is
		// decorated.
		RandomSource random = RandomSource.m_216335_(seed);

		// Shifting left by 4 multiplies by 16, giving the chunk's lowest block coordinate. Chunk x
		// = 3 gives 48, and the offsets below keep worldX within 48..63.
		int chunkX = chunkPos.f_45578_ << 4;
		int chunkZ = chunkPos.f_45579_ << 4;

		int placed = 0;

		for (int i = 0; i < STUMP_ATTEMPTS_PER_CHUNK && placed < MAX_STUMPS_PER_CHUNK; i++) {
			if (random.m_188500_() > STUMP_CHANCE_PER_ATTEMPT)
				continue;

			int worldX = chunkX + random.m_188503_(16);
			int worldZ = chunkZ + random.m_188503_(16);

			// The heightmap value minus one is the top block of the column with leaves ignored,
			// and tryPlaceStump treats that block as the ground.
			int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, worldX, worldZ) - 1;

			BlockPos groundPos = new BlockPos(worldX, y, worldZ);

			if (tryPlaceStump(level, groundPos, random)) {
				placed++;
			}
		}
	}

	private static boolean tryPlaceStump(ServerLevel level, BlockPos groundPos, RandomSource random) {
		// The cheap block checks inside isGoodStumpGround run before the spacing scan and the
		// log-type search, both of which scan large volumes.
		if (!isGoodStumpGround(level, groundPos))
			return false;

		if (hasNearbyStump(level, groundPos, STUMP_SPACING_RADIUS))
			return false;

		BlockState logState = getNearbyLogState(level, groundPos);

		if (logState == null)
			return false;

		int height = MIN_STUMP_HEIGHT + random.m_188503_((MAX_STUMP_HEIGHT - MIN_STUMP_HEIGHT) + 1);

		// Every stump position is checked before any block is set, so a failed check leaves no
		// partial column behind.
		for (int i = 1; i <= height; i++) {
			BlockPos stumpPos = groundPos.m_6630_(i);

			if (!level.m_46749_(stumpPos))
				return false;

			if (!level.m_46859_(stumpPos))
				return false;
		}

		BlockState stumpState = getLogVariantState(logState);

		// Forcing the vertical axis makes the column stand upright even when the nearby log lies
		// sideways. hasNearbyStump relies on this axis to recognise the column as a stump later.
		if (stumpState.m_61138_(RotatedPillarBlock.f_55923_)) {
			stumpState = stumpState.m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y);
		}

		for (int i = 1; i <= height; i++) {
			BlockPos stumpPos = groundPos.m_6630_(i);

			level.m_7731_(stumpPos, stumpState, 2);

			tryPlaceButton(level, stumpPos, stumpState, random);
			tryPlaceLichen(level, stumpPos, random);
		}

		// Roots start one block above the ground, level with the bottom log.
		placeStumpRoots(level, groundPos.m_7494_(), stumpState, random);
		placeRootedDirtAround(level, groundPos, random);
		tryPlaceMushroomAround(level, groundPos, random);

		return true;
	}

	// Maps "_wood"/"_hyphae" blocks to their "_log"/"_stem" counterparts
	private static BlockState getLogVariantState(BlockState state) {
		ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(state.m_60734_());

		if (blockId == null)
			return state;

		String namespace = blockId.m_135827_();
		String path = blockId.m_135815_();

		// "oak_wood" loses its five-character suffix and becomes "oak_log"; "_hyphae" is seven
		// characters long and becomes "_stem". Any other id returns the input state unchanged.
		if (path.endsWith("_wood")) {
			path = path.substring(0, path.length() - 5) + "_log";
		} else if (path.endsWith("_hyphae")) {
			path = path.substring(0, path.length() - 7) + "_stem";
		} else {
			return state;
		}

		Block logBlock = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(namespace, path));

		// If the derived id has no usable registered block, the original state is kept.
		if (logBlock == null || logBlock == Blocks.f_50016_)
			return state;

		// The derived block's default state is returned, so properties of the input such as its
		// axis are not carried over; tryPlaceStump sets the axis afterwards.
		return logBlock.m_49966_();
	}

	private static void placeStumpRoots(ServerLevel level, BlockPos basePos, BlockState stumpState, RandomSource random) {
		if (random.m_188500_() > STUMP_ROOT_CHANCE)
			return;

		List<Direction> directions = new ArrayList<>();

		for (Direction direction : Direction.Plane.HORIZONTAL) {
			directions.add(direction);
		}

		// Shuffling with a java.util.Random seeded from the chunk's random source keeps the
		// direction order reproducible for the same chunk seed.
		Collections.shuffle(directions, new Random(random.m_188505_()));

		for (Direction direction : directions) {
			if (random.m_188500_() > STUMP_ROOT_SIDE_CHANCE)
				continue;

			// The length bound is (2 − 1) + 1 = 2, so a root is one or two blocks long.
			int length = MIN_STUMP_ROOT_LENGTH + random.m_188503_((MAX_STUMP_ROOT_LENGTH - MIN_STUMP_ROOT_LENGTH) + 1);

			for (int step = 1; step <= length; step++) {
				BlockPos rootPos = basePos.m_5484_(direction, step);

				// A root stops at its first unsuitable step, so a two-block root never has a gap.
				if (!canPlaceStumpRoot(level, rootPos)) {
					break;
				}

				BlockState rootState = stumpState;

				if (rootState.m_61138_(RotatedPillarBlock.f_55923_)) {
					// Each root block lies along the axis of its own direction, pointing away from
					// the stump.
					rootState = rootState.m_61124_(RotatedPillarBlock.f_55923_, direction.m_122434_());
				}

				level.m_7731_(rootPos, rootState, 2);
			}
		}
	}

	private static boolean canPlaceStumpRoot(ServerLevel level, BlockPos rootPos) {
		if (!level.m_46749_(rootPos) || !level.m_46749_(rootPos.m_7495_()))
			return false;

		if (!level.m_46859_(rootPos))
			return false;

		BlockState groundState = level.m_8055_(rootPos.m_7495_());

		if (groundState.m_60819_().m_76170_())
			return false;

		return groundState.m_60783_(level, rootPos.m_7495_(), Direction.UP);
	}

	private static boolean isGoodStumpGround(ServerLevel level, BlockPos groundPos) {
		if (!level.m_46749_(groundPos) || !level.m_46749_(groundPos.m_7494_()))
			return false;

		BlockState ground = level.m_8055_(groundPos);
		BlockState above = level.m_8055_(groundPos.m_7494_());

		// The ground must carry the block tag or be one of three specific blocks. One of those
		// blocks is the one placeRootedDirtAround writes.
		if (!(ground.m_204336_(BlockTags.f_144274_) || ground.m_60713_(Blocks.f_50440_) || ground.m_60713_(Blocks.f_152544_) || ground.m_60713_(Blocks.f_152549_)))
			return false;

		if (!(above.m_60795_() || above.m_247087_()))
			return false;

		// This check runs last because its scan covers 21 × 12 × 21 = 5292 positions.
		return hasNearbyLogs(level, groundPos, TREE_SEARCH_RADIUS);
	}

	private static void tryPlaceButton(ServerLevel level, BlockPos stumpPos, BlockState stumpState, RandomSource random) {
		// A log gets at most one button: the first shuffled side that is free and accepts the
		// button receives it, and the method then returns.
		if (random.m_188500_() > BUTTON_CHANCE_PER_STUMP_LOG)
			return;

		// Returns early for wood types whose derived id has no button.
		Block button = getMatchingButton(stumpState.m_60734_());

		if (!(button instanceof ButtonBlock))
			return;

		List<Direction> sides = new ArrayList<>();

		for (Direction side : Direction.Plane.HORIZONTAL) {
			sides.add(side);
		}

		Collections.shuffle(sides, new Random(random.m_188505_()));

		for (Direction side : sides) {
			BlockPos buttonPos = stumpPos.m_121945_(side);

			if (!level.m_46749_(buttonPos) || !level.m_46859_(buttonPos))
				continue;

			// The button is wall-mounted and faces the side it sits on, away from the log.
			BlockState buttonState = button.m_49966_().m_61124_(ButtonBlock.f_53179_, AttachFace.WALL).m_61124_(ButtonBlock.f_54117_, side).m_61124_(ButtonBlock.f_51045_, false);

			if (!buttonState.m_60710_(level, buttonPos))
				continue;

			level.m_7731_(buttonPos, buttonState, 2);
			return;
		}
	}

	private static void tryPlaceLichen(ServerLevel level, BlockPos stumpPos, RandomSource random) {
		for (Direction side : Direction.Plane.HORIZONTAL) {
			// Unlike buttons, each side rolls on its own at 18%, so one log can carry up to four
			// lichen patches.
			if (random.m_188500_() > LICHEN_CHANCE_PER_SIDE)
				continue;

			BlockPos lichenPos = stumpPos.m_121945_(side);

			if (!level.m_46749_(lichenPos) || !level.m_46859_(lichenPos))
				continue;

			BlockState lichenState = Blocks.f_152475_.m_49966_().m_61124_(MultifaceBlock.m_153933_(side.m_122424_()), true);

			if (!lichenState.m_60710_(level, lichenPos))
				continue;

			level.m_7731_(lichenPos, lichenState, 2);
		}
	}

	private static void placeRootedDirtAround(ServerLevel level, BlockPos groundPos, RandomSource random) {
		// The gate passes with chance 0.75, and each eligible side then converts with chance 0.65,
		// about 0.49 per side overall.
		if (random.m_188500_() > ROOTED_DIRT_CHANCE)
			return;

		for (Direction direction : Direction.Plane.HORIZONTAL) {
			BlockPos dirtPos = groundPos.m_121945_(direction);

			if (!level.m_46749_(dirtPos) || !level.m_46749_(dirtPos.m_7494_()))
				continue;

			BlockState dirtState = level.m_8055_(dirtPos);
			BlockState aboveState = level.m_8055_(dirtPos.m_7494_());

			if (!(dirtState.m_204336_(BlockTags.f_144274_) || dirtState.m_60713_(Blocks.f_50440_)))
				continue;

			if (!(aboveState.m_60795_() || aboveState.m_247087_()))
				continue;

			if (random.m_188500_() < 0.65) {
				level.m_7731_(dirtPos, Blocks.f_152549_.m_49966_(), 2);
			}
		}
	}

	private static void tryPlaceMushroomAround(ServerLevel level, BlockPos groundPos, RandomSource random) {
		if (random.m_188500_() > MUSHROOM_CHANCE)
			return;

		List<Direction> sides = new ArrayList<>();

		for (Direction side : Direction.Plane.HORIZONTAL) {
			sides.add(side);
		}

		Collections.shuffle(sides, new Random(random.m_188505_()));

		for (Direction side : sides) {
			BlockPos mushroomPos = groundPos.m_121945_(side).m_7494_();

			if (!level.m_46749_(mushroomPos) || !level.m_46859_(mushroomPos))
				continue;

			BlockState mushroomState;

			// A coin flip for each tried side picks between the two mushroom blocks, so a side
			// rejected for one type is not retried with the other.
			if (random.m_188499_()) {
				mushroomState = Blocks.f_50072_.m_49966_();
			} else {
				mushroomState = Blocks.f_50073_.m_49966_();
			}

			if (!mushroomState.m_60710_(level, mushroomPos))
				continue;

			level.m_7731_(mushroomPos, mushroomState, 2);
			return;
		}
	}

	// Searches outward ring by ring so the closest log is found first
	private static BlockState getNearbyLogState(ServerLevel level, BlockPos center) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

		// Ring r covers only the outer square of side 2r + 1, which is 8 columns at r = 1 and 16
		// at r = 2, each checked at heights −3..+8. The centre column is never examined, and the
		// first block with the log tag is returned.
		for (int r = 1; r <= TREE_SEARCH_RADIUS; r++) {
			for (int dx = -r; dx <= r; dx++) {
				for (int dz = -r; dz <= r; dz++) {
					for (int dy = -3; dy <= 8; dy++) {
						// Inner columns were already covered by smaller rings.
						if (Math.abs(dx) != r && Math.abs(dz) != r)
							continue;

						pos.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);

						if (!level.m_46749_(pos))
							continue;

						BlockState state = level.m_8055_(pos);

						if (state.m_204336_(BlockTags.f_13106_)) {
							return state;
						}
					}
				}
			}
		}

		return null;
	}

	private static boolean hasNearbyLogs(ServerLevel level, BlockPos center, int radius) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

		// Any block with the log tag inside the box ends the scan.
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dy = -3; dy <= 8; dy++) {
				for (int dz = -radius; dz <= radius; dz++) {
					pos.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);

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

	// An upright log with no leaves around it is treated as an existing stump
	private static boolean hasNearbyStump(ServerLevel level, BlockPos center, int radius) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

		for (int dx = -radius; dx <= radius; dx++) {
			// Heights 0..4 above the ground cover a stump of up to three logs standing on it.
			for (int dy = 0; dy <= 4; dy++) {
				for (int dz = -radius; dz <= radius; dz++) {
					pos.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);

					if (!level.m_46749_(pos))
						continue;

					BlockState state = level.m_8055_(pos);

					if (!state.m_204336_(BlockTags.f_13106_))
						continue;

					if (!state.m_61138_(RotatedPillarBlock.f_55923_))
						continue;

					// Only vertical-axis logs count, so root logs placed along X or Z do not count
					// toward spacing.
					if (state.m_61143_(RotatedPillarBlock.f_55923_) != Direction.Axis.Y)
						continue;

					// Each upright log triggers a 7 × 7 × 7 leaf scan of 343 positions. An upright
					// log with leaves nearby is taken to be a living trunk rather than a stump.
					if (!hasNearbyLeaves(level, pos, 3)) {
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
					pos.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);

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

	// Derives the wood type's button id from the log id
	private static Block getMatchingButton(Block logBlock) {
		// For example, "stripped_spruce_log" becomes "spruce" and then "spruce_button" in the same
		// namespace. An unknown suffix or a result that is not a button gives null.
		ResourceLocation logId = ForgeRegistries.BLOCKS.getKey(logBlock);

		if (logId == null)
			return null;

		String namespace = logId.m_135827_();
		String path = logId.m_135815_();

		// replace removes "stripped_" wherever it occurs in the path.
		path = path.replace("stripped_", "");

		if (path.endsWith("_log")) {
			path = path.substring(0, path.length() - 4);
		} else if (path.endsWith("_wood")) {
			path = path.substring(0, path.length() - 5);
		} else if (path.endsWith("_stem")) {
			path = path.substring(0, path.length() - 5);
		} else if (path.endsWith("_hyphae")) {
			path = path.substring(0, path.length() - 7);
		} else {
			return null;
		}

		Block button = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(namespace, path + "_button"));

		if (button instanceof ButtonBlock) {
			return button;
		}

		return null;
	}

	private static String makeKey(ServerLevel level, ChunkPos pos) {
		// The key is the level's id text followed by ":x,z", so equal chunk coordinates in
		// different levels give distinct keys.
		return level.m_46472_().m_135782_() + ":" + pos.f_45578_ + "," + pos.f_45579_;
	}

	/**
	 * A queue entry holding a level, a chunk position and the game time from which the chunk may
	 * be decorated.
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
