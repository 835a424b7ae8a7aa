package app.notification

/**
 * One push message as a notification to show: built by the messaging service from the message's
 * notification block (the android* fields) and data, read by ShowNotificationJob under its own
 * names. The large icon is the message's image URL.
 */
data class NotificationPayload(
    val title: String? = null,
    val body: String? = null,
    val tag: String? = null,
    val data: Map<String, String> = emptyMap(),
    val link: String? = null,
    val androidChannelId: String? = null,
    val androidClickAction: String? = null,
    val androidColor: String? = null,
    val androidLargeIcon: String? = null,
    val androidSmallIcon: String? = null,
    val androidSound: String? = null,
    val androidVisibility: Int? = null,
    val priority: Int? = null,
    val group: String? = null,
) {
    val channelId get() = androidChannelId
    val clickAction get() = androidClickAction
    val color get() = androidColor
    val sound get() = androidSound
    val visibility get() = androidVisibility
    val imageUrl get() = androidLargeIcon
}
