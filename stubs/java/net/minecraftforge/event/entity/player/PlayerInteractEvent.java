// Stand-in for Forge's PlayerInteractEvent: right-clicks on a block or with an item (cancelable).
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private final BlockPos pos;
    private final ItemStack stack;

    /** Stand-in: the caller passes the stack in the hand. */
    public PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos, ItemStack stack) {
        super(player);
        this.hand = hand;
        this.pos = pos;
        this.stack = stack;
    }

    public Level getLevel() { return getEntity().m_9236_(); }

    public BlockPos getPos() { return pos; }

    public InteractionHand getHand() { return hand; }

    /**
     * Returns the stack the caller passed in; Forge's reads the player's hand for this event's
     * hand on each call.
     */
    public ItemStack getItemStack() { return stack; }

    /**
     * Has no face or useBlock and useItem results, unlike Forge's RightClickBlock.
     */
    public static class RightClickBlock extends PlayerInteractEvent {
        private final BlockHitResult hitVec;

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitVec, ItemStack stack) {
            super(player, hand, pos, stack);
            this.hitVec = hitVec;
        }

        public BlockHitResult getHitVec() { return hitVec; }
    }

    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player, InteractionHand hand, BlockPos pos, ItemStack stack) {
            super(player, hand, pos, stack);
        }
    }
}
