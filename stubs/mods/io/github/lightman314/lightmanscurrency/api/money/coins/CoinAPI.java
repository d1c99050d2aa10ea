// Stand-in for Lightman's Currency's CoinAPI (optional mod): only what the mod calls by reflection.
package io.github.lightman314.lightmanscurrency.api.money.coins;

import io.github.lightman314.lightmanscurrency.api.money.coins.data.ChainData;

public class CoinAPI {
    public static final String MAIN_CHAIN = "main";

    // Creating the API loads the main chain, which registers the coin items.
    private static final CoinAPI API = new CoinAPI();
    private final ChainData main = ChainData.main();

    public static CoinAPI getApi() {
        return API;
    }

    public boolean NoDataAvailable() {
        return false;
    }

    // The chain's data, null for an unknown chain.
    public ChainData ChainData(String chain) {
        return MAIN_CHAIN.equals(chain) ? main : null;
    }
}
