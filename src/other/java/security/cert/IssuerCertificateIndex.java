/*
 * Indexes CA certificates by subject name and, given a certificate, finds the indexed CA that
 * signed it. The constructor groups the certificates into insertion-ordered sets keyed by subject
 * principal; a() looks up the set for the certificate's issuer principal and returns the first
 * candidate whose public key verifies the signature. The map is filled once in the constructor and
 * not modified elsewhere in this class.
 */
package security.cert;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import kotlin.jvm.internal.Intrinsics;

public final class IssuerCertificateIndex implements R6.d_2 {
	public final LinkedHashMap<X500Principal, Set<X509Certificate>> issuersByPrincipal;

	/* Construct with a list of CA certs to index. */
	public IssuerCertificateIndex(X509Certificate... caCerts) {
		super();

		LinkedHashMap<X500Principal, Set<X509Certificate>> map = new LinkedHashMap<>();
		for (X509Certificate caCert : caCerts){
			X500Principal subjectX500Principal = caCert.getSubjectX500Principal();
			// Several CAs may share one subject, for example across a key change; they go into the
			// same set, which drops a repeated equal certificate.
			Set set = map.get(subjectX500Principal);
			if (set == null){
				set = new LinkedHashSet();
				map.put(subjectX500Principal, set);
			}
			set.add(caCert);
		}
		this.issuersByPrincipal = map;
	}

	/* Returns the indexed CA whose key verifies the signature of cert, or null. */
	@Override
	public final X509Certificate a(X509Certificate cert) {
		X500Principal issuerPrincipal = cert.getIssuerX500Principal();
		Set<X509Certificate> set = issuersByPrincipal.get(issuerPrincipal);
		// No CA has a subject matching this issuer, so there is nothing to verify against; this
		// also covers an index built from no certificates.
		if (set == null) return null;
		Object issuer = null;

		for (Object candidate : set){
			X509Certificate caCert = (X509Certificate) candidate;
			try {
				// verify throws when the signature does not match this key (and can throw for
				// other reasons); returning normally means this CA signed cert, so the search
				// stops at the first match in insertion order.
				cert.verify(caCert.getPublicKey());
				issuer = candidate;
				break;
			} catch (Exception e){
				// Not signed by this candidate; try the next one.
			}
		}
		// Still null when every candidate's key failed verification.
		return (X509Certificate) issuer;
	}

	@Override
	public final boolean equals(Object other) {
		if (other == this) return true;
		if ((other instanceof IssuerCertificateIndex)
				&& Intrinsics.areEqual(((IssuerCertificateIndex) other).issuersByPrincipal, issuersByPrincipal)){
			return true;
		}
		return false;
	}

	@Override
	public final int hashCode() {
		return issuersByPrincipal.hashCode();
	}
}
