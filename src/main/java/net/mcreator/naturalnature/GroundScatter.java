/*
 * Places floor-mounted buttons on the surface of newly generated chunks. Each button is either
 * Blocks.f_50124_ or a button matched to a nearby f_13106_-tagged block. onChunkLoad records each
 * new server chunk once and queues it with a due time, onServerTick decorates up to
 * MAX_CHUNKS_PER_TICK due and loaded chunks per tick, and onServerStopped empties both static
 * collections. decorateChunk takes one heightmap position per column, filters it with
 * canDecorateGround and rolls once to choose the f_50124_ button, a wood button from
 * getNearbyWoodButton and getMatchingButton, or nothing.
 */
package net.mcreator.naturalnature;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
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
public class GroundScatter {
	/**
	 * The two bands are stacked: rolls below 0.025 pick the f_50124_ button and rolls from 0.025
	 * up to 0.05 pick the wood-matched one.
	 */
	private static final double STONE_CHANCE_PER_SURFACE_BLOCK = 0.025D;
	private static final double STICK_CHANCE_PER_SURFACE_BLOCK = 0.025D;

	/**
	 * Largest ring distance searched around the placement spot in x and z.
	 */
	private static final int TREE_SEARCH_RADIUS = 6;
	/**
	 * Ticks from queueing to decoration; e.g. queued at 500, the chunk is due at 540.
	 */
	private static final int DECORATION_DELAY_TICKS = 40;
	private static final int MAX_CHUNKS_PER_TICK = 4;

	/**
	 * FIFO of chunks awaiting decoration; waiting entries rotate to the back.
	 */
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
		// Chunks loaded from storage are skipped; only new ones are decorated.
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

		// Recording the key before queueing makes repeat loads of the same level and coordinates
		// no-ops.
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
		// The queue size is frozen at tick start so requeued waiting entries are polled at most
		// once per tick; e.g. with 6 queued and none due, 6 polls happen.
		int maxChecks = PENDING_CHUNKS.size();

		while (!PENDING_CHUNKS.isEmpty()
				&& processed < MAX_CHUNKS_PER_TICK
				&& checked < maxChecks) {
			checked++;

			PendingChunk pending = PENDING_CHUNKS.poll();

			// Not yet due: requeued unchanged.
			if (pending.level.m_46467_() < pending.decorateAt) {
				PENDING_CHUNKS.add(pending);
				continue;
			}

			// If m_7232_ fails for the chunk coordinates, the entry is retried 20 ticks later
			// rather than dropped.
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

		// The per-chunk seed mixes m_7328_() with the chunk coordinates, so draws repeat for the
		// same chunk and level value.
		long seed = level.m_7328_() ^ ((long) chunkPos.f_45578_ * 91827364513L) ^ ((long) chunkPos.f_45579_ * 19283746571L);
		RandomSource random = RandomSource.m_216335_(seed);

		int chunkX = chunkPos.f_45578_ << 4;
		int chunkZ = chunkPos.f_45579_ << 4;

		for (int x = 0; x < 16; x++) {
			for (int z = 0; z < 16; z++) {
				int worldX = chunkX + x;
				int worldZ = chunkZ + z;

				// The heightmap gives the first y above the top motion-blocking, non-leaf block,
				// so placePos is the open spot and groundPos the block under it.
				int y = level.m_6924_(
						Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
						worldX,
						worldZ
				);

				BlockPos placePos = new BlockPos(worldX, y, worldZ);
				BlockPos groundPos = placePos.m_7495_();

				// Rejected columns take no random draw, so later rolls depend on which columns
				// pass.
				if (!canDecorateGround(level, placePos, groundPos)) {
					continue;
				}

				double roll = random.m_188500_();

				// E.g. a roll of 0.01 places the f_50124_ button, 0.03 tries a wood button, and
				// 0.5 places nothing.
				if (roll < STONE_CHANCE_PER_SURFACE_BLOCK) {
					placeFloorButton(level, placePos, Blocks.f_50124_, random);
				} else if (roll < STONE_CHANCE_PER_SURFACE_BLOCK + STICK_CHANCE_PER_SURFACE_BLOCK) {
					Block stickButton = getNearbyWoodButton(level, placePos);

					// getNearbyWoodButton returns null when nothing in range matches; instanceof
					// is false for null, so the column stays bare.
					if (stickButton instanceof ButtonBlock) {
						placeFloorButton(level, placePos, stickButton, random);
					}
				}
			}
		}
	}

