/*
 * Immutable action reporting an updated loading progress value; instances are equal when their
 * progress numbers are equal.
 */
package app.action;

public final class OnLoadingUpdated extends Action {
	public final int progress;

	public OnLoadingUpdated(int progress) {
		super();
		this.progress = progress;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof OnLoadingUpdated)) return false;

		OnLoadingUpdated that = (OnLoadingUpdated) other;
		if (progress != that.progress) return false;
		return true;
	}

	@Override
	public final int hashCode() {
		// The progress value itself is the hash, e.g. progress 42 hashes to 42; any int, including
		// a negative one, is accepted.
		return progress;
	}

	@Override
	public final String toString() {
		return "OnLoadingUpdated(progress=" + progress + ")";
	}
}
