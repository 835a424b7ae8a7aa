/*
 * Packs many unrelated one-argument actions behind an Int selector, and each case casts its
 * argument to the type it expects. A wrong type throws ClassCastException, except in the final as?
 * cases. Cases log a channel failure, format pairs, test characters, add singleton definitions to
 * a module and set up an HTTP client. For that setup, case 10 hands new instances for selectors 11
 * and 12 to a config, and case 12 in turn uses instances for 13 and 9.
 */
package app.push

import T9.z_2
import Z3.C_2
import Z3.k0_2
import app.di.module.DefinitionFunction
import app.liteconfig.LiteConfigRequestSender
import basicapi.BasicApi
import ciam.session.CiamAuthRepository
import ciamapi.CiamApi
import b8.S_2
import b8.V_2
import com.getcapacitor.Logger
import com.google.android.gms.internal.measurement.B1_2
import kotlin.collections.K_2
import x9.a0_2
import x9.x_2

class ConfigActionHandler(private val selector: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // Selectors 0 to 9 are handled here; everything larger goes to the nested when in else.
        when (selector) {
            0 -> {
                // Selector 0 requires a String; any other type, including null, throws
                // ClassCastException before anything is logged.
                Logger.error(
                    Logger.tags("NotificationChannel"),
                    "Failed to create channel: ${p1 as String}",
                    null
                )
                return Unit
            }
            1 -> return Unit
            2, 3 -> return Unit
            4 -> return C_2.e((p1 as ia.f_2).a)
            5 -> {
                val pair = p1 as Pair<*, *>
                val key = pair.first as String
                val value = pair.second
                // Pair("lang", "en") gives "lang=en", while Pair("flag", null) gives just "flag".
                return if (value != null) "$key=$value" else key
            }
            // Registers the API singletons in the module.
            6 -> {
                val module = p1 as yb.a_2
                val rootQualifier = Bb.a_2.c
                val kind = ub.c_2.Singleton
                val secondaryTypes = K_2.d
                val basicApiFactory = wb.c_2(
                    ub.b_2(rootQualifier, BasicApi::class, null, DefinitionFunction(13), kind, secondaryTypes)
                )
                module.a(basicApiFactory)
                // The module's a flag is read once; when true, each definition is also passed to
                // module.b right after module.a.
                val createdAtStart = module.a
                if (createdAtStart) {
                    module.b(basicApiFactory)
                }
                val ciamApiFactory = wb.c_2(
                    ub.b_2(rootQualifier, CiamApi::class, null, DefinitionFunction(14), kind, secondaryTypes)
                )
                module.a(ciamApiFactory)
                if (createdAtStart) {
                    module.b(ciamApiFactory)
                }
                val liteConfigFactory = wb.c_2(
                    ub.b_2(rootQualifier, LiteConfigRequestSender::class, null, DefinitionFunction(15), kind, secondaryTypes)
                )
                module.a(liteConfigFactory)
                if (createdAtStart) {
                    module.b(liteConfigFactory)
                }
                val authRepositoryFactory = wb.c_2(
                    ub.b_2(rootQualifier, CiamAuthRepository::class, null, DefinitionFunction(16), kind, secondaryTypes)
                )
                module.a(authRepositoryFactory)
                if (createdAtStart) {
                    module.b(authRepositoryFactory)
                }
                return Unit
            }
            // Selector 7 returns the character count, and 8 returns the length of the argument's a
            // field.
            7 -> return (p1 as CharSequence).length
            8 -> return (p1 as m8.u_2).a.length
            9 -> return Unit
            else -> return when (selector) {
                10 -> {
                    val config = p1 as V7.c_2
                    // Each key is paired with a fresh handler: V_2.b with selector 11 and d8.h_2.d
                    // with selector 12.
                    config.a(V_2.b, ConfigActionHandler(11))
                    config.a(d8.h_2.d, ConfigActionHandler(12))
                    Unit
                }
                11 -> {
                    val timeout = p1 as S_2
                    // 10000 ms, that is a 10-second timeout, is passed to S_2.a before being
                    // stored in field a.
                    val timeoutMillis: Long? = 10000L
                    S_2.a(timeoutMillis)
                    timeout.a = timeoutMillis
                    Unit
                }
                // Adds the JSON converter, choosing the matcher by content type.
                12 -> {
                    val negotiation = p1 as d8.b_2
                    // The JSON instance is configured by selector 13, which sets flags c, d and e
                    // on its builder.
                    val json = ba.l.c(ConfigActionHandler(13))
                    val contentType = m8.d_2.a
                    val converter = r8.j_2(json)
                    val configuration = ConfigActionHandler(9)
                    val matcher: m8.h_2 = if (contentType.s(contentType)) {
                        d8.j_2.d
                    } else {
                        k0_2(11, contentType)
                    }
                    // Selector 9 returns Unit without using its argument, so the converter is
                    // added unchanged.
                    configuration.invoke(converter)
                    // Appends rather than replaces, so earlier registrations in list b stay.
                    negotiation.b.add(d8.a_2(converter, contentType, matcher))
                    Unit
                }
                13 -> {
                    val builder = p1 as Q9.i_2
                    builder.c = true
                    builder.d = true
                    builder.e = true
                    Unit
                }
                14 -> {
                    (p1 as Z7.a_2).b = N3.e_2.c
                    Unit
                }
                15 -> {
                    // Sets a broader flag set than selector 13 on the same builder type and clears
                    // e, which 13 sets.
                    val builder = p1 as Q9.i_2
                    builder.a = true
                    builder.d = true
                    builder.n = true
                    builder.o = true
                    builder.e = false
                    builder.p = false
                    Unit
                }
                16 -> {
                    val entry = p1 as Map.Entry<*, *>
                    // Selectors 16 and 18 take the key's a field, while 17 and 19 pass a String
                    // key through B1_2.O.
                    t8.g_2((entry.key as t8.c_2).a, entry.value)
                }
                17 -> {
                    val entry = p1 as Map.Entry<*, *>
                    t8.g_2(B1_2.O(entry.key as String), entry.value)
                }
                18 -> (p1 as t8.c_2).a
                19 -> B1_2.O(p1 as String)
                20 -> p1 == null
                21 -> (p1 as Char) == '-'
                22 -> (p1 as Char) == '-'
                // For example 't' and 'T' give true and any other character false; selector 26
                // accepts only the ASCII digits 0 to 9.
                23 -> {
                    val ch = p1 as Char
                    ch == 'T' || ch == 't'
                }
                24 -> (p1 as Char) == ':'
                25 -> (p1 as Char) == ':'
                26 -> (p1 as Char) in '0'..'9'
                // Registers the HTTP client and Retrofit singletons under their qualifiers.
                27 -> {
                    val module = p1 as yb.a_2
                    val notificationQualifier = B1_2.p0("NotificationOkHttp")
                    val rootQualifier = Bb.a_2.c
                    val kind = ub.c_2.Singleton
                    val secondaryTypes = K_2.d
                    // Two z_2 singletons coexist: this one under the NotificationOkHttp qualifier,
                    // the next with no qualifier.
                    val notificationClientFactory = wb.c_2(
                        ub.b_2(rootQualifier, z_2::class, notificationQualifier, DefinitionFunction(19), kind, secondaryTypes)
                    )
                    module.a(notificationClientFactory)
                    val createdAtStart = module.a
                    if (createdAtStart) {
                        module.b(notificationClientFactory)
                    }
                    val clientFactory = wb.c_2(
                        ub.b_2(rootQualifier, z_2::class, null, DefinitionFunction(20), kind, secondaryTypes)
                    )
                    module.a(clientFactory)
                    if (createdAtStart) {
                        module.b(clientFactory)
                    }
                    val basicQualifier = B1_2.p0("BasicRetrofit")
                    // Both Kb.V_2 definitions carry a qualifier, BasicRetrofit or CiamRetrofit, so
                    // they are told apart by name.
                    val basicRetrofitFactory = wb.c_2(
                        ub.b_2(rootQualifier, Kb.V_2::class, basicQualifier, DefinitionFunction(21), kind, secondaryTypes)
                    )
                    module.a(basicRetrofitFactory)
                    if (createdAtStart) {
                        module.b(basicRetrofitFactory)
                    }
                    val ciamQualifier = B1_2.p0("CiamRetrofit")
                    val ciamRetrofitFactory = wb.c_2(
                        ub.b_2(rootQualifier, Kb.V_2::class, ciamQualifier, DefinitionFunction(22), kind, secondaryTypes)
                    )
                    module.a(ciamRetrofitFactory)
                    if (createdAtStart) {
                        module.b(ciamRetrofitFactory)
                    }
                    Unit
                }
                // as? returns null instead of throwing, so a mismatched argument gives null.
                // Selector 28 tests x_2, and every selector above it, such as 100, tests a0_2.
                28 -> p1 as? x_2
                else -> p1 as? a0_2
            }
        }
    }
}
