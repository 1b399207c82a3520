/*
 * Provides the Android platform hooks for TLS connections. The constructor keeps only the socket
 * adapters whose c() is true. configureTls and selectProtocol each pick the first kept adapter
 * whose a(socket) is true and pass the socket to its d or b, and selectProtocol returns null when
 * no adapter qualifies. Certificate chain cleaning prefers the platform trust manager extensions,
 * and cleartext permission comes from NetworkSecurityPolicy.
 */
package app.net.tls;

import Z0.e_2;

import Z2.a_2;
import Z2.b_2;
import Z2.f_2;
import Z2.h;
import Z2.k_2;
import Z2.m_2;
import Z2.n_2;

import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

public final class AndroidPlatform extends ProviderFactory {

  /**
   * True only when e_2.j() holds and the device runs SDK level 29 (Android 10) or later.
   */
  public static final boolean alpnSupported = e_2.j() && Build.VERSION.SDK_INT >= 29;

  public final ArrayList socketAdapters;

  public AndroidPlatform() {
    n_2[] adapterArr = new n_2[]{alpnSupported ? new a_2() : null, new m_2(f_2.f), new m_2(k_2.a), new m_2(h.a)};
    ArrayList filtered = new ArrayList();
    for (Object obj : m2.h.W(adapterArr)) {
      if (((n_2) obj).c()) {
        filtered.add(obj);
      }
    }
    this.socketAdapters = filtered;
  }

  @Override
  public final Closer buildCertificateChainCleaner(X509TrustManager x509TrustManager) {
    X509TrustManagerExtensions extensions;
    try {
      extensions = new X509TrustManagerExtensions(x509TrustManager);
    } catch (IllegalArgumentException e) {
      extensions = null;
    }
    b_2 platformTrustManager = extensions != null ? new b_2(x509TrustManager, extensions) : null;
    if (platformTrustManager != null) {
      return platformTrustManager;
    }
    c3.a_2 trustChainHelper = new c3.a_2(buildTrustRootIndex(x509TrustManager));
    return trustChainHelper;
  }

  @Override
  public final void configureTls(SSLSocket socket, String str, List list) throws IOException, NoSuchMethodException {
    z2.g_2.e(list, "protocols");
    Object obj = null;
    Iterator it = this.socketAdapters.iterator();
    while (true) {
      if (!it.hasNext()) {
        break;
      }
      Object next = it.next();
      if (((n_2) next).a(socket)) {
        obj = next;
        break;
      }
    }
    n_2 adapter = (n_2) obj;
    // With no matching adapter, the socket is left as is and no error is raised.
    if (adapter != null) {
      adapter.d(socket, str, list);
    }
  }

  @Override
  public final String selectProtocol(SSLSocket socket) throws NoSuchMethodException {
    n_2 adapter = null;
    Iterator it = this.socketAdapters.iterator();
    while (true) {
      if (!it.hasNext()) {
        break;
      }
      Object next = it.next();
      if (((n_2) next).a(socket)) {
        adapter = (n_2) next;
        break;
      }
    }
    return adapter != null ? adapter.b(socket) : null;
  }

  @Override
  public final boolean isCleartextTrafficPermitted(String str) {
    z2.g_2.e(str, "hostname");
    // This delegates to the platform policy, so the app's network security configuration decides
    // per host.
    return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(str);
  }
}
