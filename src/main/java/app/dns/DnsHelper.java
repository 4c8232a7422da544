/*
 * Static helpers plus one object that serves as both an OkHttp Dns and a CookieJar. The Dns side
 * resolves names directly through the platform resolver and is installed on the HTTP client that
 * DohResolver uses to reach its DNS-over-HTTPS endpoints, while lookupSystem is the fallback
 * DohResolver calls when DoH yields nothing. parseDohResponse and parsePublicIpv4 turn a JSON
 * answer into public IPv4 addresses with a bounded TTL. The CookieJar side keeps cookies per host
 * in the shared StreamCookies.cache map and locks each host's list while reading or writing it.
 * The remaining helpers compute the signing certificate digest and add signed request headers.
 */
package app.dns;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mellelia.aurastream.utils.NativeSigner;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Dns;
import okhttp3.HttpUrl;

public final class DnsHelper implements Dns, CookieJar {

    /**
     * Wraps four octets as an address tagged with hostname, so no resolver is consulted; each int
     * is narrowed to a byte, keeping only its low 8 bits.
     */
    public static InetAddress addressOf(String hostname, int a, int b, int c, int d) throws UnknownHostException {
        InetAddress byAddress = InetAddress.getByAddress(hostname, new byte[]{(byte) a, (byte) b, (byte) c, (byte) d});
        Intrinsics.checkNotNullExpressionValue(byAddress, "getByAddress(...)");
        return byAddress;
    }

    public static List lookupSystem(String hostname) {
        List addresses;
        try {
            Intrinsics.checkNotNullParameter(hostname, "hostname");
            try {
                InetAddress[] allByName = InetAddress.getAllByName(hostname);
                Intrinsics.checkNotNullExpressionValue(allByName, "getAllByName(hostname)");
                addresses = ArraysKt.toList(allByName);
            } catch (NullPointerException cause) {
                UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of ".concat(hostname));
                unknownHostException.initCause(cause);
                throw unknownHostException;
            }
            // Put IPv4 addresses ahead of the others.
            if (addresses.size() > 1) {
                ArrayList ipv4 = new ArrayList();
                for (Object item : addresses) {
                    InetAddress address = (InetAddress) item;
                    if (address instanceof Inet4Address) {
                        ipv4.add(item);
                    }
                }
                ArrayList others = new ArrayList();
                for (Object item : addresses) {
                    InetAddress address = (InetAddress) item;
                    if (!(address instanceof Inet4Address)) {
                        others.add(item);
                    }
                }
                // The partition is stable, because each group keeps its original order: [v6a, v4b,
                // v4c] becomes [v4b, v4c, v6a]. When there is no IPv4 address, the system order is
                // returned untouched.
                if (!ipv4.isEmpty()) {
                    addresses = CollectionsKt.plus((Collection) ipv4, (Iterable) others);
                }
            }
            return addresses;
        } catch (Throwable th) {
            // Rethrows UnknownHostException and anything else unchanged, even though the method
            // declares no checked exception.
            throw sneakyThrow(th);
        }
    }

    /**
     * Each byte is masked with 255 to 0..255 and printed as two lowercase hex digits, so -1
     * becomes "ff" and the output is twice the input length. A 32-byte SHA-256 digest gives the 64
     * characters that isSignatureTrusted checks for.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", Arrays.copyOf(new Object[]{Integer.valueOf(b & 255)}, 1)));
        }
        String hex = sb.toString();
        Intrinsics.checkNotNullExpressionValue(hex, "toString(...)");
        return hex;
    }

    /**
     * Uses the same trim and root-locale lowercasing as DohResolver, so it hits the same cache
     * key. A null host returns early, and a blank one removes nothing.
     */
    public static void evictCachedHost(String host) {
        String trim;
        if (host == null || (trim = StringsKt.trim((CharSequence) host).toString()) == null) {
            return;
        }
        Locale locale = Locale.ROOT;
        Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
        String lowerCase = trim.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        if (lowerCase.length() > 0) {
            DohResolver.cache.remove(lowerCase);
        }
    }

