/*
 * Builds a TLS socket factory backed by the platform's default trust managers, which the launcher
 * hands to its HTTPS connections and list adapters.
 */
package obsanex.com.and_rgzv;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The socket factory the screens give their HTTPS connections: TLS over the platform's default
 * trust managers.
 */
public class SSLFactory {

    public SSLSocketFactory createSSLFactory(Context context) {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory load the system's default certificate
            // authorities.
            trustManagerFactory.init((KeyStore) null);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Lookup and init errors become an unchecked exception, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
