/*
 * Immutable action carrying whether the update dialog should be visible; instances are equal
 * exactly when their flags match.
 */
package app.action;

public final class OnUpdateDialogVisibility extends Action {
	public final boolean isVisible;

	public OnUpdateDialogVisibility(boolean isVisible) {
		super();
		this.isVisible = isVisible;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof OnUpdateDialogVisibility)) return false;

		OnUpdateDialogVisibility that = (OnUpdateDialogVisibility) other;
		if (isVisible != that.isVisible) return false;
		return true;
	}

	@Override
	public final int hashCode() {
		// 1 for visible, 0 for hidden, consistent with equals.
		return (isVisible ? 1 : 0);
	}

	@Override
	public final String toString() {
		return "OnUpdateDialogVisibility(isVisible=" + isVisible + ")";
	}
}
