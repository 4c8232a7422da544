/*
 * Validates certificate chains by asking the system trust manager first and turning to the
 * combined one only when the system rejects the chain.
 */
package app.dns;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/** Trusts what the system trusts, and otherwise what the combined store (system plus bundled roots) trusts. */
public final class FallbackTrustManager implements X509TrustManager {
    public final X509TrustManager system;
    public final X509TrustManager combined;

    public FallbackTrustManager(X509TrustManager system, X509TrustManager combined) {
        this.system = system;
        this.combined = combined;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A CertificateException from the system check is swallowed and the combined manager
        // decides; if it also rejects, its exception reaches the caller, so a chain fails only
        // when both reject it.
        try {
            system.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            combined.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Server chains follow the same order: system first, combined only after a rejection.
        try {
            system.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            combined.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Accepted issuers are reported from the combined manager alone, not merged with the
        // system list.
        return combined.getAcceptedIssuers();
    }
}
