/*
 * Stand-in for the pricing library's PriceResult: a plain value class with the members
 * UnityCartUtil calls.
 */
package ca.lanvetor.unity.pricing;

public class PriceResult {

	private final String priceResultKey;
	private final ProductAttributeInstance[] attributeInstances;

	public PriceResult(String priceResultKey, ProductAttributeInstance[] attributeInstances) {
		this.priceResultKey = priceResultKey;
		this.attributeInstances = attributeInstances;
	}

	public String getPriceResultKey() {
		return priceResultKey;
	}

	public ProductAttributeInstance[] getAttributeInstances() {
		return attributeInstances;
	}
}
