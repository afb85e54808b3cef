package com.bratavio.lib.network.http;

import com.bratavio.lib.logging.LogHelper;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Base of the HTTP clients: the secure-connection rules. A secure client accepts only hosts whose
 * name matches one of the host patterns (HostValidator), and only server certificates that the
 * system trusts and, when names are given, whose subject or issuer names one of the certificate
 * or issuer names.
 */
public class BaseConnection {

    /** Names (substrings of the subject DN) of the accepted server certificates. */
    final String[] certNames;
    /** Regular expressions of the accepted host names. */
    final String[] hostPatterns;
    /** Names (substrings of the issuer DN) of the accepted certificate issuers. */
    final String[] issuerNames;

    public BaseConnection(String[] certNames, String[] hostPatterns, String[] issuerNames) {
        this.certNames = certNames == null ? new String[0] : certNames;
        this.hostPatterns = hostPatterns == null ? new String[0] : hostPatterns;
        this.issuerNames = issuerNames == null ? new String[0] : issuerNames;
    }

    /** Installs the host and certificate checks for HTTPS connections. */
    protected void initSecureConnection() {
        try {
            if (hostPatterns.length > 0) {
                HttpsURLConnection.setDefaultHostnameVerifier(new HostValidator(this));
            }
            if (certNames.length > 0 || issuerNames.length > 0) {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[] { new NameCheckingTrustManager(systemTrustManager()) }, null);
                HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            }
        } catch (Exception e) {
            LogHelper.logException("NETWORK", 5, "BaseConnection: secure setup failed", e);
        }
    }

    /** The same secure setup (the name HttpClient2 uses). */
    protected void configureTls() {
        initSecureConnection();
    }

    private static X509TrustManager systemTrustManager() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new IllegalStateException("No X509TrustManager");
    }

    private final class NameCheckingTrustManager implements X509TrustManager {

        private final X509TrustManager system;

        NameCheckingTrustManager(X509TrustManager system) {
            this.system = system;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            system.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            system.checkServerTrusted(chain, authType);
            X509Certificate server = chain[0];
            if (certNames.length > 0 && !contains(server.getSubjectX500Principal().getName(), certNames)) {
                throw new CertificateException("Server certificate not accepted");
            }
            if (issuerNames.length > 0 && !contains(server.getIssuerX500Principal().getName(), issuerNames)) {
                throw new CertificateException("Certificate issuer not accepted");
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return system.getAcceptedIssuers();
        }

        private boolean contains(String dn, String[] names) {
            for (String name : names) {
                if (name != null && dn.contains(name)) {
                    return true;
                }
            }
            return false;
        }
    }
}
