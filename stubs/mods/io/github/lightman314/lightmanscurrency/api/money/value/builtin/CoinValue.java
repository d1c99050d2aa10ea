// Stand-in for Lightman's Currency's CoinValue (optional mod): an amount as coins of a chain, largest coin first.
package io.github.lightman314.lightmanscurrency.api.money.value.builtin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.github.lightman314.lightmanscurrency.api.money.coins.CoinAPI;
import io.github.lightman314.lightmanscurrency.api.money.coins.data.ChainData;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import net.minecraft.world.item.Item;

public class CoinValue extends MoneyValue {
    public final List<CoinValuePair> coinValues;

    private CoinValue(List<CoinValuePair> coinValues) {
        this.coinValues = coinValues;
    }

    // Splits the copper amount into the chain's coins, largest first; an unknown chain gives no coins.
    public static MoneyValue fromNumber(String chain, long copper) {
        List<CoinValuePair> pairs = new ArrayList<>();
        ChainData data = CoinAPI.getApi().ChainData(chain);
        if (data != null) {
            for (Map.Entry<Item, Long> coin : data.coins().entrySet()) {
                long count = copper / coin.getValue();
                if (count > 0) {
                    pairs.add(new CoinValuePair(coin.getKey(), (int) count));
                    copper -= count * coin.getValue();
                }
            }
        }
        return new CoinValue(pairs);
    }

    public static class CoinValuePair {
        public final Item coin;
        public final int amount;

        public CoinValuePair(Item coin, int amount) {
            this.coin = coin;
            this.amount = amount;
        }
    }
}
