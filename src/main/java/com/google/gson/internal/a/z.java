package com.google.gson.internal.a;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Currency;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * Holds one shared adapter and one factory per built-in type; each factory binds its adapter to
 * the exact class or classes it serves, so a lookup for any other type passes through.
 */
public final class z {
    public static final com.google.gson.v<Class> a;
    public static final com.google.gson.x b;
    public static final com.google.gson.v<BitSet> c;
    public static final com.google.gson.x d;
    public static final com.google.gson.v<Boolean> e;
    public static final com.google.gson.v<Boolean> f;
    public static final com.google.gson.x g;
    public static final com.google.gson.v<Number> h;
    public static final com.google.gson.x i;
    public static final com.google.gson.v<Number> j;
    public static final com.google.gson.x k;
    public static final com.google.gson.v<Number> l;
    public static final com.google.gson.x m;
    public static final com.google.gson.v<AtomicInteger> n;
    public static final com.google.gson.x o;
    public static final com.google.gson.v<AtomicBoolean> p;
    public static final com.google.gson.x q;
    public static final com.google.gson.v<AtomicIntegerArray> r;
    public static final com.google.gson.x s;
    public static final com.google.gson.v<Number> t;
    public static final com.google.gson.v<Number> u;
    public static final com.google.gson.v<Number> v;
    public static final com.google.gson.v<Number> w;
    public static final com.google.gson.x x;
    public static final com.google.gson.v<Character> y;
    public static final com.google.gson.x z;
    public static final com.google.gson.v<String> A;
    public static final com.google.gson.v<BigDecimal> B;
    public static final com.google.gson.v<BigInteger> C;
    public static final com.google.gson.x D;
    public static final com.google.gson.v<StringBuilder> E;
    public static final com.google.gson.x F;
    public static final com.google.gson.v<StringBuffer> G;
    public static final com.google.gson.x H;
    public static final com.google.gson.v<URL> I;
    public static final com.google.gson.x J;
    public static final com.google.gson.v<URI> K;
    public static final com.google.gson.x L;
    public static final com.google.gson.v<InetAddress> M;
    public static final com.google.gson.x N;
    public static final com.google.gson.v<UUID> O;
    public static final com.google.gson.x P;
    public static final com.google.gson.v<Currency> Q;
    public static final com.google.gson.x R;
    public static final com.google.gson.x S;
    public static final com.google.gson.v<Calendar> T;
    public static final com.google.gson.x U;
    public static final com.google.gson.v<Locale> V;
    public static final com.google.gson.x W;
    public static final com.google.gson.v<com.google.gson.o> X;
    public static final com.google.gson.x Y;
    public static final com.google.gson.x Z;

    static {
        a = new aa();
        b = a(Class.class, a);
        c = new al();
        d = a(BitSet.class, c);
        e = new ax();
        f = new be();
        // Only e is registered for boolean and Boolean; f is built but no factory here wraps it.
        g = a(Boolean.TYPE, Boolean.class, e);
        h = new bf();
        i = a(Byte.TYPE, Byte.class, h);
        j = new bg();
        k = a(Short.TYPE, Short.class, j);
        l = new bh();
        m = a(Integer.TYPE, Integer.class, l);
        // The atomic adapters come from a() on another adapter, so they wrap a base adapter
        // instead of being used directly.
        n = new bi().a();
        o = a(AtomicInteger.class, n);
        p = new bj().a();
        q = a(AtomicBoolean.class, p);
        r = new ab().a();
        s = a(AtomicIntegerArray.class, r);
        // t, u and v are built without factories; only w is registered, under Number.class.
        t = new ac();
        u = new ad();
        v = new ae();
        w = new af();
        x = a(Number.class, w);
        y = new ag();
        z = a(Character.TYPE, Character.class, y);
        A = new ah();
        B = new ai();
        C = new aj();
        // A is the adapter that factory D registers for String; B and C are built here without any
        // factory.
        D = a(String.class, A);
        E = new ak();
        F = a(StringBuilder.class, E);
        G = new am();
        H = a(StringBuffer.class, G);
        I = new an();
        J = a(URL.class, I);
        K = new ao();
        L = a(URI.class, K);
        M = new ap();
        // InetAddress uses the b(Class, adapter) form, which builds a bc factory and not the az
        // one used elsewhere.
        N = b(InetAddress.class, M);
        O = new aq();
        P = a(UUID.class, O);
        Q = new ar().a();
        R = a(Currency.class, Q);
        // S and Z are created directly as factories with no adapter field of their own.
        S = new as();
        T = new au();
        // Calendar and GregorianCalendar both map to T; the sub argument takes any subclass of the
        // base.
        U = b(Calendar.class, GregorianCalendar.class, T);
        V = new av();
        W = a(Locale.class, V);
        X = new aw();
        Y = b(com.google.gson.o.class, X);
        Z = new ay();
    }

    /**
     * Factory for one exact class.
     */
    public static <TT> com.google.gson.x a(Class<TT> type, com.google.gson.v<TT> typeAdapter) {
        return new az(type, typeAdapter);
    }

    /**
     * Factory that serves both the primitive and the boxed class, e.g. int.class and
     * Integer.class.
     */
    public static <TT> com.google.gson.x a(Class<TT> unboxed, Class<TT> boxed,
                                           com.google.gson.v<? super TT> typeAdapter) {
        return new ba(unboxed, boxed, typeAdapter);
    }

    /**
     * Factory keyed by a single class, backed by a bc instance.
     */
    public static <T1> com.google.gson.x b(Class<T1> clazz, com.google.gson.v<T1> typeAdapter) {
        return new bc(clazz, typeAdapter);
    }

    /**
     * Factory that serves a base class and one named subclass.
     */
    public static <TT> com.google.gson.x b(Class<TT> base, Class<? extends TT> sub,
                                           com.google.gson.v<? super TT> typeAdapter) {
        return new bb(base, sub, typeAdapter);
    }
}
