/*
 * Declares the package's custom push-message permission name as a constant for code that refers to
 * it.
 */
package cn.nortedex.broker;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "cn.nortedex.broker.permission.JPUSH_MESSAGE";
	}
}
