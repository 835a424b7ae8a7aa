/*
 * Immutable action carrying a deeplink URL to load and a flag for whether it should be
 * preprocessed first; both fields take part in equality and hashing.
 */
package app.action;

import kotlin.jvm.internal.Intrinsics;

public final class OnLoadUrl extends Action {
	public final String deeplinkUrl;
	public final boolean shouldPreprocess;

	public OnLoadUrl(String deeplinkUrl, boolean shouldPreprocess) {
		super();
		this.deeplinkUrl = deeplinkUrl;
		this.shouldPreprocess = shouldPreprocess;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof OnLoadUrl)) return false;

		OnLoadUrl that = (OnLoadUrl) other;
		if (!Intrinsics.areEqual(deeplinkUrl, that.deeplinkUrl)) return false;
		if (shouldPreprocess != that.shouldPreprocess) return false;
		return true;
	}

	@Override
	public final int hashCode() {
		int result = deeplinkUrl.hashCode();
		// Example: with shouldPreprocess true the hash is 31 * urlHash + 1, with false it is 31 *
		// urlHash, so the same URL hashes differently per flag.
		return 31 * result + (shouldPreprocess ? 1 : 0);
	}

	@Override
	public final String toString() {
		return "OnLoadUrl(deeplinkUrl=" + deeplinkUrl + ", shouldPreprocess=" + shouldPreprocess + ")";
	}
}
