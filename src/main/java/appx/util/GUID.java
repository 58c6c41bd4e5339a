package appx.util;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Creates globally unique ids in the usual 8-4-4-4-12 hex form, e.g.
 * 3f2c9a1e-7b4d-4c2a-9e1f-0a6b5c4d3e2f. They serve as JDF IDs, file and folder names.
 */
public final class GUID {

    private static final SecureRandom RANDOM = new SecureRandom();

    private GUID() {
    }

    /**
     * Returns a new random id. The identity hash of seed, the object the id is made for, is mixed
     * into the random bits.
     */
    public static String getGUID(Object seed) {
	long hi = RANDOM.nextLong() ^ ((long) System.identityHashCode(seed) << 32);
	long lo = RANDOM.nextLong() ^ System.nanoTime();
	// version 4 and IETF variant bits
	hi = (hi & ~0xF000L) | 0x4000L;
	lo = (lo & 0x3FFFFFFFFFFFFFFFL) | 0x8000000000000000L;
	return new UUID(hi, lo).toString();
    }
}
