package app.dns;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import n.u_2;

import y3.s_2;
import y3.w_2;

public final class DohResolver implements y3.l_2 {
    public static final ConcurrentHashMap cache = new ConcurrentHashMap();

    public static final DnsHelper dnsHelper = new DnsHelper();

    public static final X2.e clientProvider = com.bumptech.glide.d_2.F(HttpClientFactory.DNS_CLIENT);

    public final String hostOverride;

    public DohResolver(String str) {
        String normalized = null;
        if (str != null) {
            String trim = q3.e.C0(str).toString();
            if (trim != null) {
                Locale locale = Locale.ROOT;
                j3.g_2.d(locale, "ROOT");
                String lowerCase = trim.toLowerCase(locale);
                j3.g_2.d(lowerCase, "toLowerCase(...)");
                if (lowerCase.length() > 0) {
                    normalized = lowerCase;
                }
            }
        }
        this.hostOverride = normalized;
    }

    @Override // y3.l_2
    public final List c(String str) throws UnsupportedEncodingException, UnknownHostException {
        DohResult result = null;
        j3.g_2.e(str, "hostname");
        String trim = q3.e.C0(str).toString();
        Locale locale = Locale.ROOT;
        j3.g_2.d(locale, "ROOT");
        String lowerCase = trim.toLowerCase(locale);
        j3.g_2.d(lowerCase, "toLowerCase(...)");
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
        for (String str3 : (List<String>) Y2.h_2.R(new String[]{"https://cloudflare-dns.com/dns-query?name=" + URLEncoder.encode(lowerCase, "UTF-8") + "&type=A", "https://dns.google/resolve?name=" + URLEncoder.encode(lowerCase, "UTF-8") + "&type=A"})) {
            J.d_2 requestBuilder = new J.d_2();
            requestBuilder.e(str3);
            requestBuilder.c("Accept", "application/dns-json");
            requestBuilder.c("User-Agent", "");
            u_2 request = requestBuilder.a();
            try {
                w_2 response = new C3.j_2((s_2) clientProvider.a(), request).e();
                DohResult parsed;
                try {
                    if (response.j()) {
                        D3.h_2 body = response.o;
                        parsed = body != null ? DnsHelper.parseDohResponse(str, body.s()) : null;
                    } else {
                        parsed = null;
                    }
                } catch (Throwable th) {
                    android.support.v4.media.session.b_2.l(response, th);
                    throw th;
                }
                android.support.v4.media.session.b_2.l(response, null);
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
                long m = G3.m_2.m(result.ttlSeconds) * 1000;
                cache.put(lowerCase, new DnsCacheEntry((ArrayList) list2, currentTimeMillis + m));
                return list2;
            }
        }
        return DnsHelper.lookupSystem(str);
    }
}
