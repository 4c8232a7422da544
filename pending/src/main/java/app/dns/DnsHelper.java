package app.dns;

import K2.q_2;
import K2.s_2;

import Y2.p_2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import com.mellelia.aurastream.utils.NativeSigner;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import y3.o_2;

public final class DnsHelper implements y3.l_2, y3.k_2 {

    public static InetAddress addressOf(String str, int i, int i2, int i3, int i4) throws UnknownHostException {
        ConcurrentHashMap concurrentHashMap = DohResolver.cache;
        InetAddress byAddress = InetAddress.getByAddress(str, new byte[]{(byte) i, (byte) i2, (byte) i3, (byte) i4});
        j3.g_2.d(byAddress, "getByAddress(...)");
        return byAddress;
    }

    public static List lookupSystem(String str) {
        List addresses;
        try {
            ConcurrentHashMap concurrentHashMap = DohResolver.cache;
            j3.g_2.e(str, "hostname");
            try {
                InetAddress[] allByName = InetAddress.getAllByName(str);
                j3.g_2.d(allByName, "getAllByName(hostname)");
                addresses = Y2.f_2.Y(allByName);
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
                    addresses = Y2.g_2.a0(arrayList, arrayList2);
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
            sb.append(String.format(Locale.ROOT, "", Arrays.copyOf(new Object[]{Integer.valueOf(b & 255)}, 1)));
        }
        String string = sb.toString();
        j3.g_2.d(string, "toString(...)");
        return string;
    }

    public static void evictCachedHost(String str) {
        String trim;
        if (str == null || (trim = q3.e.C0(str).toString()) == null) {
            return;
        }
        Locale locale = Locale.ROOT;
        j3.g_2.d(locale, "ROOT");
        String lowerCase = trim.toLowerCase(locale);
        j3.g_2.d(lowerCase, "toLowerCase(...)");
        if (lowerCase.length() > 0) {
            DohResolver.cache.remove(lowerCase);
        }
    }

    public static String getSigningCertSha256(Context context) {
        Signature signature;
        j3.g_2.e(context, "context");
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
                j3.g_2.b(digest);
                return toHex(digest);
            }
        } catch (Exception unused) {
            return "";
        }
        return "";
    }

    public static boolean isSignatureTrusted(Context context) {
        boolean z;
        j3.g_2.e(context, "context");
        if (!j3.g_2.a(context.getPackageName(), "com.example.aurastream")) {
            return false;
        }
        String certSha256 = getSigningCertSha256(context);
        if (certSha256.length() == 64) {
            Iterable iterable = q3.e.x0("", new String[]{","});
            ArrayList arrayList = new ArrayList(Y2.i.T(iterable));
            Iterator it = iterable.iterator();
            while (it.hasNext()) {
                String trim = q3.e.C0((String) it.next()).toString();
                Locale locale = Locale.ROOT;
                j3.g_2.d(locale, "ROOT");
                String lowerCase = trim.toLowerCase(locale);
                j3.g_2.d(lowerCase, "toLowerCase(...)");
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
        j3.g_2.e(str, "hostname");
        try {
            K2.n_2 json = G3.m_2.Z(str2);
            if (!(json instanceof q_2)) {
                return null;
            }
            q_2 root = json.c();
            K2.n_2 status = root.f("Status");
            if ((status instanceof s_2 ? (s_2) status : null) == null || status.a() != 0) {
                return null;
            }
            K2.n_2 answer = root.f("Answer");
            K2.m_2 answers = (answer instanceof K2.m_2 ? (K2.m_2) answer : null) != null ? answer.b() : null;
            if (answers == null) {
                return null;
            }
            ArrayList arrayList = new ArrayList();
            long minTtl = 300;
            for (Object item : answers.i) {
                K2.n_2 element = (K2.n_2) item;
                element.getClass();
                if (element instanceof q_2) {
                    q_2 record = element.c();
                    K2.n_2 type = record.f("type");
                    if ((type instanceof s_2 ? (s_2) type : null) == null || type.a() != 1) {
                        continue;
                    } else {
                        K2.n_2 data = record.f("data");
                        s_2 dataPrimitive = data instanceof s_2 ? (s_2) data : null;
                        if (dataPrimitive != null) {
                            String dataValue = dataPrimitive.e();
                            if (dataValue == null) {
                                continue;
                            } else {
                                String trim = q3.e.C0(dataValue).toString();
                                if (trim == null) {
                                    continue;
                                } else {
                                    byte[] addressBytes = parsePublicIpv4(trim);
                                    if (addressBytes == null) {
                                        continue;
                                    } else {
                                        InetAddress byAddress = InetAddress.getByAddress(str, addressBytes);
                                        j3.g_2.d(byAddress, "getByAddress(...)");
                                        arrayList.add(byAddress);
                                        K2.n_2 ttl = record.f("TTL");
                                        s_2 ttlPrimitive = ttl instanceof s_2 ? (s_2) ttl : null;
                                        Long valueOf = ttlPrimitive != null ? Long.valueOf(ttlPrimitive.d()) : null;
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
            return new DohResult(arrayList, G3.m_2.m(minTtl));
        } catch (Exception unused) {
            return null;
        }
    }

    // Returns the address bytes of a dotted IPv4 string, or null when it is malformed or not publicly routable.
    public static byte[] parsePublicIpv4(String str) {
        List parts = q3.e.x0(str, new String[]{"."});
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
                Integer parsed = q3.l_2.Z(str2);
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

    public static void addSignedHeaders(J.d_2 requestBuilder, String str, String str2, String str3, String str4) {
        long currentTimeMillis = System.currentTimeMillis();
        j3.g_2.e(str, "path");
        j3.g_2.e(str2, "deviceId");
        j3.g_2.e(str4, "appCert");
        String trim = q3.e.C0(str4).toString();
        Locale locale = Locale.ROOT;
        j3.g_2.d(locale, "ROOT");
        String lowerCase = trim.toLowerCase(locale);
        j3.g_2.d(lowerCase, "toLowerCase(...)");
        String valueOf = String.valueOf(currentTimeMillis);
        String trim2 = q3.e.C0(lowerCase).toString();
        String lowerCase2 = trim2.toLowerCase(locale);
        j3.g_2.d(lowerCase2, "toLowerCase(...)");
        String canonical = u.a_2.c(new StringBuilder("GET:").append(str).append(":").append(str2).append(":")
                .append(currentTimeMillis).append(":").append(str3), ":", lowerCase2);
        String signature = NativeSigner.INSTANCE.signCanonical(canonical);
        requestBuilder.c("User-Agent", "AuraTV/1.2.5");
        requestBuilder.c("X-Device-Id", str2);
        requestBuilder.c("X-App-Id", str3);
        requestBuilder.c("X-App-Cert", lowerCase);
        requestBuilder.c("X-App-Timestamp", valueOf);
        requestBuilder.c("X-App-Signature", signature);
    }

    @Override // y3.k_2
    public final List a(o_2 url) {
        j3.g_2.e(url, "url");
        List<y3.j_2> list = (List) ClearKeyUtils.cache.get(url.d);
        if (list == null) {
            return p_2.i;
        }
        long currentTimeMillis = System.currentTimeMillis();
        List cookies;
        synchronized (list) {
            Y2.m_2.V(list, new ExpiredCookieFilter(currentTimeMillis));
            cookies = Y2.g_2.e0(list);
        }
        return cookies;
    }

    @Override // y3.k_2
    public final void b(o_2 url, List list) {
        j3.g_2.e(url, "url");
        String str = url.d;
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
                y3.j_2 cookie = (y3.j_2) it.next();
                Y2.m_2.V(list2, new CookieMatcher(0, cookie));
                list2.add(cookie);
            }
        }
    }

    @Override // y3.l_2
    public final List c(String str) {
        try {
            List addresses;
            j3.g_2.e(str, "hostname");
            String trim = q3.e.C0(str).toString();
            Locale locale = Locale.ROOT;
            j3.g_2.d(locale, "ROOT");
            String lowerCase = trim.toLowerCase(locale);
            j3.g_2.d(lowerCase, "toLowerCase(...)");
            if (lowerCase.equals("cloudflare-dns.com")) {
                ConcurrentHashMap concurrentHashMap = DohResolver.cache;
                addresses = Y2.h_2.R(new InetAddress[]{addressOf(str, 1, 1, 1, 1), addressOf(str, 1, 0, 0, 1), InetAddress.getByAddress(str, new byte[0])});
            } else if (lowerCase.equals("dns.google")) {
                ConcurrentHashMap concurrentHashMap2 = DohResolver.cache;
                addresses = Y2.h_2.R(new InetAddress[]{addressOf(str, 8, 8, 8, 8), addressOf(str, 8, 8, 4, 4), InetAddress.getByAddress(str, new byte[0])});
            } else {
                try {
                    InetAddress[] allByName = InetAddress.getAllByName(str);
                    j3.g_2.d(allByName, "getAllByName(hostname)");
                    addresses = Y2.f_2.Y(allByName);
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
