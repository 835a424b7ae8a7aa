/*
 * Immutable action bundling a refresh-token listener with a callback URL and a public key. Value
 * equality and the hash both cover all three fields.
 */
package app.action;

import com.daltavio.universe.interfaces.RefreshTokenListener;
import kotlin.jvm.internal.Intrinsics;

public final class DoRefreshToken extends Action {
	public final RefreshTokenListener refreshTokenListener;
	public final String callbackUrl;
	public final String publicKey;

	/**
	 * Arguments arrive as URL, key, listener, an order unlike the field order, so callers must
	 * pass them in this sequence.
	 */
	public DoRefreshToken(String callbackUrl, String publicKey, RefreshTokenListener refreshTokenListener) {
		super();
		this.refreshTokenListener = refreshTokenListener;
		this.callbackUrl = callbackUrl;
		this.publicKey = publicKey;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof DoRefreshToken)) return false;

		DoRefreshToken that = (DoRefreshToken) other;
		if (!Intrinsics.areEqual(refreshTokenListener, that.refreshTokenListener)) return false;

		if (!Intrinsics.areEqual(callbackUrl, that.callbackUrl)) return false;

		if (!Intrinsics.areEqual(publicKey, that.publicKey)) return false;
		return true;
	}

	@Override
	public final int hashCode() {
		int result = refreshTokenListener.hashCode();
		// Standard 31-multiplier combination: hash = (31 * listenerHash + urlHash) * 31 + keyHash,
		// so a change to any one field changes the hash in most cases.
		result = 31 * result + callbackUrl.hashCode();
		return 31 * result + publicKey.hashCode();
	}

	@Override
	public final String toString() {
		// The listener is printed under the label "listener", not under its field name.
		return "DoRefreshToken(listener=" + refreshTokenListener + ", callbackUrl=" + callbackUrl + ", publicKey=" + publicKey + ")";
	}
}
