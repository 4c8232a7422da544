/*
 * Carries what parseDohResponse extracted from one DNS-over-HTTPS JSON reply: the A-record
 * addresses and a TTL in seconds, already clamped to 30..300. DohResolver copies both into a
 * DnsCacheEntry when the list is non-empty.
 */
package app.dns;

import java.util.ArrayList;
import java.util.List;

public final class DohResult {

    public final List addresses;
    public final long ttlSeconds;

    /**
     * The ArrayList parameter type is what lets DohResolver cast addresses back to ArrayList when
     * building the cache entry.
     */
    public DohResult(ArrayList addresses, long ttlSeconds) {
        this.addresses = addresses;
        this.ttlSeconds = ttlSeconds;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DohResult)) {
            return false;
        }
        DohResult dohResult = (DohResult) obj;
        if (kotlin.jvm.internal.Intrinsics.areEqual(this.addresses, dohResult.addresses) && this.ttlSeconds == dohResult.ttlSeconds) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        long j = this.ttlSeconds;
        return (this.addresses.hashCode() * 31) + ((int) (j ^ (j >>> 32)));
    }

    public final String toString() {
        return "ParsedDohResult(addresses=" + this.addresses + ", ttlSeconds=" + this.ttlSeconds + ")";
    }
}
