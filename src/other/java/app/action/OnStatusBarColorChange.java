/*
 * Immutable action carrying a status bar color as a hex-code string; equality is exact, null-safe
 * string comparison.
 */
package app.action;

import kotlin.jvm.internal.Intrinsics;

public final class OnStatusBarColorChange extends Action {
	public final String hexCode;

	public OnStatusBarColorChange(String hexCode) {
		super();
		this.hexCode = hexCode;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof OnStatusBarColorChange)) return false;

		OnStatusBarColorChange that = (OnStatusBarColorChange) other;
		if (!Intrinsics.areEqual(hexCode, that.hexCode)) return false;
		return true;
	}

	@Override
	public final int hashCode() {
		// Equal hex strings give equal hashes; the field must be non-null for this call.
		return hexCode.hashCode();
	}

	@Override
	public final String toString() {
		return "OnStatusBarColorChange(hexCode=" + hexCode + ")";
	}
}
