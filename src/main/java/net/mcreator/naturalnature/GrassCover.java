/*
 * Plants vegetation on newly generated chunks a fixed delay after they load. onChunkLoad records
 * each new server chunk once in QUEUED_OR_DONE and appends a PendingChunk to the static
 * PENDING_CHUNKS queue. onServerTick, at the END phase, drains due and loaded entries into
 * decorateChunk. decorateChunk scans every column for Blocks.f_50440_ with an m_46859_ spot above
 * and passes that spot to placeRandomPlant. The random source is seeded per chunk, so one chunk's
 * choices repeat for the same level value, and onServerStopped clears both static collections.
 */
package net.mcreator.naturalnature;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class GrassCover {
	/**
	 * Threshold for the per-spot draw in decorateChunk: a spot is skipped only when the draw is
	 * greater than this value.
	 */
	private static final double PLANT_CHANCE_PER_GRASS_BLOCK = 1.0D;
	/**
	 * Added to the level's m_46467_() at queue time to form decorateAt; e.g. queued at 1000, the
	 * chunk is due at 1080.
	 */
	private static final int DECORATION_DELAY_TICKS = 80;
	/**
	 * Caps chunks decorated per tick; entries that are requeued as not due or not loaded do not
	 * count toward it.
	 */
	private static final int MAX_CHUNKS_PER_TICK = 4;

	/**
	 * FIFO of chunks awaiting decoration; entries not yet due go to the back rather than blocking
	 * the head.
	 */
	private static final Queue<PendingChunk> PENDING_CHUNKS = new ArrayDeque<>();
	/**
	 * Keys are only removed when the server stops, so each chunk is queued at most once per server
	 * run, even if it loads again.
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
		// Only chunks reported as new are decorated; chunks loaded from storage are ignored.
		if (!event.isNewChunk()) {
			return;
		}

		if (!(event.getLevel() instanceof ServerLevel level)) {
			return;
		}

		if (!(event.getChunk() instanceof LevelChunk chunk)) {
			return;
		}

		String key = makeKey(level, chunk.m_7697_());

		if (QUEUED_OR_DONE.contains(key)) {
			return;
		}

		// The key is recorded before the entry is queued, so a repeat load of the same level and
		// coordinates is ignored even while the first entry is still waiting.
		QUEUED_OR_DONE.add(key);
		PENDING_CHUNKS.add(new PendingChunk(level, chunk.m_7697_(), level.m_46467_() + DECORATION_DELAY_TICKS));
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}

		int processed = 0;
		int checked = 0;
		// maxChecks freezes the queue size at tick start. Waiting entries are appended back, so
		// without this bound the loop could keep re-polling them within one tick. Example: 10
		// queued, none due, so exactly 10 are polled and requeued, then the loop stops.
		int maxChecks = PENDING_CHUNKS.size();

		while (!PENDING_CHUNKS.isEmpty()
				&& processed < MAX_CHUNKS_PER_TICK
				&& checked < maxChecks) {
			checked++;

			PendingChunk pending = PENDING_CHUNKS.poll();

			// Not yet due: requeued unchanged for a later tick.
			if (pending.level.m_46467_() < pending.decorateAt) {
				PENDING_CHUNKS.add(pending);
				continue;
			}

			// When m_7232_ fails for the chunk coordinates, the entry is retried with a deadline
			// 20 ticks ahead instead of being dropped.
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

		// Mixes m_7328_() with each chunk coordinate times its own constant, so the draws depend
		// only on the level value and the chunk position.
		long seed = level.m_7328_() ^ ((long) chunkPos.f_45578_ * 77192834761L) ^ ((long) chunkPos.f_45579_ * 31894719283L);
		RandomSource random = RandomSource.m_216335_(seed);

		BlockPos.MutableBlockPos groundPos = new BlockPos.MutableBlockPos();
		BlockPos.MutableBlockPos plantPos = new BlockPos.MutableBlockPos();

		// y stops at maxY - 2, so plantPos at y + 1 stays below m_151558_().
		int minY = level.m_141937_();
		int maxY = level.m_151558_();

		// Shifting by 4 turns chunk coordinates into the chunk's corner block coordinates; e.g.
		// chunk x 3 gives block x 48.
		int chunkX = chunkPos.f_45578_ << 4;
		int chunkZ = chunkPos.f_45579_ << 4;

		for (int x = 0; x < 16; x++) {
			for (int z = 0; z < 16; z++) {
				for (int y = minY; y < maxY - 1; y++) {
					groundPos.m_122178_(chunkX + x, y, chunkZ + z);
					plantPos.m_122178_(chunkX + x, y + 1, chunkZ + z);

					BlockState groundState = level.m_8055_(groundPos);

					if (groundState.m_60734_() != Blocks.f_50440_) {
						continue;
					}

					if (!level.m_46859_(plantPos)) {
						continue;
					}

					if (random.m_188500_() > PLANT_CHANCE_PER_GRASS_BLOCK) {
						continue;
					}

					placeRandomPlant(level, plantPos.m_7949_(), random);
				}
			}
		}
	}

	private static void placeRandomPlant(ServerLevel level, BlockPos plantPos, RandomSource random) {
		// The bands are 0.42, 0.20, 0.18, 0.10 and 0.06 wide, with the rest from 0.96 up going to
		// mushrooms; e.g. a roll of 0.85 falls in the fourth band and places an f_50360_ double
		// plant.
		double roll = random.m_188500_();

		if (roll < 0.42D) {
			placeSinglePlant(level, plantPos, Blocks.f_50034_.m_49966_());
		} else if (roll < 0.62D) {
			placeDoublePlant(level, plantPos, Blocks.f_50359_.m_49966_());
		} else if (roll < 0.80D) {
			placeSinglePlant(level, plantPos, Blocks.f_50035_.m_49966_());
		} else if (roll < 0.90D) {
			placeDoublePlant(level, plantPos, Blocks.f_50360_.m_49966_());
		} else if (roll < 0.96D) {
			placeRandomFlower(level, plantPos, random);
		} else {
			placeRandomMushroom(level, plantPos, random);
		}
	}

	private static void placeSinglePlant(ServerLevel level, BlockPos plantPos, BlockState plantState) {
		// The state is written only where m_60710_ accepts it; otherwise the spot is left as it
		// was.
		if (plantState.m_60710_(level, plantPos)) {
			level.m_7731_(plantPos, plantState, 2);
		}
	}

	/**
	 * The upper cell must pass m_46749_ and m_46859_, and m_60710_ is checked on the lower
	 * position, before either half is written.
	 */
	private static void placeDoublePlant(ServerLevel level, BlockPos plantPos, BlockState plantState) {
		BlockPos topPos = plantPos.m_7494_();

		if (!level.m_46749_(topPos)) {
			return;
		}

		if (!level.m_46859_(topPos)) {
			return;
		}

		if (!plantState.m_60710_(level, plantPos)) {
			return;
		}

		// The lower half goes first, then the same state with the UPPER half value one block up.
		level.m_7731_(plantPos, plantState.m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.LOWER), 2);
		level.m_7731_(topPos, plantState.m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER), 2);
	}

	private static void placeRandomFlower(ServerLevel level, BlockPos plantPos, RandomSource random) {
		BlockState flowerState;

		// m_188503_(7) selects one of seven branches: cases 0 to 5 give one state each and default
		// handles the remaining value.
		switch (random.m_188503_(7)) {
			case 0:
				flowerState = Blocks.f_50111_.m_49966_();
				break;

			case 1:
				flowerState = Blocks.f_50112_.m_49966_();
				break;

			case 2:
				flowerState = Blocks.f_50115_.m_49966_();
				break;

			case 3:
				flowerState = Blocks.f_50120_.m_49966_();
				break;

			case 4:
				flowerState = Blocks.f_50121_.m_49966_();
				break;

			case 5:
				flowerState = Blocks.f_50071_.m_49966_();
				break;

			default:
				flowerState = Blocks.f_50114_.m_49966_();
				break;
		}

		placeSinglePlant(level, plantPos, flowerState);
	}

	private static void placeRandomMushroom(ServerLevel level, BlockPos plantPos, RandomSource random) {
		// One m_188499_() draw picks between the two states.
		BlockState mushroomState = random.m_188499_()
				? Blocks.f_50072_.m_49966_()
				: Blocks.f_50073_.m_49966_();

		placeSinglePlant(level, plantPos, mushroomState);
	}

	private static String makeKey(ServerLevel level, ChunkPos pos) {
		// Combines the level's m_46472_() location with chunk x and z, e.g. "<location>:3,-2", so
		// the same coordinates in different levels get different keys.
		return level.m_46472_().m_135782_() + ":" + pos.f_45578_ + "," + pos.f_45579_;
	}

	/**
	 * One queued chunk: its level, its position, and the m_46467_() value from which it may be
	 * decorated.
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
