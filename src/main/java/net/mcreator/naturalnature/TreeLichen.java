/*
 * Places Blocks.f_152475_ on the sides of upright trunk logs in newly generated server chunks,
 * using the same scheme as the branch pass. Chunk load events queue each new chunk once, and the
 * end-of-tick handler decorates up to MAX_CHUNKS_PER_TICK due chunks. decorateChunk scans the
 * whole chunk. A log qualifies when it is upright and a bounded breadth-first search through
 * connected logs reaches an f_13035_ block; each of its four horizontal sides then gets an
 * independent chance. The queue and key set are static, shared by all levels and cleared on server
 * stop.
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class TreeLichen {

	/**
	 * Drawn per side with no per-log gate, so a qualifying log expects 4 × 0.12 = 0.48 placements
	 * before the position checks, and it may get several.
	 */
	private static final double LICHEN_CHANCE_PER_LOG_SIDE = 0.12D;
	/**
	 * Caps the visited set in isConnectedToLeaves at 24 positions, start included.
	 */
	private static final int MAX_LOG_CONNECTION_SEARCH = 24;

	/**
	 * Added to m_46467_ at queue time; entries wait in onServerTick until that value is reached.
	 */
	private static final int DECORATION_DELAY_TICKS = 75;
	private static final int MAX_CHUNKS_PER_TICK = 4;

	private static final Queue<PendingChunk> PENDING_CHUNKS = new ArrayDeque<>();
	/**
	 * Keys are removed only when the server stops, so each chunk is queued at most once per server
	 * run.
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
		if (!event.isNewChunk())
			return;
		if (!(event.getLevel() instanceof ServerLevel level))
			return;
		if (!(event.getChunk() instanceof LevelChunk chunk))
			return;

		// Only new server-side chunks are keyed and queued, giving one entry per dimension and
		// chunk position.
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
		// Each queued chunk is looked at no more than once per tick
		int maxChecks = PENDING_CHUNKS.size();

		// The loop stops after four chunks are decorated or after maxChecks polls, so a requeued
		// entry is not looked at twice in the same tick.
		while (!PENDING_CHUNKS.isEmpty() && processed < MAX_CHUNKS_PER_TICK && checked < maxChecks) {
			checked++;
			PendingChunk pending = PENDING_CHUNKS.poll();

			if (pending.level.m_46467_() < pending.decorateAt) {
				PENDING_CHUNKS.add(pending);
				continue;
			}

			// The entry is requeued 20 after the current m_46467_ value instead of being dropped,
			// and its key stays marked.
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

		// Seeded per chunk so the result depends only on world seed and chunk position
		long seed = level.m_7328_() ^ ((long) chunkPos.f_45578_ * 68491874231L) ^ ((long) chunkPos.f_45579_ * 31894761283L);
		// Different multipliers from the branch pass give this pass its own random sequence for
		// the same chunk.
		RandomSource random = RandomSource.m_216335_(seed);
		BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

		int minY = level.m_141937_();
		int maxY = level.m_151558_();

		int startX = chunkPos.f_45578_ << 4;
		int startZ = chunkPos.f_45579_ << 4;

		for (int x = 0; x < 16; x++) {
			for (int z = 0; z < 16; z++) {
				// Covers the whole height range, since no block below the log is read here.
				for (int y = minY; y < maxY; y++) {
					mutablePos.m_122178_(startX + x, y, startZ + z);

					BlockState state = level.m_8055_(mutablePos);
					if (!isValidTreeTrunk(level, mutablePos, state))
						continue;

					// m_7949_() is passed because mutablePos is rewritten by the loop.
					tryPlaceLichen(level, mutablePos.m_7949_(), random);
				}
			}
		}
	}

	private static boolean isValidTreeTrunk(ServerLevel level, BlockPos pos, BlockState state) {
		if (!state.m_204336_(BlockTags.f_13106_))
			return false;

		// Only upright logs count as trunk; horizontal ones such as branches are skipped.
		if (state.m_61138_(RotatedPillarBlock.f_55923_)
				&& state.m_61143_(RotatedPillarBlock.f_55923_) != Direction.Axis.Y)
		return false;

		// The bounded search is the only leaf test here; no cube pre-check runs before it.
		return isConnectedToLeaves(level, pos);
	}

	private static void tryPlaceLichen(ServerLevel level, BlockPos logPos, RandomSource random) {
		List<Direction> sides = new ArrayList<>();
		for (Direction side : Direction.Plane.HORIZONTAL)
			sides.add(side);

		// Each side gets its own draw in shuffled order, so the shuffle decides which draw each
		// side receives.
		Collections.shuffle(sides, new Random(random.m_188505_()));

		for (Direction side : sides) {
			if (random.m_188500_() > LICHEN_CHANCE_PER_LOG_SIDE)
				continue;

			BlockPos lichenPos = logPos.m_121945_(side);

			if (!level.m_46749_(lichenPos))
				continue;
			if (!level.m_46859_(lichenPos))
				continue;

			// The face set to true is the one for side.m_122424_(). The state must pass m_60710_
			// at lichenPos before it is placed.
			BlockState lichenState = Blocks.f_152475_.m_49966_()
					.m_61124_(MultifaceBlock.m_153933_(side.m_122424_()), true);

			if (!lichenState.m_60710_(level, lichenPos))
				continue;

			level.m_7731_(lichenPos, lichenState, 2);
		}
	}

	/**
	 * Same bounded breadth-first search as the branch pass, but it returns only whether an
	 * f_13035_ block was reached. With a cap of 24, at most 23 logs beyond the start are queued.
	 */
	private static boolean isConnectedToLeaves(ServerLevel level, BlockPos start) {
		Queue<BlockPos> open = new ArrayDeque<>();
		Set<BlockPos> checked = new HashSet<>();

		open.add(start);
		checked.add(start);

		while (!open.isEmpty()) {
			BlockPos current = open.poll();

			for (Direction direction : Direction.values()) {
				BlockPos neighbor = current.m_121945_(direction);

				if (!level.m_46749_(neighbor))
					continue;

				BlockState neighborState = level.m_8055_(neighbor);

				if (neighborState.m_204336_(BlockTags.f_13035_))
					return true;

				if (!neighborState.m_204336_(BlockTags.f_13106_))
					continue;
				if (checked.size() >= MAX_LOG_CONNECTION_SEARCH)
					continue;
				if (!checked.add(neighbor))
					continue;

				open.add(neighbor);
			}
		}

		return false;
	}

	private static String makeKey(ServerLevel level, ChunkPos pos) {
		return level.m_46472_().m_135782_() + ":" + pos.f_45578_ + "," + pos.f_45579_;
	}

	/**
	 * Queue entry holding the level, the chunk position and the m_46467_ value from which the
	 * chunk may be decorated.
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
