/*
 * Declares a final class holding five public static final int constants with fixed values, and no
 * methods or other state.
 */
package androidx.vectordrawable.graphics.drawable.yyy.hdfifoxicxttokedtkkniid;

public final class qwjsylayrrbqyuvrmpvlrbllmlaym {
    public static final int CLZGNKLZOL = 461451572;
    public static final int FVQQVMHDSJ = 798591162;
    public static final int GRJESEEFZF = 1745969320;
    public static final int PIRKPIPBOV = -1419314639;
    public static final int SEMFJYFHZX = 1682666344;
}
