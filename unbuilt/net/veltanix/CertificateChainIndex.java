/*
 * Finds the issuer of an X.509 certificate among a fixed set of CA certificates. The constructor
 * groups the CAs by subject name. findIssuer narrows the search to the group named by the
 * certificate's issuer and confirms the match with a signature check. Equality and hashing follow
 * the grouped map.
 */
package net.veltanix;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import z2.Intrinsics;

public final class CertificateChainIndex implements IssuerLookup {
   /**
    * Maps each subject X500Principal to an insertion-ordered set of the CA certificates with that
    * subject.
    */
   public final LinkedHashMap issuersByPrincipal;

   public CertificateChainIndex(X509Certificate ... caCerts) {
      Intrinsics.checkNotNullParameter(caCerts, "caCerts");
      LinkedHashMap byPrincipal = new LinkedHashMap();

      // Several CAs may share one subject, so each subject holds a set; a certificate passed twice
      // is stored once.
      for (X509Certificate caCert : caCerts) {
         X500Principal subject = caCert.getSubjectX500Principal();
         Intrinsics.checkNotNullExpressionValue(subject, "caCert.subjectX500Principal");
         Object certificates = byPrincipal.get(subject);
         if (certificates == null) {
            certificates = new LinkedHashSet();
            byPrincipal.put(subject, certificates);
         }

         ((Set) certificates).add(caCert);
      }

      this.issuersByPrincipal = byPrincipal;
   }

   @Override
   public X509Certificate findIssuer(X509Certificate certificate) {
      Set candidates = (Set) this.issuersByPrincipal.get(certificate.getIssuerX500Principal());
      // No CA carries the certificate's issuer name, so there is no issuer to return.
      if (candidates == null) {
         return null;
      }

      // The first candidate whose public key verifies the certificate's signature is its issuer.
      for (Object candidate : candidates) {
         X509Certificate issuer = (X509Certificate) candidate;
         try {
            certificate.verify(issuer.getPublicKey());
         } catch (Exception e) {
            continue;
         }

         return issuer;
      }

      return null;
   }

   @Override
   public boolean equals(Object other) {
      boolean result;
      if (this != other && (!(other instanceof CertificateChainIndex) || !Intrinsics.areEqual(((CertificateChainIndex) other).issuersByPrincipal, this.issuersByPrincipal))) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   @Override
   public int hashCode() {
      return this.issuersByPrincipal.hashCode();
   }
}
