/*
 * Stand-in for the web application's Cart: a plain value class with the member UnityCartUtil
 * calls.
 */
package ca.lanvetor.unity.webapp.ucart.vo;

public class Cart {

	private final Ipba ipba;

	public Cart(Ipba ipba) {
		this.ipba = ipba;
	}

	public Ipba getIpba() {
		return ipba;
	}
}
