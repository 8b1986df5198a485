/*
 * Stand-in for the type that the cart's getIpba() returns: a plain value class holding the cart's
 * price results, with the member UnityCartUtil calls.
 */
package ca.lanvetor.unity.webapp.ucart.vo;

import ca.lanvetor.unity.pricing.PriceResult;

public class Ipba {

	private final PriceResult[] priceResults;

	public Ipba(PriceResult[] priceResults) {
		this.priceResults = priceResults;
	}

	public PriceResult[] getPriceResults() {
		return priceResults;
	}
}
