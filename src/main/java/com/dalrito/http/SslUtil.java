/*
 * Builds TLS socket factories that trust exactly one bundled certificate. Each TrustedCertificate
 * constant holds PEM text, and createSocketFactory parses it as X.509, puts it alone in an empty
 * in-memory key store, builds trust managers from that store, and returns the socket factory of a
 * TLS context set up with them. Any failure along the way is rethrown as the unchecked
 * SslException, so callers need not declare the JDK's checked security exceptions.
 */
package com.dalrito.http;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SslUtil {
	/**
	 * Each constant carries one PEM-encoded certificate, so callers choose from a fixed set of
	 * pinnable certificates instead of passing their own PEM text.
	 */
	public enum TrustedCertificate {
		FRWRD_ME("-----BEGIN CERTIFICATE-----\nMIICojCCAYoCCQC/7NBXGyfMLDANBgkqhkiG9w0BAQUFADATMREwDwYDVQQDDAhm\ncndyZC5tZTAeFw0xMzExMTcxNDE2NDVaFw0xNDExMTcxNDE2NDVaMBMxETAPBgNV\nBAMMCGZyd3JkLm1lMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlrDT\nxK0a/3PE67LG1kzMSMhRp0Ap4SjSJk0ewAlmY1hrVuS5+OwR3AqzGleHs9QXF9+p\nzTzGzoukCd46wchCh/hTkHWlnPDa4BF/BX0V4NBdnIr4CFdPMHXZOzyN74qNf2/g\n0SDk4qYXXD/VIvmG+p7FCBKn3F/rbP+CmBOyu15itOrpZYMFCR8YcxeOKDDDIVPK\nAh7/S67yHFYCK6dUb5RnQXMD3UrfESdX15XUmUqfApgOtQ4spfbrfhKBfGkJfNUe\nGZui1CgrnA6POjIFV7EEh626y1V7ovqa7JzODM5rUT9p1C0PrxbrpRXoXvCa0cFg\n62FMQyoRhQwX6ukfuwIDAQABMA0GCSqGSIb3DQEBBQUAA4IBAQAFggWUx91uEB30\nGvGLrp//UAOSmUDk9tvF2JVh8aig01k3K80ecOeoJezbtbsTDF9xUSj8R/WYtaDr\nW1VKTCqq1UnFA0eDfn+jZ97KG6doTCuUvn8zCzjqKMO7caAZ7iSk7xefHAbfRsCK\nGveyqjxzWv2tzY7s3uniayYaXW7GeW5NQjQfnb2KVuMk+/p5L42FmY6b+r+RhzDi\n4A+HteHdTfqsob5NFfKEqH/HLy+LpqI5fFGVeYtkt/wACaGeernZaBLemywfXPsg\nw8xYarutPtI0Z3pvpna0mGvpW4GPSp1Y6rgwJeWWA211Pumn8D2X/qc4L4+PuiyE\nHn4diAUq\n-----END CERTIFICATE-----\n"),
		ALL_FRWRD_ME("-----BEGIN CERTIFICATE-----\nMIIDmDCCAoACCQChOlZq1dgwWjANBgkqhkiG9w0BAQUFADCBjDELMAkGA1UEBhMC\nSUwxEzARBgNVBAgMClNvbWUtU3RhdGUxETAPBgNVBAcMCFRlbCBBdml2MRAwDgYD\nVQQKDAdBZGllbmNlMQwwCgYDVQQLDANSJkQxEzARBgNVBAMMCiouZnJ3cmQubWUx\nIDAeBgkqhkiG9w0BCQEWEWFib3V0QGFkaWVuY2UuY29tMCAXDTE0MDkxMTEyMjQz\nNloYDzIxOTQwMjE0MTIyNDM2WjCBjDELMAkGA1UEBhMCSUwxEzARBgNVBAgMClNv\nbWUtU3RhdGUxETAPBgNVBAcMCFRlbCBBdml2MRAwDgYDVQQKDAdBZGllbmNlMQww\nCgYDVQQLDANSJkQxEzARBgNVBAMMCiouZnJ3cmQubWUxIDAeBgkqhkiG9w0BCQEW\nEWFib3V0QGFkaWVuY2UuY29tMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKC\nAQEA2FHt/gcGOWhfeeMxljO6M+o0nCTI3JQ8bstfZ83E6m47Myq8Bw1tL6C2qH+1\nXMRJEcBePlP3iO9eLggNB9rD0nucFP0gdVMr8/p6YyiIegw1mF1rBD2XUuqRG2wS\nttmG4MY0JytTTmTT4bYs36qJEt0SnS7DWZUcQaTkLB1d+T5MVUG+QUycmEC2UDxS\nz9+poS8a9MnapOYlYJ6p4nlzV7gHxI570S3j07fRjUybJ3nRXacg3xsIww3NjXC+\naCx87ukbj7tr5gy+10xeMHGFGaJdXI83TGcRI6AN6lpM2+lcxiCw6KLqm/dWx0Fb\nOAebrhBSh9pqeHohZYrwl6RAqwIDAQABMA0GCSqGSIb3DQEBBQUAA4IBAQAZ4onm\nr7T/wuRbt3HvtSM/NjkAUiafcyuTObXJbSlICZ53WxiqnpC7NxP+cJzBRa3I7VQT\nR2znLHmGqeMqR0VylwGRhqI9VaUxA1356lOiXDJL7SX1K3q1ro80LpbRHGA8nO0t\n7skA2LS+U35MrhtB/oct3/BLRd+K0Fpp2Lx2qqkkERK7g8bpWNfoS6tR3wyGHqeb\niat3iCV+nQGfGfkLPOkYecX+s9m8/7Q847Y272K2KxwGJdOGpl2pqdZBxf9HJ+NB\nf7o9S6NXSXHkTZL/kmps2syV9EJiQda8ixQQQNKmJkPpkLnbUULpAWpTfYEE1SVS\nqWr/QY7YJqj/TyPU\n-----END CERTIFICATE-----\n"),
		ADBOOST_DALRITO_COM("-----BEGIN CERTIFICATE-----\nMIIDnjCCAoYCCQDPcmae6bzdOzANBgkqhkiG9w0BAQUFADCBkDELMAkGA1UEBhMC\nSUwxDzANBgNVBAgMBklzcmFlbDERMA8GA1UEBwwIVGVsIEF2aXYxEDAOBgNVBAoM\nB0FkaWVuY2UxCzAJBgNVBAsMAklUMRwwGgYDVQQDDBNhZGJvb3N0LmFkaWVuY2Uu\nY29tMSAwHgYJKoZIhvcNAQkBFhFhYm91dEBhZGllbmNlLmNvbTAeFw0xNDA3MTUx\nMzU3MjVaFw0xODA3MTQxMzU3MjVaMIGQMQswCQYDVQQGEwJJTDEPMA0GA1UECAwG\nSXNyYWVsMREwDwYDVQQHDAhUZWwgQXZpdjEQMA4GA1UECgwHQWRpZW5jZTELMAkG\nA1UECwwCSVQxHDAaBgNVBAMME2FkYm9vc3QuYWRpZW5jZS5jb20xIDAeBgkqhkiG\n9w0BCQEWEWFib3V0QGFkaWVuY2UuY29tMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8A\nMIIBCgKCAQEA1R3i3uSvfhkvZu1K11jN5yWAhEeBkFrEDP+KAr9CyCndJMqO3ST8\nURuYR7+EGXYTkDcNzFBHyNUlN5or3MIXMlkRu+RDmcLXR7/uwrttCzY0NFgXrqbS\nHbug75KZM5xqOkGf8aMh4byyEgnPuc3qf9CGq5s8iQueguY8zUvZwaeAHRCSVl8b\nsthxGZ2NgXAtsFTruotRu9V0s+ir6xOBhqUXl1bl8GyzykLiXB8dEiAR9C665h2Z\nYANypHmPYIdfKGzWv0DyFxaEIDko5IIfrOr4K86F2nYuKZrrcuRCW32wBwVLy4VM\nPoihe5qhvDsQ/dwI97C6SKC/8dFt9RMsVwIDAQABMA0GCSqGSIb3DQEBBQUAA4IB\nAQCrCyj/yIKsX+wwPx4HksDtWCpQDPuQ1v2pwueZ9XOAae8AQ/vQQNWsNhbjp5rX\nYPRadhqttmcrAocgv7AaLvQEqCBw/A/oa6ZXb8kJUWfW6ccQ8i/eUY76K2DnnXc+\n9+NY8UZvZlw4e8viY6oiTgsPbqlgHNxXFKlmM+f8DCeVXDIGYHslRrsjsHYu3GXp\nkaIB454JuF5ToxFu7q2dUG0LF+n2dEW1jANQJ7QIbXTtGHlBl0Q+TiAQaSkkypRh\nmUnMEoLs9HvsiCmDC9JI+F4ipV+OhFFcKvHyTpD30ceoVlE3QgdnlVHl+htNUvvt\ngnBtPEgPIIfD8/363RYe0QY0\n-----END CERTIFICATE-----\n");
		
		/**
		 * Read directly by createSocketFactory, which the enclosing class may do because the field
		 * is private only to this class.
		 */
		private final String pem;
		
		private TrustedCertificate(String pem) {
			this.pem = pem;
		}
	}
	
	/**
	 * Exception wrapper for exceptions when creating SSL connections.
	 */
	public static class SslException extends RuntimeException {
		/**
		 * Being a RuntimeException, it passes through callers without a throws clause, and the
		 * original failure stays reachable through getCause.
		 */
		public SslException(Throwable t) {
			super(t);
		}
	}
	
	/**
	 * Creates a socket factory with a specific trusted certificate
	 * @param trusted PEM-encoded public certificate
	 */
	public static SSLSocketFactory createSocketFactory(TrustedCertificate trusted) {
		try {
	    	// getBytes uses the platform default charset; the PEM header and Base64 body are
	    	// ASCII, so any ASCII-compatible default gives the same bytes.
	    	ByteArrayInputStream certStream = new ByteArrayInputStream(trusted.pem.getBytes());
		    CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
		    // A malformed PEM makes this throw CertificateException, which the catch below turns
		    // into an SslException.
		    Certificate trustCert = certFactory.generateCertificate(certStream);
		    certStream.close();
	    	
		    KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		    // Loading with a null stream and password creates an empty store; setCertificateEntry
		    // would throw on a store that was never loaded.
		    trustStore.load(null, null);
		    // This single entry is the only trust anchor, so a server whose chain does not lead to
		    // it fails the handshake instead of being checked against the platform's default
		    // authorities.
		    trustStore.setCertificateEntry("cert", trustCert);
		    
		    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		    // Passing this store rather than null keeps the system default trust store out of the
		    // trust managers.
		    tmf.init(trustStore);
		    
		    SSLContext ctx = SSLContext.getInstance("TLS");
		    // Null key managers mean no client certificate is offered; a null SecureRandom lets
		    // the context use its default source.
		    ctx.init(null, tmf.getTrustManagers(), null);
		    return ctx.getSocketFactory();
		    
    	} catch (Exception e) {
    		// Catching Exception also wraps runtime failures, such as the NullPointerException
    		// from a null trusted argument.
    		throw new SslException(e);
    	}
	}
}
