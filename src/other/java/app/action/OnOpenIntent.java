/*
 * Immutable action wrapping an Android Intent to open; equality and hashing defer to the wrapped
 * Intent's own equals and hashCode.
 */
package app.action;

import android.content.Intent;
import kotlin.jvm.internal.Intrinsics;

public final class OnOpenIntent extends Action {
	public final Intent intent;

	public OnOpenIntent(Intent intent) {
		super();
		this.intent = intent;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof OnOpenIntent)) return false;

		OnOpenIntent that = (OnOpenIntent) other;
		if (!Intrinsics.areEqual(intent, that.intent)) return false;
		return true;
	}

	@Override
	public final int hashCode() {
		// Dereferences the intent, so hashing expects a non-null intent.
		return intent.hashCode();
	}

	@Override
	public final String toString() {
		return "OnOpenIntent(intent=" + intent + ")";
	}
}
