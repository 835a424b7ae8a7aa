/*
 * Immutable action carrying the listener to notify on logout; equality and hashing depend only on
 * that listener, so two instances holding equal listeners compare equal.
 */
package app.action;

import com.daltavio.universe.interfaces.LogoutListener;
import kotlin.jvm.internal.Intrinsics;

public final class DoLogout extends Action {
	public final LogoutListener listener;

	public DoLogout(LogoutListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof DoLogout)) return false;

		DoLogout that = (DoLogout) other;
		if (!Intrinsics.areEqual(listener, that.listener)) return false;
		return true;
	}

	@Override
	public final int hashCode() {
		// Dereferences the listener directly, so hashing expects a non-null listener even though
		// equals compares with null-safe Intrinsics.areEqual.
		return listener.hashCode();
	}

	@Override
	public final String toString() {
		return "DoLogout(listener=" + listener + ")";
	}
}
