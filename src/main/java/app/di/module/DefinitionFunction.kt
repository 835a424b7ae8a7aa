/*
 * Builds dependency objects and runs coroutine-context fold steps through one two-argument
 * function, whose behaviour is fixed when it is built by caseIndex. Each dependency case takes a
 * Scope in arg, calls scope.get with the KClass of each constructor argument and casts the result, so
 * the cases form chains. BasicApi feeds LiteConfigRequestSender, LiteConfigFetcher and
 * AuthUseCase, while CiamApi feeds CiamAuthRepository, AuthSessionManager and AuthRepository, and
 * both chains meet in EvroLorViewModel. The remaining cases are fold steps with arg as the
 * running value and element as the next one.
 */
package app.di.module

import com.brivivia.telkomselku.utils.BaseConfig
import org.koin.android.ext.koin.androidContext
import ciam.session.AuthSessionManager
import ciam.session.CiamAuthRepository
import network.BasicApi
import api.CiamApi
import org.koin.core.qualifier.named
import retrofit2.Retrofit
import app.liteconfig.LiteConfigFetcher
import app.liteconfig.LiteConfigRequestSender
import app.auth.EvroLorViewModel
import repository.AuthRepository
import usecase.AuthUseCase
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.OkHttpClient
import org.koin.core.scope.Scope
import interceptor.ContextInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.ThreadContextElement
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Shared two-argument function: dependency definitions and coroutine-context
 * fold steps, selected by [caseIndex].
 */
class DefinitionFunction(val caseIndex: Int) :
    Function2<Any?, Any?, Any?> {

    /**
     * Every branch casts its arguments without checking, so passing the wrong types for the chosen
     * caseIndex throws ClassCastException rather than returning null.
     */
    override fun invoke(arg: Any?, element: Any?): Any? {
        return when (caseIndex) {
            0 -> run {
                val scope = arg as Scope
                LiteConfigFetcher(
                    scope.get(LiteConfigRequestSender::class, null, null) as LiteConfigRequestSender,
                )
            }
            1 -> run {
                val scope = arg as Scope
                AuthUseCase(
                    scope.get(LiteConfigFetcher::class, null, null) as LiteConfigFetcher,
                )
            }
            3 -> run {
                val scope = arg as Scope
                AuthRepository(
                    scope.get(AuthSessionManager::class, null, null) as AuthSessionManager,
                )
            }
            8 -> run {
                val scope = arg as Scope
                EvroLorViewModel(
                    scope.get(AuthUseCase::class, null, null) as AuthUseCase,
                    scope.get(AuthRepository::class, null, null) as AuthRepository,
                )
            }
            2 -> run {
                val scope = arg as Scope
                AuthSessionManager(
                    scope.get(CiamAuthRepository::class, null, null) as CiamAuthRepository,
                    scope.androidContext(),
                )
            }
            // Counts fold steps: each call adds one to the accumulator, so starting from 0 over
            // three elements yields 3.
            4 -> run {
                val acc = arg as Int
                acc + 1
            }
            // Counts ThreadContextElements and ignores other elements. If the accumulator is 0,
            // the first such element itself becomes the result.
            5 -> run {
                element as CoroutineContext.Element
                if (element is ThreadContextElement<*>) {
                    // A non-Int accumulator is an element stored by an earlier step and counts as
                    // 1, so the next ThreadContextElement turns it into 2.
                    val count = arg as? Int ?: 1
                    if (count == 0) element else count + 1
                } else {
                    arg
                }
            }
            // Keeps the first ThreadContextElement seen: once arg is non-null it is returned
            // unchanged for every later element.
            6 -> run {
                element as CoroutineContext.Element
                arg as ThreadContextElement<*>? ?: element as? ThreadContextElement<*>
            }
            // Joins elements into a comma-separated string: "" plus A gives "A", and then "A" plus
            // B gives "A, B".
            11 -> run {
                element as CoroutineContext.Element
                if ((arg as String).isEmpty()) element.toString() else "${arg}, $element"
            }
            // Cases 13 and 14 differ only in the qualifier string passed to named and in the API
            // interface created from the resulting Retrofit.
            13 -> run {
                val scope = arg as Scope
                val retrofit = scope.get(
                    Retrofit::class,
                    named("BasicRetrofit"),
                    null,
                ) as Retrofit

                retrofit.create(BasicApi::class.java)
            }
            14 -> run {
                val scope = arg as Scope
                val retrofit = scope.get(
                    Retrofit::class,
                    named("CiamRetrofit"),
                    null,
                ) as Retrofit

                retrofit.create(CiamApi::class.java)
            }
            15 -> run {
                val scope = arg as Scope
                LiteConfigRequestSender(
                    scope.get(BasicApi::class, null, null) as BasicApi,
                )
            }
            16 -> run {
                val scope = arg as Scope
                CiamAuthRepository(
                    scope.get(CiamApi::class, null, null) as CiamApi,
                )
            }
            // Returns the character at index element of arg; an out-of-range index throws instead of
            // returning null.
            17 -> run {
                val str = arg as CharSequence
                val i = element as Int
                str[i]
            }
            // Builds a client with a single context-carrying interceptor.
            19 -> run {
                val scope = arg as Scope
                val builder = OkHttpClient.Builder().apply {
                    interceptors().add(
                        ContextInterceptor(
                            context = scope.androidContext(),
                        ),
                    )
                }
                builder.build()
            }
            // Interceptors are added in this order: logging first, then one ContextInterceptor
            // with no context and one with the Android context.
            20 -> run {
                val scope = arg as Scope
                val interceptor = HttpLoggingInterceptor()
                val builder = OkHttpClient.Builder().apply {
                    interceptors().add(interceptor)
                    interceptors().add(ContextInterceptor())
                    interceptors().add(ContextInterceptor(context = scope.androidContext()))
                }
                builder.build()
            }
            // Cases 21 and 22 build the same object and differ only in the base URL. Each takes
            // the unqualified OkHttpClient from the scope and adds a Gson converter factory.
            21 -> run {
                val scope = arg as Scope
                Retrofit.Builder().apply {
                    baseUrl(BaseConfig.url("https://data.service.example/"))
                    client(scope.get(OkHttpClient::class, null, null) as OkHttpClient)
                    addConverterFactory(GsonConverterFactory.create())
                }.build()
            }
            22 -> run {
                val scope = arg as Scope
                Retrofit.Builder().apply {
                    baseUrl(BaseConfig.url("https://identity.service.example"))
                    client(scope.get(OkHttpClient::class, null, null) as OkHttpClient)
                    addConverterFactory(GsonConverterFactory.create())
                }.build()
            }
            // Returns arg unchanged as a Boolean and ignores element.
            23 -> arg as Boolean
            // Case 24 and every other index, including negative ones, add the element to the
            // context with plus.
            24 -> (arg as CoroutineContext).plus(element as CoroutineContext.Element)
            else -> (arg as CoroutineContext).plus(element as CoroutineContext.Element)
        }
    }
}
