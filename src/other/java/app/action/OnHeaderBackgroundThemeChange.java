/*
 * Immutable action carrying whether the header background theme is light; instances are equal
 * exactly when their flags match.
 */
package app.action;

public final class OnHeaderBackgroundThemeChange extends Action {
	public final boolean isLight;

	public OnHeaderBackgroundThemeChange(boolean isLight) {
		super();
		this.isLight = isLight;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof OnHeaderBackgroundThemeChange)) return false;

		OnHeaderBackgroundThemeChange that = (OnHeaderBackgroundThemeChange) other;
		if (isLight != that.isLight) return false;
		return true;
	}

	@Override
	public final int hashCode() {
		// Hash is 1 for light and 0 otherwise, matching equals on the one flag.
		return (isLight ? 1 : 0);
	}

	@Override
	public final String toString() {
		return "OnHeaderBackgroundThemeChange(isLight=" + isLight + ")";
	}
}