    /**
     * Returns the lowercase hex SHA-256 of the single signing certificate. With several signers,
     * none, a null byte array or any exception, it returns an empty string instead.
     */
    public static String getSigningCertSha256(Context context) {
        Signature signature;
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            // From API 28 the certificate comes from signingInfo, and multiple signers are
            // refused; older releases read the signatures array, which also must hold exactly one
            // entry.
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 134217728);
                SigningInfo signingInfo = packageInfo.signingInfo;
                if (signingInfo == null || signingInfo.hasMultipleSigners()) {
                    return "";
                }
                Signature[] apkContentsSigners = signingInfo.getApkContentsSigners();
                if (apkContentsSigners == null || apkContentsSigners.length != 1) {
                    return "";
                }
                signature = apkContentsSigners[0];
            } else {
                PackageInfo packageInfo2 = packageManager.getPackageInfo(packageName, 64);
                Signature[] signatureArr = packageInfo2.signatures;
                if (signatureArr == null || signatureArr.length != 1) {
                    return "";
                }
                signature = signatureArr[0];
            }
            byte[] byteArray = signature.toByteArray();
            if (byteArray != null) {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(byteArray);
                Intrinsics.checkNotNull(digest);
                return toHex(digest);
            }
        } catch (Exception unused) {
            return "";
        }
        return "";
    }

    /**
     * Requires both the fixed package name and a 64-character digest; a failed digest lookup
     * yields an empty string and therefore false.
     */
    public static boolean isSignatureTrusted(Context context) {
        boolean z;
        Intrinsics.checkNotNullParameter(context, "context");
        if (!Intrinsics.areEqual(context.getPackageName(), "com.example.aurastream")) {
            return false;
        }
        String certSha256 = getSigningCertSha256(context);
        if (certSha256.length() == 64) {
            // Each comma-separated entry is trimmed, lowercased and dropped if blank before
            // comparison, which matches the lowercase output of toHex.
            Iterable iterable = StringsKt.split("", new String[]{","}, false, 0);
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            Iterator it = iterable.iterator();
            while (it.hasNext()) {
                String trim = StringsKt.trim((CharSequence) (String) it.next()).toString();
                Locale locale = Locale.ROOT;
                Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
                String lowerCase = trim.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                arrayList.add(lowerCase);
            }
            ArrayList arrayList2 = new ArrayList();
            for (Object obj : arrayList) {
                if (((String) obj).length() > 0) {
                    arrayList2.add(obj);
                }
            }
            // An empty allowlist accepts any signature.
            if (arrayList2.isEmpty() || arrayList2.contains(certSha256)) {
                z = true;
            } else {
                z = false;
            }
            if (z) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expects a top-level JSON object whose Status is 0 and whose Answer is an array. Any other
     * shape, a parse error, any exception, or an answer with no usable address returns null, so a
     * non-null result always holds at least one address.
     */
    public static DohResult parseDohResponse(String hostname, String body) {
        Intrinsics.checkNotNullParameter(hostname, "hostname");
        try {
            JsonElement json = JsonParser.parseString(body);
            if (!(json instanceof JsonObject)) {
                return null;
            }
            JsonObject root = json.getAsJsonObject();
            JsonElement status = root.get("Status");
            if ((status instanceof JsonPrimitive ? (JsonPrimitive) status : null) == null || status.getAsInt() != 0) {
                return null;
            }
            JsonElement answer = root.get("Answer");
            JsonArray answers = (answer instanceof JsonArray ? (JsonArray) answer : null) != null ? answer.getAsJsonArray() : null;
            if (answers == null) {
                return null;
            }
            ArrayList addresses = new ArrayList();
            long minTtl = 300;
            for (Object item : answers) {
                JsonElement element = (JsonElement) item;
                element.getClass();
                // Only object records of type 1 (A) whose data is a string that parsePublicIpv4
                // accepts are kept; other records are skipped without failing the whole reply.
                if (element instanceof JsonObject) {
                    JsonObject record = element.getAsJsonObject();
                    JsonElement type = record.get("type");
                    if ((type instanceof JsonPrimitive ? (JsonPrimitive) type : null) == null || type.getAsInt() != 1) {
                        continue;
                    } else {
                        JsonElement data = record.get("data");
                        JsonPrimitive dataPrimitive = data instanceof JsonPrimitive ? (JsonPrimitive) data : null;
                        if (dataPrimitive != null) {
                            String dataValue = dataPrimitive.getAsString();
                            if (dataValue == null) {
                                continue;
                            } else {
                                String trim = StringsKt.trim((CharSequence) dataValue).toString();
                                if (trim == null) {
                                    continue;
                                } else {
                                    byte[] addressBytes = parsePublicIpv4(trim);
                                    if (addressBytes == null) {
                                        continue;
                                    } else {
                                        // Each address is tagged with the hostname as passed in,
                                        // not with a normalized form.
                                        InetAddress byAddress = InetAddress.getByAddress(hostname, addressBytes);
                                        Intrinsics.checkNotNullExpressionValue(byAddress, "getByAddress(...)");
                                        addresses.add(byAddress);
                                        JsonElement ttl = record.get("TTL");
                                        JsonPrimitive ttlPrimitive = ttl instanceof JsonPrimitive ? (JsonPrimitive) ttl : null;
                                        Long valueOf = ttlPrimitive != null ? Long.valueOf(ttlPrimitive.getAsLong()) : null;
                                        if (valueOf != null) {
                                            long longValue = valueOf.longValue();
                                            // The TTL is the smallest positive value among the
                                            // kept records, starting from 300, and zero or
                                            // negative TTLs are ignored; TTLs of 60 and 20 give
                                            // 20, which the clamp below raises to 30.
                                            if (longValue > 0 && longValue < minTtl) {
                                                minTtl = longValue;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (addresses.isEmpty()) {
                return null;
            }
            // The clamp to 30..300 bounds the cache lifetime; with no TTL fields at all the result
            // is 300.
            return new DohResult(addresses, RangesKt.coerceIn(minTtl, 30L, 300L));
        } catch (Exception unused) {
            return null;
        }
    }

    // Returns the address bytes of a dotted IPv4 string, or null when it is malformed or not publicly routable.
    public static byte[] parsePublicIpv4(String dotted) {
        // The split keeps empty pieces, so "1..2.3" gives four parts, one of them empty, and the
        // per-part length check rejects it.
        List parts = StringsKt.split(dotted, new String[]{"."}, false, 0);
        int[] octets = new int[4];
        if (parts.size() != 4) {
            return null;
        }
        int index = 0;
        while (true) {
            if (index >= 4) {
                int first = octets[0];
                int second = octets[1];
                if (first != 0 && first != 10 && first != 127 && first < 224) {
                    if (first == 100 && 64 <= second && second < 128) {
                        return null;
                    }
                    if (first == 169 && second == 254) {
                        return null;
                    }
                    if (first == 172 && 16 <= second && second < 32) {
                        return null;
                    }
                    if (first == 192 && second == 168) {
                        return null;
                    }
                    // Values 128..255 wrap to negative bytes here, and getByAddress reads them
                    // back as the same unsigned octets.
                    return new byte[]{(byte) octets[0], (byte) octets[1], (byte) octets[2], (byte) octets[3]};
                }
                return null;
            }
            String part = (String) parts.get(index);
            // Each part must be one to three ASCII digits (':' is the character after '9'), so
            // signs and spaces fail. Leading zeros pass: "010" parses as 10.
            if (part.length() != 0 && part.length() <= 3) {
                for (int c = 0; c < part.length(); c++) {
                    char charAt = part.charAt(c);
                    if ('0' > charAt || charAt >= ':') {
                        return null;
                    }
                }
                Integer parsed = StringsKt.toIntOrNull(part);
                if (parsed != null) {
                    int intValue = parsed.intValue();
                    if (intValue >= 0 && intValue < 256) {
                        octets[index] = intValue;
                        index++;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Builds the canonical string GET:path:deviceId:millis:appId:cert and passes it to
     * NativeSigner. The same millis value is sent as X-App-Timestamp, so the X-App-* headers carry
     * every variable part of the signed string.
     */
    public static void addSignedHeaders(okhttp3.Request.Builder requestBuilder, String path, String deviceId, String appId, String appCert) {
        long now = System.currentTimeMillis();
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(appCert, "appCert");
        String trimmedCert = StringsKt.trim((CharSequence) appCert).toString();
        Locale locale = Locale.ROOT;
        Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
        String cert = trimmedCert.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(cert, "toLowerCase(...)");
        String timestamp = String.valueOf(now);
        // Trimming and lowercasing a second time changes nothing, so the signed cert equals the
        // X-App-Cert header; "  AB12 " becomes "ab12" in both.
        String retrimmedCert = StringsKt.trim((CharSequence) cert).toString();
        String canonicalCert = retrimmedCert.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(canonicalCert, "toLowerCase(...)");
        String canonical = new StringBuilder("GET:").append(path).append(":").append(deviceId).append(":")
                .append(now).append(":").append(appId).append(":").append(canonicalCert).toString();
        String signature = NativeSigner.INSTANCE.signCanonical(canonical);
        requestBuilder.header("User-Agent", "AuraTV/1.2.5");
        requestBuilder.header("X-Device-Id", deviceId);
        requestBuilder.header("X-App-Id", appId);
        requestBuilder.header("X-App-Cert", cert);
        requestBuilder.header("X-App-Timestamp", timestamp);
        requestBuilder.header("X-App-Signature", signature);
    }

    @Override // okhttp3.CookieJar
    public final List<Cookie> loadForRequest(HttpUrl url) {
        Intrinsics.checkNotNullParameter(url, "url");
        List<Cookie> list = (List) StreamCookies.cache.get(url.host());
        if (list == null) {
            return Collections.emptyList();
        }
        long currentTimeMillis = System.currentTimeMillis();
        List cookies;
        synchronized (list) {
            CollectionsKt.removeAll(list, new ExpiredCookieFilter(currentTimeMillis));
            cookies = CollectionsKt.toList(list);
        }
        return cookies;
    }

    @Override // okhttp3.CookieJar
    public final void saveFromResponse(HttpUrl url, List<Cookie> list) {
        Intrinsics.checkNotNullParameter(url, "url");
        String host = url.host();
        ConcurrentHashMap cookies = StreamCookies.cache;
        List stored = (List) cookies.get(host);
        if (stored == null) {
            stored = new ArrayList();
            Object putIfAbsent = cookies.putIfAbsent(host, stored);
            if (putIfAbsent != null) {
                stored = (List) putIfAbsent;
            }
        }
        synchronized (stored) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Cookie cookie = (Cookie) it.next();
                CollectionsKt.removeAll(stored, new CookieMatcher(0, cookie));
                stored.add(cookie);
            }
        }
    }

    @Override // okhttp3.Dns
    public final List<InetAddress> lookup(String hostname) {
        try {
            List addresses;
            Intrinsics.checkNotNullParameter(hostname, "hostname");
            // The normalized name is used only to compare against the two DoH service names; the
            // returned addresses carry the hostname as given.
            String trim = StringsKt.trim((CharSequence) hostname).toString();
            Locale locale = Locale.ROOT;
            Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
            String lowerCase = trim.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            if (lowerCase.equals("cloudflare-dns.com")) {
                addresses = CollectionsKt.listOf(new InetAddress[]{addressOf(hostname, 1, 1, 1, 1), addressOf(hostname, 1, 0, 0, 1), InetAddress.getByAddress(hostname, new byte[0])});
            } else if (lowerCase.equals("dns.google")) {
                addresses = CollectionsKt.listOf(new InetAddress[]{addressOf(hostname, 8, 8, 8, 8), addressOf(hostname, 8, 8, 4, 4), InetAddress.getByAddress(hostname, new byte[0])});
            } else {
                // Other names go straight to the platform resolver, without the IPv4-first
                // ordering that lookupSystem applies.
                try {
                    InetAddress[] allByName = InetAddress.getAllByName(hostname);
                    Intrinsics.checkNotNullExpressionValue(allByName, "getAllByName(hostname)");
                    addresses = ArraysKt.toList(allByName);
                } catch (NullPointerException cause) {
                    UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of ".concat(hostname));
                    unknownHostException.initCause(cause);
                    throw unknownHostException;
                }
            }
            return addresses;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
