/*
 * Abstract base for draw objects, holding only a private weak reference that starts null.
 */
package jp.co.daldaro.AnKShogi.DrawObject;

import java.lang.ref.WeakReference;

public abstract class DrawObjectBase {
    private   WeakReference<Object> ref = null;

}
