/*
 * Queues new server chunks once, with a 120-tick delay, and decorates up to four due, loaded
 * chunks per server tick, using the same PENDING_CHUNKS and QUEUED_OR_DONE pattern. decorateChunk
 * walks every ground position and the one above it in three steps, each gated by
 * biome.m_198904_(pos). First, four plant blocks above are turned into Blocks.f_50036_ one time in
 * ten and otherwise removed with m_46961_. Second, Blocks.f_50125_ is placed on m_60795_ positions
 * above tag f_13035_ ground. Third, four ground types under a block accepted by
 * isSnowyOrPlantAbove become getSnowGrassState(). A random seeded from the chunk drives the
 * chances, so the same world seed gives the same result.
 */
package net.mcreator.naturalnature;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber
public class SnowDepth {

	/**
	 * Compared as !(draw > 1.0), so at 1.0 a qualifying position is skipped only when the draw
	 * from m_188500_() exceeds 1.0. The draw is still taken and shifts later rolls.
	 */
	private static final double SNOW_REPLACE_CHANCE = 1.0;
	private static final int DECORATION_DELAY_TICKS = 120;
	private static final int MAX_CHUNKS_PER_TICK = 4;

	private static final Queue<PendingChunk> PENDING_CHUNKS = new ArrayDeque<>();
	/**
	 * The keys come from makeKey and are cleared only in onServerStopped.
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
		if (!event.isNewChunk()) return;
		if (!(event.getLevel() instanceof ServerLevel level)) return;
		if (!(event.getChunk() instanceof LevelChunk chunk)) return;

		String key = makeKey(level, chunk.m_7697_());
		if (QUEUED_OR_DONE.contains(key)) return;

		QUEUED_OR_DONE.add(key);
		PENDING_CHUNKS.add(new PendingChunk(level, chunk.m_7697_(), level.m_46467_() + DECORATION_DELAY_TICKS));
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;

		int processed = 0;
		int checked = 0;
		// Without this cap on polls, entries that are not due, which are requeued at the tail,
		// would keep the loop spinning within one tick.
		int maxChecks = PENDING_CHUNKS.size();

		while (!PENDING_CHUNKS.isEmpty() && processed < MAX_CHUNKS_PER_TICK && checked < maxChecks) {
			checked++;
			PendingChunk pending = PENDING_CHUNKS.poll();

			if (pending.level.m_46467_() < pending.decorateAt) {
				PENDING_CHUNKS.add(pending);
				continue;
			}

			// Chunk not loaded right now: retry a second later
			if (!pending.level.m_7232_(pending.chunkPos.f_45578_, pending.chunkPos.f_45579_)) {
				// The retry is due 20 past now, and the key stays in QUEUED_OR_DONE, so no second
				// entry can be added meanwhile.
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
		// Deterministic per-chunk random derived from the world seed
		long seed = level.m_7328_() ^ ((long) chunkPos.f_45578_ * 384739201L) ^ ((long) chunkPos.f_45579_ * 918273645L);
		RandomSource random = RandomSource.m_216335_(seed);
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos();
		int minY = level.m_141937_();
		int maxY = level.m_151558_();
		int startX = chunkPos.f_45578_ << 4;
		int startZ = chunkPos.f_45579_ << 4;

		for (int x = 0; x < 16; x++) {
			for (int z = 0; z < 16; z++) {
				// y stops at maxY - 2 so that above stays below maxY.
				for (int y = minY; y < maxY - 1; y++) {
					pos.m_122178_(startX + x, y, startZ + z);
					above.m_122178_(startX + x, y + 1, startZ + z);
					BlockState groundState = level.m_8055_(pos);
					// aboveState is read once, so the second and third steps still see the block
					// that was above before the first step replaced or removed it.
					BlockState aboveState = level.m_8055_(above);

					if (isSnowyPlantToClean(aboveState)
							&& level.m_204166_(pos).m_203334_().m_198904_(pos)) {
						// A draw is taken only when the first step's conditions hold. A draw below
						// 0.10 keeps a block at that spot, and any other draw removes it.
						if (random.m_188500_() < 0.10) {
							level.m_7731_(above, Blocks.f_50036_.m_49966_(), 2);
						} else {
							// The false argument is passed through to m_46961_ unchanged.
							level.m_46961_(above, false);
						}
					}

					if (groundState.m_204336_(BlockTags.f_13035_)
							&& aboveState.m_60795_()
							&& level.m_204166_(pos).m_203334_().m_198904_(pos)) {
						level.m_7731_(above, Blocks.f_50125_.m_49966_(), 2);
					}

					if ((groundState.m_60734_() == Blocks.f_50440_
							|| groundState.m_60734_() == Blocks.f_50493_
							|| groundState.m_60734_() == Blocks.f_50546_
							|| groundState.m_60734_() == Blocks.f_50599_)
							&& isSnowyOrPlantAbove(aboveState)) {
						// The biome is looked up again here. m_204166_ can be called up to three
						// times for one position.
						Biome biome = level.m_204166_(pos).m_203334_();
						if (biome.m_198904_(pos)
								&& !(random.m_188500_() > SNOW_REPLACE_CHANCE)) {
							// getSnowGrassState() does a registry lookup on every replacement
							// rather than once per chunk.
							level.m_7731_(pos, getSnowGrassState(), 2);
						}
					}
				}
			}
		}
	}

	/**
	 * Matches exactly four blocks, the same four that isSnowyOrPlantAbove accepts among its
	 * others.
	 */
	private static boolean isSnowyPlantToClean(BlockState state) {
		return state.m_60734_() == Blocks.f_50034_
				|| state.m_60734_() == Blocks.f_50359_
				|| state.m_60734_() == Blocks.f_50035_
				|| state.m_60734_() == Blocks.f_50360_;
	}

