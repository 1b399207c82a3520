/*
 * Opens a WebSocket step by step. It creates the connection object, rejects a request that already
 * sets Sec-WebSocket-Extensions, and derives a client copy with its protocol list fixed to the
 * WebSocket protocols. It then adds the upgrade handshake headers and queues the call on the
 * dispatcher for asynchronous execution. The connection object receives the call, and a response
 * callback built from the connection and the final request waits for the reply. A call can be
 * executed only once.
 */
package app.messaging;

import coroutines.ActiveJob;
import coroutines.Coroutines;

import http.Headers;
import http.OkHttpClient;
import http.OkHttpClientBuilder;
import http.Protocol;
import http.Request;

import requests.RequestBuilder;

import network.CallbackTask;
import network.HttpCall;

import callbacks.HandlerHolder;
import callbacks.SocketResponseCallback;

import tasks.TaskRunner;

import events.NoneEventListenerFactory;

import builders.TransportList;

import app.net.tls.Platform;
import app.net.tls.StackTraces;

import app.session.SessionManager;

import app.core.PlayerPreferences;
import app.core.RemoteLogger;

import collections.CollectionUtils;
import collections.ListUtils;

import text.StringChecks;

import kotlin.jvm.internal.Intrinsics;

import scopes.CoroutineScope;

import websocket.WebSocketConnection;

import strings.ErrorReporter;

import random.RandomSource;

