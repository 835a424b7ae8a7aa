/*
 * Exception for Content-Type failures, built from a message and optional cause, or from a value
 * whose kind decides whether it is reported as a malformed header.
 */
package app.http

public open class ContentTypeException : Exception {
  public constructor(message: String, cause: Throwable?) : super(message, cause)

  // Kind 4 keeps the message as given; any other kind reports it as a malformed Content-Type value.
  public constructor(value: String, kind: Int) : super(
    if (kind == 4) value else "Bad Content-Type format: $value"
  )

  public constructor(message: String?) : super(message)

  public constructor(message: String?, cause: Throwable?, kind: Int) : super(message, cause)
}
