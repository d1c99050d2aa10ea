// Stand-in for Lightman's Currency's MoneyValue (optional mod): the base type of an amount of money.
package io.github.lightman314.lightmanscurrency.api.money.value;

public abstract class MoneyValue {
}
