/*
 * Declares a RandomSourceBase subtype that opts into Java serialization.
 */
package app.random

import java.io.Serializable

public class SerializableRandomProvider
    : RandomSourceBase(), Serializable
