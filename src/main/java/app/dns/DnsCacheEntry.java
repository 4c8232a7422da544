/*
 * Immutable value held in DohResolver's static cache: the addresses resolved for one hostname plus
 * the wall-clock instant, in milliseconds, after which the entry counts as stale. Equality and
 * hashing cover both fields.
 */
package app.dns;

import java.util.ArrayList;
import java.util.List;

public final class DnsCacheEntry {

    public final List addresses;
    /**
     * Absolute time, from System.currentTimeMillis plus the clamped TTL; a lookup at or after this
     * instant evicts the entry instead of using it.
     */
    public final long expiresAtMs;

    public DnsCacheEntry(ArrayList addresses, long expiresAtMs) {
        this.addresses = addresses;
        this.expiresAtMs = expiresAtMs;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DnsCacheEntry)) {
            return false;
        }
        DnsCacheEntry dnsCacheEntry = (DnsCacheEntry) obj;
        if (kotlin.jvm.internal.Intrinsics.areEqual(this.addresses, dnsCacheEntry.addresses) && this.expiresAtMs == dnsCacheEntry.expiresAtMs) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        long j = this.expiresAtMs;
        return (this.addresses.hashCode() * 31) + ((int) (j ^ (j >>> 32)));
    }

    public final String toString() {
        return "CachedEntry(addresses=" + this.addresses + ", expiresAtMs=" + this.expiresAtMs + ")";
    }
}
