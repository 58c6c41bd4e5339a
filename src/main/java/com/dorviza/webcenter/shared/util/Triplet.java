/*
 * A pair-like value of three parts whose fields are final and set once by the constructor;
 * equality and hash both cover all three, so it works as a map key or set element, and when it is
 * serialized its parts must be serializable too.
 */
package com.dorviza.webcenter.shared.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Holds three references, any may be null; equality and hash depend on all three.
 */
public class Triplet<A, B, C> implements Serializable
{

    private static final long serialVersionUID = 1L;
    final A                   a;
    final B                   b;
    final C                   c;

    public Triplet(A a, B b, C c)
    {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public A getA()
    {
        return a;
    }

    public B getB()
    {
        return b;
    }

    public C getC()
    {
        return c;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(a, b, c);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        // The pattern match accepts any Triplet, subclasses included, whatever its type arguments;
        // e.g. (1, null, "x") equals another (1, null, "x") because Objects.equals treats two
        // nulls as equal.
        if (!(obj instanceof Triplet<?, ?, ?> other))
            return false;
        return Objects.equals(a, other.a) && Objects.equals(b, other.b) && Objects.equals(c, other.c);
    }

    @Override
    public String toString()
    {
        return "(" + a + ", " + b + ", " + c + ")";
    }
}
