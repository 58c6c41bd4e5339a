/*
 * Holds two values of independent types in final fields, with equality and hashing over both and
 * null allowed on either side, so a pair can act as a composite key and be serialized when both
 * values are serializable.
 */
package com.dorviza.webcenter.shared.util;

import java.io.Serializable;

public class Pair<LEFT, RIGHT> implements Serializable
{

    private static final long serialVersionUID = 8359156457283917498L;
    final LEFT                left;
    final RIGHT               right;

    public Pair(LEFT left, RIGHT right)
    {
        this.left = left;
        this.right = right;
    }

    public LEFT getLeft()
    {
        return left;
    }

    public RIGHT getRight()
    {
        return right;
    }

    
    @Override
    public int hashCode()
    {
        int leftHash = left == null ? 0 : left.hashCode();
        int rightHash = right == null ? 0 : right.hashCode();

        // Rotates the left hash right by 8 bits and the right hash by 16 before XORing, so swapped
        // pairs rarely collide; e.g. hashes 1 and 1 give 0x01000000 ^ 0x00010000 = 0x01010000
        // instead of 0.
        int help1 = leftHash << 24;
        int help2 = leftHash >>> 8;

        leftHash = help1 | help2; // = (leftHash << 24) | (leftHash >>>
                                  // 8)

        help1 = rightHash << 16;
        help2 = rightHash >>> 16;

        rightHash = help1 | help2; // = (rightHash << 16) |
                                   // (rightHash >>> 16);

        return leftHash ^ rightHash;
    }

    
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        if (obj instanceof Pair)
        {
            Pair<?, ?> other = (Pair<?, ?>) obj;

            // Identity covers both-null; otherwise null never equals non-null, and only values are
            // compared, not type arguments.
            boolean check = left == other.left ? true : left != null && other.left != null
                    && left.equals(other.left);

            if (check)
            {
                return right == other.right ? true : right != null && other.right != null
                        && right.equals(other.right);
            }

        }

        return false;
    }

    
    @Override
    public String toString()
    {
        return "Pair<" + left + ", " + right + ">";
    }
}
