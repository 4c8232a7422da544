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
    public static final ConcurrentHashMap cache = new ConcurrentHashMap();

    public static final DnsHelper dnsHelper = new DnsHelper();

    public static final Lazy clientProvider = LazyKt.lazy(HttpClientFactory.DNS_CLIENT);

    public final String hostOverride;

    public DohResolver(String str) {
        String normalized = null;
        if (str != null) {
            String trim = StringsKt.trim((CharSequence) str).toString();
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
    public final List<InetAddress> lookup(String str) throws UnknownHostException {
        try {
        DohResult result = null;
        Intrinsics.checkNotNullParameter(str, "hostname");
        String trim = StringsKt.trim((CharSequence) str).toString();
        Locale locale = Locale.ROOT;
        Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
        String lowerCase = trim.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        if (lowerCase.length() == 0) {
            throw new UnknownHostException("Empty hostname");
        }
        String str2 = this.hostOverride;
        if (str2 != null && !lowerCase.equals(str2)) {
            return DnsHelper.lookupSystem(str);
        }
        long currentTimeMillis = System.currentTimeMillis();
        DnsCacheEntry dnsCacheEntry = (DnsCacheEntry) cache.get(lowerCase);
        if (dnsCacheEntry != null) {
            if (currentTimeMillis < dnsCacheEntry.expiresAtMs) {
                List list = dnsCacheEntry.addresses;
                if (!list.isEmpty()) {
                    return list;
                }
            }
            cache.remove(lowerCase);
        }
        for (String str3 : (List<String>) CollectionsKt.listOf(new String[]{"https://cloudflare-dns.com/dns-query?name=" + URLEncoder.encode(lowerCase, "UTF-8") + "&type=A", "https://dns.google/resolve?name=" + URLEncoder.encode(lowerCase, "UTF-8") + "&type=A"})) {
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(str3);
            requestBuilder.header("Accept", "application/dns-json");
            requestBuilder.header("User-Agent", "");
            okhttp3.Request request = requestBuilder.build();
            try {
                Response response = ((OkHttpClient) clientProvider.getValue()).newCall(request).execute();
                DohResult parsed;
                try {
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        parsed = body != null ? DnsHelper.parseDohResponse(str, body.string()) : null;
                    } else {
                        parsed = null;
                    }
                } catch (Throwable th) {
                    CloseableKt.closeFinally(response, th);
                    throw th;
                }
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
            List list2 = result.addresses;
            if (!list2.isEmpty()) {
                long m = RangesKt.coerceIn(result.ttlSeconds, 30L, 300L) * 1000;
                cache.put(lowerCase, new DnsCacheEntry((ArrayList) list2, currentTimeMillis + m));
                return list2;
            }
        }
        return DnsHelper.lookupSystem(str);
        } catch (UnsupportedEncodingException e) {
            throw new UnknownHostException(e.getMessage());
        }
    }
}
