/*
 * Emitted on AppScope when the stored tokens no longer hold an access and an ID token.
 */
package authevents

object TokenClearedEvent
