/*
 * Resolves hostnames over DNS-over-HTTPS for OkHttp and caches answers in a static map shared by
 * every instance. A lookup normalizes the name and serves an unexpired cached entry if one exists.
 * Otherwise it queries two JSON endpoints in turn, through a lazily built client whose own name
 * lookups go through DnsHelper, and caches the first non-empty answer. Names outside the optional
 * hostOverride, and names that neither endpoint resolves, fall back to DnsHelper.lookupSystem.
 */
package app.dns;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DohResolver implements Dns {
    /**
     * Keyed by trimmed, root-lowercased hostname and holding DnsCacheEntry values;
     * DnsHelper.evictCachedHost removes entries from it.
     */
    public static final ConcurrentHashMap cache = new ConcurrentHashMap();

    public static final DnsHelper dnsHelper = new DnsHelper();

    public static final Lazy clientProvider = LazyKt.lazy(HttpClientFactory.DNS_CLIENT);

    /**
     * When non-null, only this exact normalized name goes through DoH; null or blank constructor
     * input leaves it null, so every name does.
     */
    public final String hostOverride;

    public DohResolver(String host) {
        String normalized = null;
        if (host != null) {
            String trim = StringsKt.trim((CharSequence) host).toString();
            if (trim != null) {
                Locale locale = Locale.ROOT;
                Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
                String lowerCase = trim.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                if (lowerCase.length() > 0) {
                    normalized = lowerCase;
                }
            }
        }
        this.hostOverride = normalized;
    }

    @Override // okhttp3.Dns
    public final List<InetAddress> lookup(String hostname) throws UnknownHostException {
        try {
        DohResult result = null;
        Intrinsics.checkNotNullParameter(hostname, "hostname");
        String trim = StringsKt.trim((CharSequence) hostname).toString();
        Locale locale = Locale.ROOT;
        Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
        String lowerCase = trim.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        if (lowerCase.length() == 0) {
            throw new UnknownHostException("Empty hostname");
        }
        String onlyHost = this.hostOverride;
        if (onlyHost != null && !lowerCase.equals(onlyHost)) {
            return DnsHelper.lookupSystem(hostname);
        }
        long currentTimeMillis = System.currentTimeMillis();
        DnsCacheEntry dnsCacheEntry = (DnsCacheEntry) cache.get(lowerCase);
        if (dnsCacheEntry != null) {
            // An entry that has expired or holds no addresses is removed, and resolution then
            // continues as a cache miss.
            if (currentTimeMillis < dnsCacheEntry.expiresAtMs) {
                List addresses = dnsCacheEntry.addresses;
                if (!addresses.isEmpty()) {
                    return addresses;
                }
            }
            cache.remove(lowerCase);
        }
        // Endpoints are tried in order. An exception from one is swallowed and the next is tried,
        // and the first parse that yields addresses ends the loop.
        for (String url : (List<String>) CollectionsKt.listOf(new String[]{"https://cloudflare-dns.com/dns-query?name=" + URLEncoder.encode(lowerCase, "UTF-8") + "&type=A", "https://dns.google/resolve?name=" + URLEncoder.encode(lowerCase, "UTF-8") + "&type=A"})) {
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(url);
            requestBuilder.header("Accept", "application/dns-json");
            requestBuilder.header("User-Agent", "");
            okhttp3.Request request = requestBuilder.build();
            try {
                Response response = ((OkHttpClient) clientProvider.getValue()).newCall(request).execute();
                DohResult parsed;
                try {
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        parsed = body != null ? DnsHelper.parseDohResponse(hostname, body.string()) : null;
                    } else {
                        parsed = null;
                    }
                } catch (Throwable th) {
                    CloseableKt.closeFinally(response, th);
                    throw th;
                }
                // The response is closed on both the normal path and the throwing path.
                CloseableKt.closeFinally(response, null);
                result = parsed;
            } catch (Exception unused) {
                continue;
            }
            if (result != null) {
                if (!result.addresses.isEmpty()) {
                    break;
                }
            }
        }
        if (result != null) {
            List addresses = result.addresses;
            if (!addresses.isEmpty()) {
                // ttlSeconds is already within 30..300, so this clamp leaves parsed values
                // unchanged. A TTL of 60 seconds expires at the lookup's start plus 60000 ms,
                // because currentTimeMillis was read before the network calls.
                long ttlMs = RangesKt.coerceIn(result.ttlSeconds, 30L, 300L) * 1000;
                cache.put(lowerCase, new DnsCacheEntry((ArrayList) addresses, currentTimeMillis + ttlMs));
                return addresses;
            }
        }
        return DnsHelper.lookupSystem(hostname);
        } catch (UnsupportedEncodingException e) {
            throw new UnknownHostException(e.getMessage());
        }
    }
}
