/*
 * Immutable action carrying new title text; two instances are equal when their titles are equal
 * strings, compared null-safely.
 */
package app.action;

import kotlin.jvm.internal.Intrinsics;

public final class OnTitleTextChange extends Action {
	public final String title;

	public OnTitleTextChange(String title) {
		super();
		this.title = title;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof OnTitleTextChange)) return false;

		OnTitleTextChange that = (OnTitleTextChange) other;
		if (!Intrinsics.areEqual(title, that.title)) return false;
		return true;
	}

	@Override
	public final int hashCode() {
		// Hash follows String.hashCode of the title, which must be non-null here.
		return title.hashCode();
	}

	@Override
	public final String toString() {
		return "OnTitleTextChange(title=" + title + ")";
	}
}
