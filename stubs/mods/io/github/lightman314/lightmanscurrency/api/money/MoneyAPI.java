// Stand-in for Lightman's Currency's MoneyAPI (optional mod): a player's money handler puts coins in the inventory.
package io.github.lightman314.lightmanscurrency.api.money;

import io.github.lightman314.lightmanscurrency.api.money.coins.CoinAPI;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;
import io.github.lightman314.lightmanscurrency.api.money.value.holder.IMoneyHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class MoneyAPI {
    private static final MoneyAPI API = new MoneyAPI();

    static {
        CoinAPI.getApi(); // registers the coin items
    }

    public static MoneyAPI getApi() {
        return API;
    }

    public IMoneyHolder GetPlayersMoneyHandler(Player player) {
        return new PlayerMoneyHolder(player);
    }

    // Coins go into the player's inventory; what does not fit is dropped at the player.
    public static class PlayerMoneyHolder implements IMoneyHolder {
        private final Player player;

        public PlayerMoneyHolder(Player player) {
            this.player = player;
        }

        @Override
        public MoneyValue insertMoney(MoneyValue value, boolean simulate) {
            if (!simulate && value instanceof CoinValue coins) {
                for (CoinValue.CoinValuePair pair : coins.coinValues) {
                    ItemStack stack = new ItemStack(pair.coin, pair.amount);
                    if (!player.m_150109_().m_36054_(stack) && !stack.m_41619_()) {
                        player.m_36176_(stack, false);
                    }
                }
            }
            return CoinValue.fromNumber(CoinAPI.MAIN_CHAIN, 0);
        }
    }
}
