// Stands in for the support library's Pair: two values kept together.
package android.support.v4.util;

/**
 * Has no equals or hashCode in this stub, so pairs compare by identity, unlike the support Pair.
 */
public class Pair<F, S> {

	public final F first;
	public final S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}
}
