/*
 * Holds a fixed table of 217 public int scalars and 28 public int arrays, every one assigned
 * exactly once in the static initializer; the class has no methods. The scalars are small values
 * from 0 to 124, and each array lists larger values in ascending order. Because the values are set
 * in the static block and not in the declarations, none of these fields is a compile-time
 * constant.
 */
package app.res;

/**
 * Marked final, so the class cannot be subclassed. With no constructor declared, Java still
 * supplies a public no-argument constructor, even though every field is static.
 */
public final class Styleable {
    /**
     * These are blank finals, and each gets its value once in the static block below. Java rejects
     * the class if a field is left unassigned or assigned twice, so adding a field here means
     * adding its assignment there too.
     */
    public static final int A;
    public static final int A0;
    public static final int A1;
    public static final int A2;
    public static final int B;
    public static final int B0;
    public static final int B1;
    public static final int B2;
    public static final int B3;
    public static final int C;
    public static final int C0;
    public static final int C1;
    public static final int C2;
    public static final int C3;
    public static final int D0;
    public static final int D1;
    public static final int D2;
    public static final int E;
    public static final int E0;
    public static final int E1;
    public static final int E2;
    public static final int E3;
    public static final int F;
    public static final int F0;
    public static final int F1;
    public static final int F2;
    public static final int F3;
    public static final int G;
    public static final int G0;
    public static final int G1;
    public static final int G2;
    public static final int G3;
    public static final int H;
    public static final int H0;
    public static final int H1;
    public static final int H2;
    public static final int I;
    public static final int I0;
    public static final int I1;
    public static final int I2;
    public static final int I3;
    public static final int J;
    public static final int J1;
    public static final int J3;
    public static final int K;
    public static final int K0;
    public static final int K1;
    public static final int K2;
    public static final int K3;
    public static final int L;
    public static final int L2;
    public static final int M0;
    public static final int M1;
    public static final int M2;
    public static final int N;
    public static final int N0;
    public static final int N1;
    public static final int N2;
    public static final int O;
    public static final int O0;
    public static final int O1;
    public static final int O2;
    public static final int P;
    public static final int P0;
    public static final int P1;
    public static final int P2;
    public static final int Q2;
    public static final int R;
    public static final int R0;
    public static final int R1;
    public static final int R2;
    public static final int S;
    public static final int S0;
    public static final int S1;
    public static final int S2;
    public static final int T;
    public static final int T0;
    public static final int T2;
    public static final int U;
    public static final int U0;
    public static final int U1;
    public static final int U2;
    public static final int V0;
    public static final int V1;
    public static final int V2;
    public static final int W;
    public static final int W0;
    public static final int X;
    public static final int X0;
    public static final int X1;
    public static final int X2;
    public static final int Y;
    public static final int Y0;
    public static final int Y1;
    public static final int Y2;
    public static final int Z;
    public static final int Z0;
    public static final int Z1;
    public static final int Z2;
    public static final int a0;
    public static final int a2;
    public static final int a3;
    public static final int b;
    public static final int b0;
    public static final int b1;
    public static final int b2;
    public static final int b3;
    public static final int c;
    public static final int c0;
    public static final int c1;
    public static final int c2;
    public static final int c3;
    public static final int d;
    public static final int d2;
    public static final int d3;
    public static final int e;
    public static final int e0;
    public static final int e1;
    public static final int e2;
    public static final int e3;
    public static final int f;
    public static final int f0;
    public static final int f1;
    public static final int f2;
    public static final int f3;
    public static final int g;
    public static final int g0;
    public static final int g2;
    public static final int g3;
    public static final int h;
    public static final int h0;
    public static final int h1;
    public static final int h2;
    public static final int h3;
    public static final int i;
    public static final int i0;
    public static final int i1;
    public static final int i2;
    public static final int i3;
    public static final int j;
    public static final int j0;
    public static final int j1;
    public static final int j2;
    public static final int j3;
    public static final int k;
    public static final int k0;
    public static final int k1;
    public static final int k2;
    public static final int k3;
    public static final int l;
    public static final int l0;
    public static final int l1;
    public static final int l2;
    public static final int l3;
    public static final int m;
    public static final int m0;
    public static final int m1;
    public static final int m2;
    public static final int m3;
    public static final int n;
    public static final int n0;
    public static final int n2;
    public static final int n3;
    public static final int o;
    public static final int o0;
    public static final int o1;
    public static final int o3;
    public static final int p;
    public static final int p0;
    public static final int p1;
    public static final int p2;
    public static final int p3;
    public static final int q;
    public static final int q0;
    public static final int q1;
    public static final int q2;
    public static final int q3;
    public static final int r;
    public static final int r0;
    public static final int r1;
    public static final int r2;
    public static final int r3;
    public static final int s;
    public static final int s0;
    public static final int s1;
    public static final int s2;
    public static final int s3;
    public static final int t0;
    public static final int t1;
    public static final int t2;
    public static final int t3;
    public static final int u;
    public static final int u1;
    public static final int u3;
    public static final int v0;
    public static final int v1;
    public static final int v2;
    public static final int v3;
    public static final int w;
    public static final int w0;
    public static final int w1;
    public static final int w2;
    public static final int w3;
    public static final int x0;
    public static final int x1;
    public static final int x2;
    public static final int x3;
    public static final int y;
    public static final int y0;
    public static final int y1;
    public static final int y2;
    public static final int y3;
    public static final int z;
    public static final int z0;
    public static final int z1;
    public static final int z2;
    public static final int z3;
    /**
     * Here final fixes only the array reference. The elements can still be written, and every
     * reader shares the one instance of each array.
     */
    public static final int[] a;
    public static final int[] t;
    public static final int[] v;
    public static final int[] x;
    public static final int[] D;
    public static final int[] M;
    public static final int[] Q;
    public static final int[] V;
    public static final int[] d0;
    public static final int[] u0;
    public static final int[] J0;
    public static final int[] L0;
    public static final int[] Q0;
    public static final int[] a1;
    public static final int[] d1;
    public static final int[] g1;
    public static final int[] n1;
    public static final int[] L1;
    public static final int[] Q1;
    public static final int[] T1;
    public static final int[] W1;
    public static final int[] o2;
    public static final int[] u2;
    public static final int[] J2;
    public static final int[] W2;
    public static final int[] A3;
    public static final int[] D3;
    public static final int[] H3;

