/*
 * Builds a dynamic proxy for GL10 whose calls return false, 0 or null by return type, so renderer
 * callbacks can run without a GL device.
 */
package jp.co.daldaro.AnKShogi;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/** A GL10 that does nothing, for calling the renderers' callbacks in tests. */
public class GlStub {
	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					Class<?> type = method.getReturnType();
					if (type == boolean.class) {
						return false;
					}
					if (type == int.class) {
						return 0;
					}
					if (method.getName().equals("hashCode")) {
						return 0;
					}
					if (method.getName().equals("equals")) {
						// equals holds only for the proxy itself.
						return proxy == args[0];
					}
					return null;
				});
	}
}