	/**
	 * Accepts Blocks.f_50125_, which the second step may just have placed, but since aboveState is
	 * read before that placement, the third step still judges by the older block.
	 */
	private static boolean isSnowyOrPlantAbove(BlockState aboveState) {
		return aboveState.m_60734_() == Blocks.f_50125_
				|| aboveState.m_60734_() == Blocks.f_50034_
				|| aboveState.m_60734_() == Blocks.f_50359_
				|| aboveState.m_60734_() == Blocks.f_50035_
				|| aboveState.m_60734_() == Blocks.f_50360_
				|| aboveState.m_60734_() == Blocks.f_50036_
				|| aboveState.m_60734_() == Blocks.f_50111_
				|| aboveState.m_60734_() == Blocks.f_50112_
				|| aboveState.m_60734_() == Blocks.f_50113_
				|| aboveState.m_60734_() == Blocks.f_50114_
				|| aboveState.m_60734_() == Blocks.f_50115_
				|| aboveState.m_60734_() == Blocks.f_50116_
				|| aboveState.m_60734_() == Blocks.f_50117_
				|| aboveState.m_60734_() == Blocks.f_50118_
				|| aboveState.m_60734_() == Blocks.f_50119_
				|| aboveState.m_60734_() == Blocks.f_50120_
				|| aboveState.m_60734_() == Blocks.f_50121_
				|| aboveState.m_60734_() == Blocks.f_50071_
				|| aboveState.m_204336_(BlockTags.f_13039_)
				|| aboveState.m_204336_(BlockTags.f_13098_)
				|| aboveState.m_204336_(BlockTags.f_13093_);
	}

	private static String makeKey(ServerLevel level, ChunkPos pos) {
		// Builds "<m_135782_() of m_46472_()>:x,z", so the same coordinates in two levels give
		// distinct keys.
		return level.m_46472_().m_135782_() + ":" + pos.f_45578_ + "," + pos.f_45579_;
	}

	private static BlockState getSnowGrassState() {
		// Looks up "natural_nature:snow_grass". If the result is null or Blocks.f_50016_, the
		// ground is set to Blocks.f_50127_ instead.
		Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("natural_nature", "snow_grass"));
		if (block != null && block != Blocks.f_50016_) return block.m_49966_();
		return Blocks.f_50127_.m_49966_();
	}

	/**
	 * Holds the level, the chunk position and the due time. The retry path builds a new instance
	 * instead of changing fields.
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