    static {
        // Because the assignment happens here rather than at the declaration, these fields are not
        // constant variables. Other classes read them at run time, after this class initializes,
        // instead of copying the values in at compile time. For the same reason, none of them can
        // serve as a case label in a switch.
        A = 3;
        A0 = 116;
        A1 = 12;
        A2 = 5;
        B = 4;
        B0 = 117;
        B1 = 13;
        B2 = 6;
        B3 = 0;
        C = 5;
        C0 = 118;
        C1 = 14;
        C2 = 7;
        C3 = 4;
        D0 = 119;
        D1 = 15;
        D2 = 8;
        // Values repeat across names: E, R, W, b, u, v0, w and y are all 0. Going from a value
        // back to a single name is therefore not possible.
        E = 0;
        E0 = 120;
        E1 = 16;
        E2 = 9;
        E3 = 0;
        F = 1;
        F0 = 121;
        F1 = 17;
        F2 = 10;
        F3 = 1;
        G = 2;
        G0 = 122;
        G1 = 18;
        G2 = 11;
        G3 = 2;
        H = 3;
        H0 = 123;
        H1 = 19;
        H2 = 12;
        I = 4;
        I0 = 124;
        I1 = 20;
        I2 = 13;
        I3 = 0;
        J = 5;
        J1 = 21;
        J3 = 1;
        K = 6;
        K0 = 0;
        K1 = 22;
        K2 = 0;
        K3 = 2;
        L = 7;
        L2 = 1;
        M0 = 0;
        M1 = 1;
        M2 = 2;
        N = 1;
        N0 = 1;
        N1 = 5;
        N2 = 3;
        O = 2;
        O0 = 2;
        O1 = 7;
        O2 = 4;
        P = 3;
        P0 = 3;
        P1 = 8;
        P2 = 5;
        Q2 = 10;
        R = 0;
        R0 = 0;
        R1 = 0;
        R2 = 11;
        S = 1;
        S0 = 1;
        S1 = 2;
        S2 = 12;
        T = 2;
        T0 = 2;
        T2 = 13;
        U = 3;
        U0 = 3;
        U1 = 0;
        U2 = 14;
        V0 = 4;
        V1 = 1;
        V2 = 15;
        W = 0;
        W0 = 5;
        X = 1;
        X0 = 6;
        X1 = 0;
        X2 = 0;
        Y = 2;
        Y0 = 7;
        Y1 = 1;
        Y2 = 2;
        Z = 3;
        Z0 = 8;
        Z1 = 2;
        Z2 = 3;
        // a3 through z3 form an unbroken run from 4 to 29 in steps of one. A1 through K1 run from
        // 12 to 22 the same way, and A0 through I0 from 116 to 124.
        a0 = 4;
        a2 = 3;
        a3 = 4;
        b = 0;
        b0 = 5;
        b1 = 0;
        b2 = 4;
        b3 = 5;
        c = 1;
        c0 = 6;
        c1 = 3;
        c2 = 5;
        c3 = 6;
        d = 2;
        d2 = 6;
        d3 = 7;
        e = 3;
        e0 = 1;
        e1 = 0;
        e2 = 7;
        e3 = 8;
        f = 7;
        f0 = 2;
        f1 = 1;
        f2 = 8;
        f3 = 9;
        g = 9;
        g0 = 3;
        g2 = 9;
        g3 = 10;
        h = 10;
        h0 = 4;
        h1 = 0;
        h2 = 10;
        h3 = 11;
        i = 12;
        i0 = 5;
        i1 = 1;
        i2 = 11;
        i3 = 12;
        j = 13;
        j0 = 6;
        j1 = 2;
        j2 = 12;
        j3 = 13;
        k = 14;
        k0 = 7;
        k1 = 3;
        k2 = 13;
        k3 = 14;
        l = 15;
        l0 = 8;
        l1 = 4;
        l2 = 14;
        l3 = 15;
        m = 17;
        m0 = 9;
        m1 = 5;
        m2 = 15;
        m3 = 16;
        n = 20;
        n0 = 10;
        n2 = 16;
        n3 = 17;
        o = 22;
        o0 = 11;
        o1 = 0;
        o3 = 18;
        p = 25;
        p0 = 12;
        p1 = 1;
        p2 = 0;
        p3 = 19;
        q = 26;
        q0 = 13;
        q1 = 2;
        q2 = 1;
        q3 = 20;
        r = 27;
        r0 = 14;
        r1 = 3;
        r2 = 2;
        r3 = 21;
        s = 28;
        s0 = 17;
        s1 = 4;
        s2 = 3;
        s3 = 22;
        t0 = 18;
        t1 = 5;
        t2 = 4;
        t3 = 23;
        u = 0;
        u1 = 6;
        u3 = 24;
        v0 = 0;
        v1 = 7;
        v2 = 0;
        v3 = 25;
        w = 0;
        w0 = 1;
        w1 = 8;
        w2 = 1;
        w3 = 26;
        x0 = 84;
        x1 = 9;
        x2 = 2;
        x3 = 27;
        y = 0;
        y0 = 114;
        y1 = 10;
        y2 = 3;
        y3 = 28;
        z = 2;
        z0 = 115;
        z1 = 11;
        z2 = 4;
        z3 = 29;
        // Within each array the entries are strictly ascending, so no value repeats inside one
        // array. A value can still appear in several arrays: 2130968662 starts both a and x, and
        // 2130969390 appears in a, o2 and W2.
        a = new int[]{2130968662, 2130968669, 2130968670, 2130968829, 2130968830, 2130968831, 2130968832, 2130968833,
                2130968834, 2130968873, 2130968904, 2130968905, 2130968936, 2130969060, 2130969066, 2130969078,
                2130969079, 2130969082, 2130969097, 2130969115, 2130969234, 2130969329, 2130969390, 2130969412,
                2130969413, 2130969571, 2130969574, 2130969681, 2130969691};
        // t, v and J0 hold one entry each, and d1 and T1 hold two each.
        t = new int[]{16842931};
        v = new int[]{16843071};
        x = new int[]{2130968662, 2130968669, 2130968775, 2130969060, 2130969574, 2130969691};
        // Because of the ascending order, an array's smaller entries always come before its larger
        // ones. D, for example, opens with 16842994 and continues with 2130968719.
        D = new int[]{16842994, 2130968719, 2130968720, 2130969223, 2130969224, 2130969326, 2130969512, 2130969526};
        M = new int[]{16843033, 2130969542, 2130969679, 2130969680};
        Q = new int[]{16843074, 2130969676, 2130969677, 2130969678};
        V = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        d0 = new int[]{16842804, 2130968653, 2130968654, 2130968655, 2130968656, 2130968657, 2130968915, 2130968916,
                2130968917, 2130968918, 2130968920, 2130968921, 2130968922, 2130968923, 2130969006, 2130969029,
                2130969037, 2130969141, 2130969213, 2130969629, 2130969658};
        // u0 is the longest array, running in ascending order from 16842839 up to 2130969757. Even
        // that last value is below Integer.MAX_VALUE (2147483647), so every entry fits in an int
        // without a cast.
        u0 = new int[]{16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
                2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
                2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
                2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
                2130968610, 2130968615, 2130968616, 2130968617, 2130968618, 2130968652, 2130968693, 2130968712,
                2130968713, 2130968714, 2130968715, 2130968716, 2130968722, 2130968723, 2130968737, 2130968744,
                2130968783, 2130968785, 2130968788, 2130968790, 2130968791, 2130968792, 2130968793, 2130968800,
                2130968801, 2130968808, 2130968842, 2130968890, 2130968895, 2130968896, 2130968906, 2130968908,
                2130968925, 2130968926, 2130968929, 2130968930, 2130968932, 2130969078, 2130969096, 2130969219,
                2130969220, 2130969221, 2130969222, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229,
                2130969230, 2130969231, 2130969232, 2130969233, 2130969358, 2130969359, 2130969360, 2130969389,
                2130969391, 2130969432, 2130969434, 2130969435, 2130969436, 2130969478, 2130969482, 2130969485,
                2130969486, 2130969537, 2130969538, 2130969589, 2130969640, 2130969642, 2130969643, 2130969644,
                2130969646, 2130969647, 2130969648, 2130969649, 2130969653, 2130969654, 2130969693, 2130969694,
                2130969695, 2130969696, 2130969735, 2130969748, 2130969749, 2130969750, 2130969751, 2130969752,
                2130969753, 2130969754, 2130969755, 2130969756, 2130969757};
        J0 = new int[]{2130968622};
        L0 = new int[]{16843015, 2130968717, 2130968724, 2130968725};
        Q0 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968905, 2130968907, 2130969265, 2130969500};
        a1 = new int[]{16842931, 16842996, 16842997, 16843137};
        d1 = new int[]{16843436, 16843437};
        g1 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        n1 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
                16843235, 16843236, 16843237, 16843375, 2130968589, 2130968607, 2130968609, 2130968624, 2130968828,
                2130969090, 2130969091, 2130969334, 2130969499, 2130969698};
        L1 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969407, 2130969569};
        Q1 = new int[]{16843126, 16843465, 2130969348};
        T1 = new int[]{2130969350, 2130969356};
        W1 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968768, 2130968819, 2130968882, 2130969055,
                2130969093, 2130969142, 2130969427, 2130969428, 2130969475, 2130969476, 2130969570, 2130969578,
                2130969737};
        o2 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969390};
        u2 = new int[]{16843044, 16843045, 16843074, 2130969511, 2130969539, 2130969585, 2130969586, 2130969590,
                2130969668, 2130969669, 2130969670, 2130969703, 2130969708, 2130969709};
        // J2 ends with the same four values that close d0: 2130969029, 2130969037, 2130969629 and
        // 2130969658.
        J2 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
                16843108, 16843692, 16844165, 2130969029, 2130969037, 2130969629, 2130969658};
        // W2 shares several entries with a, among them 2130968829 through 2130968834, 2130969234
        // and 2130969681.
        W2 = new int[]{16842927, 16843072, 2130968718, 2130968778, 2130968779, 2130968829, 2130968830, 2130968831,
                2130968832, 2130968833, 2130968834, 2130969234, 2130969235, 2130969258, 2130969266, 2130969327,
                2130969328, 2130969390, 2130969571, 2130969572, 2130969573, 2130969681, 2130969683, 2130969684,
                2130969685, 2130969686, 2130969687, 2130969688, 2130969689, 2130969690};
        A3 = new int[]{16842752, 16842970, 2130969352, 2130969355, 2130969662};
        D3 = new int[]{16842964, 2130968671, 2130968672};
        H3 = new int[]{16842960, 16842994, 16842995};
    }
}
