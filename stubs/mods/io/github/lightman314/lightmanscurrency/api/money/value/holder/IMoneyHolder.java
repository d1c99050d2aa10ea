// Stand-in for Lightman's Currency's IMoneyHolder (optional mod): where money can be put.
package io.github.lightman314.lightmanscurrency.api.money.value.holder;

import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;

public interface IMoneyHolder {
    // Puts the money in (unless simulate) and returns the part that could not be put in.
    MoneyValue insertMoney(MoneyValue value, boolean simulate);
}
