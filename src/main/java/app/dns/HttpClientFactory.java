/*
 * Builds the two OkHttp clients as zero-argument functions chosen by kind; DNS_CLIENT backs
 * DohResolver's lazy clientProvider, so that client is built on first use. Kind 0 gives a client
 * with short timeouts and no redirects for DoH queries. Any other kind gives the general client
 * with the shared cookie jar, a connection pool, redirects and retries.
 */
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

    public HttpClientFactory(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override // Function0.invoke
    public final Object invoke() {
        switch (kind) {
            case 0: {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                TimeUnit timeUnit = TimeUnit.SECONDS;
                builder.connectTimeout(4L, timeUnit);
                builder.readTimeout(4L, timeUnit);
                builder.followRedirects(false);
                DnsHelper dnsHelper = DohResolver.dnsHelper;
                Intrinsics.checkNotNullParameter(dnsHelper, "dns");
                // The DoH client resolves its endpoint names through DnsHelper rather than
                // DohResolver, so a DoH query never needs DoH to reach its own server.
                builder.dns(dnsHelper);
                LegacyTlsSupport.INSTANCE.installSslSocketFactory(builder);
                return builder.build();
            }
            default: {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                DnsHelper cookieJar = StreamCookies.jar;
                Intrinsics.checkNotNullParameter(cookieJar, "cookieJar");
                builder.cookieJar(cookieJar);
                // Keeps up to 5 idle connections, each for at most 90 seconds.
                builder.connectionPool(new ConnectionPool(5, 90L, TimeUnit.SECONDS));
                TimeUnit timeUnit = TimeUnit.SECONDS;
                builder.connectTimeout(15L, timeUnit);
                builder.readTimeout(20L, timeUnit);
                builder.writeTimeout(15L, timeUnit);
                builder.followRedirects(true);
                builder.followSslRedirects(true);
                builder.retryOnConnectionFailure(true);
                LegacyTlsSupport.INSTANCE.installSslSocketFactory(builder);
                return builder.build();
            }
        }
    }
}
