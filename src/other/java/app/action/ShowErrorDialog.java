/*
 * Field-less action for showing the error dialog, always paired with the ErrorFollowupAction
 * singleton, so any two instances compare equal.
 */
package app.action;

import kotlin.jvm.internal.Intrinsics;

public final class ShowErrorDialog extends Action {

	@Override
	public final boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof ShowErrorDialog)) return false;

		// Every instance carries the same singleton follow-up action.
		ErrorFollowupAction followupAction = ErrorFollowupAction.INSTANCE;
		if (!Intrinsics.areEqual(followupAction, followupAction)) return false;
		return true;
	}

	@Override
	public final int hashCode() {
		// A fixed hash gives every instance the same value, consistent with equals treating all
		// instances as equal.
		return -885456815;
	}

	@Override
	public final String toString() {
		return "ShowErrorDialog(followupAction=" + ErrorFollowupAction.INSTANCE + ")";
	}
}
