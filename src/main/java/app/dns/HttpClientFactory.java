package app.dns;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public final class HttpClientFactory extends Lambda implements Function0 {
    public static final HttpClientFactory DNS_CLIENT = new HttpClientFactory(0, 0);
    public static final HttpClientFactory DEFAULT_CLIENT = new HttpClientFactory(0, 1);
    public final int kind;

    public HttpClientFactory(int i, int i2) {
        super(i);
        this.kind = i2;
    }

    @Override // Function0.invoke
    public final Object invoke() {
        switch (kind) {
            case 0: {
                OkHttpClient.Builder r_2Var = new OkHttpClient.Builder();
                TimeUnit timeUnit = TimeUnit.SECONDS;
                r_2Var.connectTimeout(4L, timeUnit);
                r_2Var.readTimeout(4L, timeUnit);
                r_2Var.followRedirects(false);
                DnsHelper dnsHelper = DohResolver.dnsHelper;
                Intrinsics.checkNotNullParameter(dnsHelper, "dns");
                r_2Var.dns(dnsHelper);
                LegacyTlsSupport.INSTANCE.installSslSocketFactory(r_2Var);
                return r_2Var.build();
            }
            default: {
                OkHttpClient.Builder r_2Var2 = new OkHttpClient.Builder();
                DnsHelper dnsHelper2 = ClearKeyUtils.helper;
                Intrinsics.checkNotNullParameter(dnsHelper2, "cookieJar");
                r_2Var2.cookieJar(dnsHelper2);
                r_2Var2.connectionPool(new ConnectionPool(5, 90L, TimeUnit.SECONDS));
                TimeUnit timeUnit = TimeUnit.SECONDS;
                r_2Var2.connectTimeout(15L, timeUnit);
                r_2Var2.readTimeout(20L, timeUnit);
                r_2Var2.writeTimeout(15L, timeUnit);
                r_2Var2.followRedirects(true);
                r_2Var2.followSslRedirects(true);
                r_2Var2.retryOnConnectionFailure(true);
                LegacyTlsSupport.INSTANCE.installSslSocketFactory(r_2Var2);
                return r_2Var2.build();
            }
        }
    }
}
