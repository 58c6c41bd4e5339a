/*
 * Five-part value whose fields are final and set once by the constructor, read back through _1 to
 * _5 in constructor order; being Serializable, its parts have to be serializable when it is
 * written.
 */
package com.dorviza.webcenter.shared.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Holds five references, any may be null; equality and hash depend on all five.
 */
public class Tuple5<A, B, C, D, E> implements Serializable
{

    private static final long serialVersionUID = 1L;
    final A                   a;
    final B                   b;
    final C                   c;
    final D                   d;
    final E                   e;

    public Tuple5(A a, B b, C c, D d, E e)
    {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    public A _1()
    {
        return a;
    }

    public B _2()
    {
        return b;
    }

    public C _3()
    {
        return c;
    }

    public D _4()
    {
        return d;
    }

    public E _5()
    {
        return e;
    }

    @Override
    public int hashCode()
    {
        // Objects.hash folds the five parts in order, a null part counting as 0, so the hash
        // agrees with equals, which compares the same parts position by position.
        return Objects.hash(a, b, c, d, e);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof Tuple5<?, ?, ?, ?, ?> other))
            return false;
        return Objects.equals(a, other.a) && Objects.equals(b, other.b) && Objects.equals(c, other.c)
                && Objects.equals(d, other.d) && Objects.equals(e, other.e);
    }

    @Override
    public String toString()
    {
        // Each part is printed through string concatenation, so a tuple (1, null, "a", 2.5, true)
        // reads (1, null, a, 2.5, true).
        return "(" + a + ", " + b + ", " + c + ", " + d + ", " + e + ")";
    }
}
