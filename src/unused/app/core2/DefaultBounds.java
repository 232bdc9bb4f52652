/*
 * Shared defaults built once when the class is first loaded: three wrapped constants, five
 * enum-backed options and six u30 instances. Every field is final and set only in the static
 * initializer, so all users see the same objects.
 */
package app.core2;

public abstract class DefaultBounds {
    public static final ua.b_2 defaultZero;
    public static final ua.b_2 defaultUnit;
    public static final ua.b_2 defaultLong;
    public static final fa.g_2 defaultC30Option;
    public static final fa.g_2 defaultUnitOption;
    public static final fa.g_2 defaultNjOption;
    public static final fa.g_2 defaultDpOption;
    public static final fa.g_2 defaultDpAltOption;
    public static final u30 boundsOne;
    public static final u30 boundsTwo;
    public static final u30 boundsThree;
    public static final u30 boundsFour;
    public static final u30 boundsFive;
    public static final u30 boundsSix;

    static {
        // Each constant goes through h.a_2.p, giving the ua.b_2 form the fields hold: zero as a
        // double, jy.SP and zero as a long.
        defaultZero = h.a_2.p(0.0);
        defaultUnit = h.a_2.p(jy.SP);
        defaultLong = h.a_2.p(0L);

        // Each option joins a key (i10.M or one of m40.j to m40.m) with the full list of an enum's
        // constants, converted from the values() array by lb.h_2.g0.
        Object enumEntries = lb.h_2.g0(c30.values());
        defaultC30Option = fa.h_2.a(i10.M, enumEntries);

        Object enumEntries2 = lb.h_2.g0(jy.values());
        defaultUnitOption = fa.h_2.a(m40.j, enumEntries2);

        Object enumEntries3 = lb.h_2.g0(nj.values());
        defaultNjOption = fa.h_2.a(m40.k, enumEntries3);

        Object enumEntries4 = lb.h_2.g0(dp.values());
        defaultDpOption = fa.h_2.a(m40.l, enumEntries4);

        // dp backs two separate options that differ only in key, m40.l versus m40.m.
        Object enumEntries5 = lb.h_2.g0(dp.values());
        defaultDpAltOption = fa.h_2.a(m40.m, enumEntries5);

        // The six u30 objects differ only in their int argument, running 8 through 13.
        boundsOne = new u30(8);
        boundsTwo = new u30(9);
        boundsThree = new u30(10);
        boundsFour = new u30(11);
        boundsFive = new u30(12);
        boundsSix = new u30(13);
    }
}