	private static boolean canDecorateGround(ServerLevel level, BlockPos placePos, BlockPos groundPos) {
		// Both positions must pass m_46749_ before any state is read.
		if (!level.m_46749_(placePos) || !level.m_46749_(groundPos)) {
			return false;
		}

		if (!level.m_46859_(placePos)) {
			return false;
		}

		BlockState groundState = level.m_8055_(groundPos);

		// Ground with tag f_13035_, f_13106_ or f_13047_, or ground that is one of the three
		// listed blocks, is rejected.
		if (groundState.m_204336_(BlockTags.f_13035_)) {
			return false;
		}

		if (groundState.m_204336_(BlockTags.f_13106_)) {
			return false;
		}

		if (groundState.m_204336_(BlockTags.f_13047_)) {
			return false;
		}

		if (groundState.m_60713_(Blocks.f_50182_)
				|| groundState.m_60713_(Blocks.f_50180_)
				|| groundState.m_60713_(Blocks.f_50181_)) {
			return false;
		}

		// Ground whose fluid state reports m_76170_() is rejected.
		if (groundState.m_60819_().m_76170_()) {
			return false;
		}

		// The last test is m_60783_ on the ground's top face at groundPos.
		return groundState.m_60783_(level, groundPos, Direction.UP);
	}

	private static void placeFloorButton(ServerLevel level, BlockPos placePos, Block button, RandomSource random) {
		// The properties set below belong to ButtonBlock, so other blocks are ignored.
		if (!(button instanceof ButtonBlock)) {
			return;
		}

		// Face is FLOOR, facing is a random horizontal direction from m_235690_, and f_51045_ is
		// false.
		BlockState buttonState = button.m_49966_()
				.m_61124_(ButtonBlock.f_53179_, AttachFace.FLOOR)
				.m_61124_(ButtonBlock.f_54117_, Direction.Plane.HORIZONTAL.m_235690_(random))
				.m_61124_(ButtonBlock.f_51045_, false);

		// Written only where m_60710_ accepts the state at placePos.
		if (buttonState.m_60710_(level, placePos)) {
			level.m_7731_(placePos, buttonState, 2);
		}
	}

	/**
	 * Rings are searched in order of radius r from 1 to TREE_SEARCH_RADIUS, each at dy -2 to 8,
	 * and the first button found is returned, so a nearer ring wins. Ring r holds 8r columns, e.g.
	 * 8 at r 1 and 48 at r 6, each probed at 11 heights. The center column itself is never probed.
	 */
	private static Block getNearbyWoodButton(ServerLevel level, BlockPos center) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

		for (int r = 1; r <= TREE_SEARCH_RADIUS; r++) {
			for (int dx = -r; dx <= r; dx++) {
				for (int dz = -r; dz <= r; dz++) {
					for (int dy = -2; dy <= 8; dy++) {
						// Only the outer ring of the current radius is checked
						if (Math.abs(dx) != r && Math.abs(dz) != r) {
							continue;
						}

						pos.m_122178_(
								center.m_123341_() + dx,
								center.m_123342_() + dy,
								center.m_123343_() + dz
						);

						// Positions that fail m_46749_ are skipped without being read.
						if (!level.m_46749_(pos)) {
							continue;
						}

						BlockState state = level.m_8055_(pos);

						// Only f_13106_-tagged states are passed on to getMatchingButton.
						if (!state.m_204336_(BlockTags.f_13106_)) {
							continue;
						}

						Block button = getMatchingButton(state.m_60734_());

						if (button instanceof ButtonBlock) {
							return button;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Builds a button id from the block's registry id in the same namespace by dropping
	 * "stripped_", cutting one known suffix and appending "_button". Example: ns:stripped_abc_log
	 * becomes ns:abc_button. An id with none of the four suffixes yields null.
	 */
	private static Block getMatchingButton(Block logBlock) {
		ResourceLocation logId = ForgeRegistries.BLOCKS.getKey(logBlock);

		if (logId == null) {
			return null;
		}

		String namespace = logId.m_135827_();
		String path = logId.m_135815_();

		// replace drops every occurrence of "stripped_", not only a leading one.
		path = path.replace("stripped_", "");

		// The suffixes are tested in order and only the first match is cut; the lengths 4, 5, 5
		// and 7 are those of "_log", "_wood", "_stem" and "_hyphae".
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

		// A lookup result that is not a ButtonBlock gives null.
		if (button instanceof ButtonBlock) {
			return button;
		}

		return null;
	}

	private static String makeKey(ServerLevel level, ChunkPos pos) {
		// Key joins the level's m_46472_() location with chunk x and z, keeping equal coordinates
		// in different levels apart.
		return level.m_46472_().m_135782_() + ":" + pos.f_45578_ + "," + pos.f_45579_;
	}

	/**
	 * One queued chunk: level, position, and the m_46467_() value from which it may be decorated.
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
