/*
 * Declares no methods in the pay package.
 */
package game.qyg.sdk.vivopay;

public interface PayResultListener {
}
