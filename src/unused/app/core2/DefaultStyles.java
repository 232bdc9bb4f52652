/*
 * Shared style defaults built once when the class is first loaded. It holds one w9_2 fill, eight
 * wrapped constants (alpha, flags and enum picks), one zx and one yx, seven enum-backed options
 * and four tc_2 instances. All fields are final and set only in the static initializer, so every
 * user shares the same objects.
 */
package app.core2;

public abstract class DefaultStyles {
    public static final w9_2 defaultFill;
    public static final ua.b_2 defaultAlpha;
    public static final ua.b_2 defaultVisible;
    public static final ua.b_2 defaultEnabled;
    public static final ua.b_2 defaultStart;
    public static final ua.b_2 defaultTop;
    public static final zx defaultAnimation;
    public static final ua.b_2 defaultWrap;
    public static final ua.b_2 defaultVertical;
    public static final ua.b_2 defaultDisplay;
    public static final yx defaultInterpolator;
    public static final fa.g_2 startEnumOption;
    public static final fa.g_2 centerEnumOption;
    public static final fa.g_2 endEnumOption;
    public static final fa.g_2 topEnumOption;
    public static final fa.g_2 wrapEnumOption;
    public static final fa.g_2 verticalEnumOption;
    public static final fa.g_2 displayEnumOption;

    public static final tc_2 insetOne;
    public static final tc_2 insetTwo;
    public static final tc_2 insetThree;
    public static final tc_2 insetFour;

    static {
        // The fill is assembled from four wrapped values: 100 as a long, 0.6, v9_2.FADE and 1.0.
        w9_2 fill = new w9_2(h.a_2.p(100L), h.a_2.p(0.6), h.a_2.p(v9_2.FADE), h.a_2.p(1.0));
        defaultFill = fill;
        defaultAlpha = h.a_2.p(1.0);
        defaultVisible = h.a_2.p(true);
        defaultEnabled = h.a_2.p(true);
        defaultStart = h.a_2.p(ue.START);
        defaultTop = h.a_2.p(ve.TOP);
        // The animation default carries a z90 whose three arguments are all null.
        defaultAnimation = new zx(new z90(null, null, null));
        defaultWrap = h.a_2.p(he.NO_WRAP);
        defaultVertical = h.a_2.p(ie.VERTICAL);
        defaultDisplay = h.a_2.p(s90.VISIBLE);
        // The interpolator default wraps a NumberPayload with a null source, leaving both its
        // source and count null.
        defaultInterpolator = new yx(new NumberPayload(null));

        // Each option joins a key y9_2.v through y9_2.B with an enum's full constant list; the ue
        // list feeds endEnumOption, the same enum defaultStart draws ue.START from.
        Object enumEntries = lb.h_2.g0(t9_2.values());
        startEnumOption = fa.h_2.a(y9_2.v, enumEntries);
        Object enumEntries2 = lb.h_2.g0(u9_2.values());
        centerEnumOption = fa.h_2.a(y9_2.w, enumEntries2);
        Object enumEntries3 = lb.h_2.g0(ue.values());
        endEnumOption = fa.h_2.a(y9_2.x, enumEntries3);
        Object enumEntries4 = lb.h_2.g0(ve.values());
        topEnumOption = fa.h_2.a(y9_2.y, enumEntries4);
        Object enumEntries5 = lb.h_2.g0(he.values());
        wrapEnumOption = fa.h_2.a(y9_2.z, enumEntries5);
        Object enumEntries6 = lb.h_2.g0(ie.values());
        verticalEnumOption = fa.h_2.a(y9_2.A, enumEntries6);
        Object enumEntries7 = lb.h_2.g0(s90.values());
        displayEnumOption = fa.h_2.a(y9_2.B, enumEntries7);

        // The four tc_2 objects differ only in their int argument, running 5 through 8.
        insetOne = new tc_2(5);
        insetTwo = new tc_2(6);
        insetThree = new tc_2(7);
        insetFour = new tc_2(8);
    }
}
