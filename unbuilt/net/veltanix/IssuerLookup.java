/*
 * Declares one operation: finding the certificate that issued a given certificate.
 */
package net.veltanix;

import java.security.cert.X509Certificate;

public interface IssuerLookup {
    X509Certificate findIssuer(X509Certificate certificate);
}
