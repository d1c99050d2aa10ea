// Stand-in for Minecraft's Level (host): block states by position, block entities, entities and the game time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class Level implements BlockGetter {
    /** Air: the state of every position that holds no block. */
    public static final BlockState AIR = new Block(BlockBehaviour.Properties.m_284310_()).m_49966_();

    public final boolean f_46443_;
    private final MinecraftServer server;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    public Level(MinecraftServer server, boolean clientSide) {
        this.server = server;
        this.f_46443_ = clientSide;
    }

    public boolean m_5776_() { return f_46443_; }
    public long m_46467_() { return gameTime; }
    public int m_141937_() { return -64; }
    public MinecraftServer getServer() { return server; }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, AIR);
    }

    /** setBlock: on a change, the old block's onRemove, then the new block's onPlace. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockState old = m_8055_(pos);
        if (old.equals(state)) return false;
        if (state.equals(AIR)) blocks.remove(pos); else blocks.put(pos, state);
        if (!old.m_60713_(state.m_60734_())) {
            blockEntities.remove(pos);
            if (state.m_60734_() instanceof EntityBlock entityBlock) {
                BlockEntity blockEntity = entityBlock.m_142194_(pos, state);
                blockEntity.setLevel(this);
                blockEntities.put(pos, blockEntity);
            }
        }
        old.m_60734_().m_6810_(old, this, pos, state, false);
        state.m_60734_().m_6807_(state, this, pos, old, false);
        return true;
    }

    /** addFreshEntity: posts EntityJoinLevelEvent; a cancelled event keeps the entity out. */
    public boolean m_7967_(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }

    /** Stand-in: getBlockEntity. */
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** Stand-in: the entities in the level. */
    public List<Entity> getEntities() { return entities; }

    /** Stand-in: of the entities' tick only this: one 64 below the bottom of the world is discarded. */
    public void tickEntities() {
        for (Entity entity : new ArrayList<>(entities)) if (entity.m_20186_() < m_141937_() - 64) entity.m_146870_();
    }

    /** Stand-in: what discard does to the level. */
    public void removeEntity(Entity entity) { entities.remove(entity); }

    /** Stand-in: a tick of game time. */
    public void tickTime() { gameTime++; }
}
