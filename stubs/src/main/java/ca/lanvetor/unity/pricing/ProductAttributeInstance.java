/*
 * Stand-in for the pricing library's ProductAttributeInstance: a plain value class with the
 * members UnityCartUtil calls.
 */
package ca.lanvetor.unity.pricing;

public class ProductAttributeInstance {

	private final String name;
	private final String value;

	public ProductAttributeInstance(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
