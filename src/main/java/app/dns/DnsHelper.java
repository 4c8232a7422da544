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

    public static InetAddress addressOf(String str, int i, int i2, int i3, int i4) throws UnknownHostException {
        ConcurrentHashMap concurrentHashMap = DohResolver.cache;
        InetAddress byAddress = InetAddress.getByAddress(str, new byte[]{(byte) i, (byte) i2, (byte) i3, (byte) i4});
        Intrinsics.checkNotNullExpressionValue(byAddress, "getByAddress(...)");
        return byAddress;
    }

    public static List lookupSystem(String str) {
        List addresses;
        try {
            ConcurrentHashMap concurrentHashMap = DohResolver.cache;
            Intrinsics.checkNotNullParameter(str, "hostname");
            try {
                InetAddress[] allByName = InetAddress.getAllByName(str);
                Intrinsics.checkNotNullExpressionValue(allByName, "getAllByName(hostname)");
                addresses = ArraysKt.toList(allByName);
            } catch (NullPointerException cause) {
                UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of ".concat(str));
                unknownHostException.initCause(cause);
                throw unknownHostException;
            }
            // Put IPv4 addresses ahead of the others.
            if (addresses.size() > 1) {
                ArrayList arrayList = new ArrayList();
                for (Object obj : addresses) {
                    InetAddress inetAddress = (InetAddress) obj;
                    if (inetAddress instanceof Inet4Address) {
                        arrayList.add(obj);
                    }
                }
                ArrayList arrayList2 = new ArrayList();
                for (Object obj2 : addresses) {
                    InetAddress inetAddress2 = (InetAddress) obj2;
                    if (!(inetAddress2 instanceof Inet4Address)) {
                        arrayList2.add(obj2);
                    }
                }
                if (!arrayList.isEmpty()) {
                    addresses = CollectionsKt.plus((Collection) arrayList, (Iterable) arrayList2);
                }
            }
            return addresses;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static String toHex(byte[] bArr) {
        StringBuilder sb = new StringBuilder(bArr.length * 2);
        for (byte b : bArr) {
            sb.append(String.format(Locale.ROOT, "%02x", Arrays.copyOf(new Object[]{Integer.valueOf(b & 255)}, 1)));
        }
        String string = sb.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        return string;
    }

    public static void evictCachedHost(String str) {
        String trim;
        if (str == null || (trim = StringsKt.trim((CharSequence) str).toString()) == null) {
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

    public static String getSigningCertSha256(Context context) {
        Signature signature;
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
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

    public static boolean isSignatureTrusted(Context context) {
        boolean z;
        Intrinsics.checkNotNullParameter(context, "context");
        if (!Intrinsics.areEqual(context.getPackageName(), "com.example.aurastream")) {
            return false;
        }
        String certSha256 = getSigningCertSha256(context);
        if (certSha256.length() == 64) {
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

    public static DohResult parseDohResponse(String str, String str2) {
        Intrinsics.checkNotNullParameter(str, "hostname");
        try {
            JsonElement json = JsonParser.parseString(str2);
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
            ArrayList arrayList = new ArrayList();
            long minTtl = 300;
            for (Object item : answers) {
                JsonElement element = (JsonElement) item;
                element.getClass();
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
                                        InetAddress byAddress = InetAddress.getByAddress(str, addressBytes);
                                        Intrinsics.checkNotNullExpressionValue(byAddress, "getByAddress(...)");
                                        arrayList.add(byAddress);
                                        JsonElement ttl = record.get("TTL");
                                        JsonPrimitive ttlPrimitive = ttl instanceof JsonPrimitive ? (JsonPrimitive) ttl : null;
                                        Long valueOf = ttlPrimitive != null ? Long.valueOf(ttlPrimitive.getAsLong()) : null;
                                        if (valueOf != null) {
                                            long longValue = valueOf.longValue();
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
            if (arrayList.isEmpty()) {
                return null;
            }
            return new DohResult(arrayList, RangesKt.coerceIn(minTtl, 30L, 300L));
        } catch (Exception unused) {
            return null;
        }
    }

    // Returns the address bytes of a dotted IPv4 string, or null when it is malformed or not publicly routable.
    public static byte[] parsePublicIpv4(String str) {
        List parts = StringsKt.split(str, new String[]{"."}, false, 0);
        int[] iArr = new int[4];
        if (parts.size() != 4) {
            return null;
        }
        int i2 = 0;
        while (true) {
            if (i2 >= 4) {
                int i3 = iArr[0];
                int i4 = iArr[1];
                if (i3 != 0 && i3 != 10 && i3 != 127 && i3 < 224) {
                    if (i3 == 100 && 64 <= i4 && i4 < 128) {
                        return null;
                    }
                    if (i3 == 169 && i4 == 254) {
                        return null;
                    }
                    if (i3 == 172 && 16 <= i4 && i4 < 32) {
                        return null;
                    }
                    if (i3 == 192 && i4 == 168) {
                        return null;
                    }
                    return new byte[]{(byte) iArr[0], (byte) iArr[1], (byte) iArr[2], (byte) iArr[3]};
                }
                return null;
            }
            String str2 = (String) parts.get(i2);
            if (str2.length() != 0 && str2.length() <= 3) {
                for (int i5 = 0; i5 < str2.length(); i5++) {
                    char charAt = str2.charAt(i5);
                    if ('0' > charAt || charAt >= ':') {
                        return null;
                    }
                }
                Integer parsed = StringsKt.toIntOrNull(str2);
                if (parsed != null) {
                    int intValue = parsed.intValue();
                    if (intValue >= 0 && intValue < 256) {
                        iArr[i2] = intValue;
                        i2++;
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

    public static void addSignedHeaders(okhttp3.Request.Builder requestBuilder, String str, String str2, String str3, String str4) {
        long currentTimeMillis = System.currentTimeMillis();
        Intrinsics.checkNotNullParameter(str, "path");
        Intrinsics.checkNotNullParameter(str2, "deviceId");
        Intrinsics.checkNotNullParameter(str4, "appCert");
        String trim = StringsKt.trim((CharSequence) str4).toString();
        Locale locale = Locale.ROOT;
        Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
        String lowerCase = trim.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        String valueOf = String.valueOf(currentTimeMillis);
        String trim2 = StringsKt.trim((CharSequence) lowerCase).toString();
        String lowerCase2 = trim2.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
        String canonical = new StringBuilder("GET:").append(str).append(":").append(str2).append(":")
                .append(currentTimeMillis).append(":").append(str3).append(":").append(lowerCase2).toString();
        String signature = NativeSigner.INSTANCE.signCanonical(canonical);
        requestBuilder.header("User-Agent", "AuraTV/1.2.5");
        requestBuilder.header("X-Device-Id", str2);
        requestBuilder.header("X-App-Id", str3);
        requestBuilder.header("X-App-Cert", lowerCase);
        requestBuilder.header("X-App-Timestamp", valueOf);
        requestBuilder.header("X-App-Signature", signature);
    }

    @Override // okhttp3.CookieJar
    public final List<Cookie> loadForRequest(HttpUrl url) {
        Intrinsics.checkNotNullParameter(url, "url");
        List<Cookie> list = (List) ClearKeyUtils.cache.get(url.host());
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
        String str = url.host();
        ConcurrentHashMap concurrentHashMap = ClearKeyUtils.cache;
        List list2 = (List) concurrentHashMap.get(str);
        if (list2 == null) {
            list2 = new ArrayList();
            Object putIfAbsent = concurrentHashMap.putIfAbsent(str, list2);
            if (putIfAbsent != null) {
                list2 = (List) putIfAbsent;
            }
        }
        synchronized (list2) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Cookie cookie = (Cookie) it.next();
                CollectionsKt.removeAll(list2, new CookieMatcher(0, cookie));
                list2.add(cookie);
            }
        }
    }

    @Override // okhttp3.Dns
    public final List<InetAddress> lookup(String str) {
        try {
            List addresses;
            Intrinsics.checkNotNullParameter(str, "hostname");
            String trim = StringsKt.trim((CharSequence) str).toString();
            Locale locale = Locale.ROOT;
            Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
            String lowerCase = trim.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            if (lowerCase.equals("cloudflare-dns.com")) {
                ConcurrentHashMap concurrentHashMap = DohResolver.cache;
                addresses = CollectionsKt.listOf(new InetAddress[]{addressOf(str, 1, 1, 1, 1), addressOf(str, 1, 0, 0, 1), InetAddress.getByAddress(str, new byte[0])});
            } else if (lowerCase.equals("dns.google")) {
                ConcurrentHashMap concurrentHashMap2 = DohResolver.cache;
                addresses = CollectionsKt.listOf(new InetAddress[]{addressOf(str, 8, 8, 8, 8), addressOf(str, 8, 8, 4, 4), InetAddress.getByAddress(str, new byte[0])});
            } else {
                try {
                    InetAddress[] allByName = InetAddress.getAllByName(str);
                    Intrinsics.checkNotNullExpressionValue(allByName, "getAllByName(hostname)");
                    addresses = ArraysKt.toList(allByName);
                } catch (NullPointerException cause) {
                    UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of ".concat(str));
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
