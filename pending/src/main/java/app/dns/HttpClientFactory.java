package app.dns;

import java.util.concurrent.TimeUnit;

import y3.r_2;
import y3.s_2;

public final class HttpClientFactory extends j3.h_2 implements i3.a_2 {
    public static final HttpClientFactory DNS_CLIENT = new HttpClientFactory(0, 0);
    public static final HttpClientFactory DEFAULT_CLIENT = new HttpClientFactory(0, 1);
    public final int kind;

    public HttpClientFactory(int i, int i2) {
        super(i);
        this.kind = i2;
    }

    @Override // i3.a_2
    public final Object invoke() {
        switch (kind) {
            case 0: {
                r_2 r_2Var = new r_2();
                TimeUnit timeUnit = TimeUnit.SECONDS;
                r_2Var.a(4L, timeUnit);
                r_2Var.b(4L, timeUnit);
                r_2Var.h = false;
                DnsHelper dnsHelper = DohResolver.dnsHelper;
                j3.g_2.e(dnsHelper, "dns");
                r_2Var.k = dnsHelper;
                HttpClientConfigurator.INSTANCE.installSslSocketFactory(r_2Var);
                return new s_2(r_2Var);
            }
            default: {
                r_2 r_2Var2 = new r_2();
                DnsHelper dnsHelper2 = ClearKeyUtils.helper;
                j3.g_2.e(dnsHelper2, "cookieJar");
                r_2Var2.j = dnsHelper2;
                r_2Var2.b = new x0.b_2(90L, TimeUnit.SECONDS);
                TimeUnit timeUnit = TimeUnit.SECONDS;
                r_2Var2.a(15L, timeUnit);
                r_2Var2.b(20L, timeUnit);
                r_2Var2.w = z3.b_2.b(15L, timeUnit);
                r_2Var2.h = true;
                r_2Var2.i = true;
                r_2Var2.f = true;
                HttpClientConfigurator.INSTANCE.installSslSocketFactory(r_2Var2);
                return new s_2(r_2Var2);
            }
        }
    }
}