import listeners.WebSocketListenerAdapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.net.ProtocolException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class ConnectionStateManager {
    // OkHttp's newWebSocket, as R8 inlined it into connect(); the app calls OkHttpClient.newWebSocket.
    public final void connect(String companyId, String machineId) {
            // The connection object is created first, so its key is available for the handshake
            // header below.
            WebSocketConnection newWebSocketConnection = new WebSocketConnection(
                    TaskRunner.INSTANCE,
                    wsRequest,
                    listener,
                    new Random(),
                    0,
                    okHttpClient.minWebSocketMessageToCompress
            );

            // A request that already carries Sec-WebSocket-Extensions fails the socket with a
            // ProtocolException and is never sent, because this method sets that header itself to
            // permessage-deflate.
            String extensions = ((Headers) wsRequest.headers).get("Sec-WebSocket-Extensions");
            if (extensions != null) {
                newWebSocketConnection.failWebSocket(new ProtocolException("Request header not permitted: 'Sec-WebSocket-Extensions'"));
            } else {
                // The builder copies the existing client's settings, so the derived client shares
                // its dispatcher, connection pool and timeouts. Only the event listener factory
                // and the protocol list change.
                OkHttpClientBuilder builder = new OkHttpClientBuilder();

                builder.dispatcher = okHttpClient.dispatcher;
                builder.connectionPool = okHttpClient.connectionPool;
                CollectionUtils.addAll(builder.interceptors, okHttpClient.interceptors);
                CollectionUtils.addAll(builder.networkInterceptors, okHttpClient.networkInterceptors);
                builder.retryOnConnectionFailure = okHttpClient.retryOnConnectionFailure;
                builder.authenticator = okHttpClient.authenticator;
                builder.followRedirects = okHttpClient.followRedirects;
                builder.followSslRedirects = okHttpClient.followSslRedirects;
                builder.cookieJar = okHttpClient.cookieJar;
                builder.cache = okHttpClient.cache;
                builder.dns = okHttpClient.dns;
                builder.proxy = okHttpClient.proxy;
                builder.proxySelector = okHttpClient.proxySelector;
                builder.proxyAuthenticator = okHttpClient.proxyAuthenticator;
                builder.socketFactory = okHttpClient.socketFactory;
                builder.connectionSpecs = okHttpClient.connectionSpecs;
                builder.protocols = okHttpClient.protocols;
                builder.hostnameVerifier = okHttpClient.hostnameVerifier;
                builder.certificatePinner = okHttpClient.certificatePinner;
                builder.certificateChainCleaner = okHttpClient.certificateChainCleaner;
                builder.connectTimeout = okHttpClient.connectTimeout;
                builder.readTimeout = okHttpClient.readTimeout;
                builder.writeTimeout = okHttpClient.writeTimeout;
                builder.minWebSocketMessageToCompress = okHttpClient.minWebSocketMessageToCompress;
                builder.routeDatabase = okHttpClient.routeDatabase;
                builder.eventListenerFactory = new NoneEventListenerFactory(2);
                List listProtocols = WebSocketConnection.PROTOCOLS;
                Intrinsics.checkNotNullParameter(listProtocols, "protocols");

                // Checks in order: the list must contain h2_prior_knowledge or http/1.1,
                // h2_prior_knowledge must stand alone, and http/1.0 and null are rejected. SPDY_3
                // is then removed.
                ArrayList listMutable = ListUtils.toMutableList(listProtocols);
                Protocol h2 = Protocol.H2_PRIOR_KNOWLEDGE;
                if (!listMutable.contains(h2) && !listMutable.contains(Protocol.HTTP_1_1)) {
                    throw new IllegalArgumentException(("protocols must contain h2_prior_knowledge or http/1.1: " + listMutable).toString());
                }
                if (listMutable.contains(h2) && listMutable.size() > 1) {
                    throw new IllegalArgumentException(("protocols containing h2_prior_knowledge cannot use other protocols: " + listMutable).toString());
                }
                if (listMutable.contains(Protocol.HTTP_1_0)) {
                    throw new IllegalArgumentException(("protocols must not contain http/1.0: " + listMutable).toString());
                }
                if (listMutable.contains(null)) {
                    throw new IllegalArgumentException("protocols must not contain null");
                }
                listMutable.remove(Protocol.SPDY_3);
                if (!listMutable.equals(builder.protocols)) {
                    builder.routeDatabase = null; // To flush the cache after changing the protocols
                }
                // The list is wrapped as unmodifiable, so later changes through the builder cannot
                // alter the client's protocols.
                List unmodifiableList = Collections.unmodifiableList(listMutable);
                Intrinsics.checkNotNullExpressionValue(unmodifiableList, "unmodifiableList(protocolsCopy)");
                builder.protocols = unmodifiableList;

                OkHttpClient client = new OkHttpClient(builder);

                // Create a new request with WebSocket headers
                RequestBuilder newBuilder = wsRequest.newBuilder();
                // These are the handshake upgrade headers, with protocol version 13 and the key
                // from the connection object.
                newBuilder.setHeader("Upgrade", "websocket");
                newBuilder.setHeader("Connection", "Upgrade");
                newBuilder.setHeader("Sec-WebSocket-Key", newWebSocketConnection.key);
                newBuilder.setHeader("Sec-WebSocket-Version", "13");
                newBuilder.setHeader("Sec-WebSocket-Extensions", "permessage-deflate");
                Request actualRequest = newBuilder.build();
                HttpCall call = new HttpCall(client, actualRequest, true);
                newWebSocketConnection.call = call;
                SocketResponseCallback onResponse = new SocketResponseCallback(
                        newWebSocketConnection, actualRequest
                );

                // The atomic flag lets only the first execution through, even with concurrent
                // callers.
                if (!call.executed.compareAndSet(false, true)) {
                    throw new IllegalStateException("Already Executed");
                }

                call.callStackTrace = Platform.INSTANCE.getStackTraceForCloseable();
                HandlerHolder handler = client.dispatcher;
                CallbackTask callbackTask = new CallbackTask(call, onResponse);

                // The task is added to the queue under the dispatcher's monitor. promoteAndExecute
                // is called only after that lock is released.
                synchronized (handler) {
                    ArrayDeque queue = (ArrayDeque) handler.queue;
                    queue.add(callbackTask);
                }
                handler.promoteAndExecute();
            }
    }
}
