/*
 * Scatters Blocks.f_50124_, set up as a floor-attached ButtonBlock state, on top of stone-like
 * ground in newly generated chunks. onChunkLoad queues each new server chunk once with a due time
 * 100 ticks past m_46467_, and onServerTick decorates at most four due, loaded chunks per tick.
 * decorateChunk walks every column and pairs each ground position with the one above it.
 * canPlacePebble filters each pair, and a 2.5% draw sends the survivors to placeFloorButton.
 * onServerStopped clears the shared queue and key set.
 */
package net.mcreator.naturalnature;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class CavePebbles {

	/**
	 * A draw above 0.025 skips the spot, so about 1 in 40 qualifying floors gets a block.
	 */
	private static final double PEBBLE_CHANCE_PER_STONE_FLOOR = 0.025D;

	private static final int DECORATION_DELAY_TICKS = 100;
	private static final int MAX_CHUNKS_PER_TICK = 4;

	private static final Queue<PendingChunk> PENDING_CHUNKS = new ArrayDeque<>();
	/**
	 * Cleared only when the server stops, so a chunk is queued at most once per server run.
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

		if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
			String key = makeKey(level, chunk.m_7697_());

			if (QUEUED_OR_DONE.contains(key))
				return;

			QUEUED_OR_DONE.add(key);
			// Stores the due time, so an m_46467_ value of 500 gives 600.
			PENDING_CHUNKS.add(new PendingChunk(level, chunk.m_7697_(), level.m_46467_() + DECORATION_DELAY_TICKS));
		}
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END)
			return;

		int processed = 0;
		int checked = 0;
		// Snapshot of the queue size, so entries re-added in this loop are not visited again in
		// the same tick.
		int maxChecks = PENDING_CHUNKS.size();

		while (!PENDING_CHUNKS.isEmpty() && processed < MAX_CHUNKS_PER_TICK && checked < maxChecks) {
			checked++;

			PendingChunk pending = PENDING_CHUNKS.poll();

			if (pending.level.m_46467_() < pending.decorateAt) {
				PENDING_CHUNKS.add(pending);
				continue;
			}

			// Chunk not loaded yet: try again a second later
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

		// Deterministic per chunk, derived from the world seed
		long seed = level.m_7328_()
				^ ((long) chunkPos.f_45578_ * 91827364513L)
				^ ((long) chunkPos.f_45579_ * 19283746571L)
				^ 0x0EB6138BL;

		// The extra XOR constant applies to every chunk, so for chunk (0,0) the seed is m_7328_
		// XORed with that constant rather than m_7328_ itself.
		RandomSource random = RandomSource.m_216335_(seed);
		BlockPos.MutableBlockPos groundPos = new BlockPos.MutableBlockPos();
		BlockPos.MutableBlockPos placePos = new BlockPos.MutableBlockPos();

		int minY = level.m_141937_();
		int maxY = level.m_151558_();

		int chunkX = chunkPos.f_45578_ << 4;
		int chunkZ = chunkPos.f_45579_ << 4;

		for (int x = 0; x < 16; x++) {
			for (int z = 0; z < 16; z++) {
				// Starts at minY because the ground may be the bottom layer. It stops at maxY-2 so
				// that placePos at y+1 stays below maxY.
				for (int y = minY; y < maxY - 1; y++) {
					groundPos.m_122178_(chunkX + x, y, chunkZ + z);
					// placePos tracks groundPos one layer up. Both are reset on every step.
					placePos.m_122178_(chunkX + x, y + 1, chunkZ + z);

					if (!canPlacePebble(level, placePos, groundPos))
						continue;

					// The draw is taken only after canPlacePebble passes, so each chunk's sequence
					// depends on the blocks present as well as on the seed.
					if (random.m_188500_() > PEBBLE_CHANCE_PER_STONE_FLOOR)
						continue;

					placeFloorButton(level, placePos.m_7949_(), Blocks.f_50124_, random);
				}
			}
		}
	}

	/**
	 * Checks run in cost order. Both positions must pass m_46749_, and placePos must pass
	 * m_46859_. The ground must pass isStoneFloor, must not have m_60819_().m_76170_() true, and
	 * must pass m_60783_ for Direction.UP.
	 */
	private static boolean canPlacePebble(ServerLevel level, BlockPos placePos, BlockPos groundPos) {
		if (!level.m_46749_(placePos) || !level.m_46749_(groundPos))
			return false;

		if (!level.m_46859_(placePos))
			return false;

		BlockState groundState = level.m_8055_(groundPos);

		if (!isStoneFloor(groundState))
			return false;

		if (groundState.m_60819_().m_76170_())
			return false;

		return groundState.m_60783_(level, groundPos, Direction.UP);
	}

	/**
	 * True for the seven listed blocks or any block in tag f_13061_.
	 */
	private static boolean isStoneFloor(BlockState state) {
		return state.m_60713_(Blocks.f_50069_)
				|| state.m_60713_(Blocks.f_152550_)
				|| state.m_60713_(Blocks.f_50334_)
				|| state.m_60713_(Blocks.f_50228_)
				|| state.m_60713_(Blocks.f_50122_)
				|| state.m_60713_(Blocks.f_152497_)
				|| state.m_60713_(Blocks.f_152496_)
				|| state.m_204336_(BlockTags.f_13061_);
	}

	private static void placeFloorButton(ServerLevel level, BlockPos placePos, Block button, RandomSource random) {
		// The state below uses ButtonBlock properties, so any other block returns without placing.
		if (!(button instanceof ButtonBlock))
			return;

		// Unpowered button lying on the floor, facing a random horizontal direction
		BlockState buttonState = button.m_49966_()
				.m_61124_(ButtonBlock.f_53179_, AttachFace.FLOOR)
				.m_61124_(ButtonBlock.f_54117_, Direction.Plane.HORIZONTAL.m_235690_(random))
				.m_61124_(ButtonBlock.f_51045_, false);

		// Placement happens only when the built state passes m_60710_ at placePos. Otherwise the
		// spot is left as it is.
		if (buttonState.m_60710_(level, placePos)) {
			level.m_7731_(placePos, buttonState, 2);
		}
	}

	/**
	 * For chunk (3,-2) the key is the string from m_46472_().m_135782_() followed by ":3,-2", so
	 * equal coordinates in different levels stay apart.
	 */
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
