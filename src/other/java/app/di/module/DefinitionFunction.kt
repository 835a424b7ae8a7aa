/*
 * Builds dependency objects and runs coroutine-context fold steps through one two-argument
 * function, whose behaviour is fixed when it is built by caseIndex. Each dependency case takes a
 * Scope in p0, calls scope.a with the KClass of each constructor argument and casts the result, so
 * the cases form chains. BasicApi feeds LiteConfigRequestSender, LiteConfigFetcher and
 * AuthUseCase, while CiamApi feeds CiamAuthRepository, AuthSessionManager and AuthRepository, and
 * both chains meet in EvroLorViewModel. The remaining cases are fold steps with p0 as the
 * running value and p1 as the next element.
 */
package app.di.module

import adapter.ConverterFactoryAdapter
import appcontext.ScopeContext
import ciam.session.AuthSessionManager
import ciam.session.CiamAuthRepository
import basic.BasicApi
import ciam.CiamApi
import com.google.android.gms.internal.measurement.B1_2
import com.google.android.gms.internal.measurement.K1_2
import com.google.firebase.messaging.s_2
import app.liteconfig.LiteConfigFetcher
import app.liteconfig.LiteConfigRequestSender
import converter.ConverterFactory
import http.HttpClient
import http.HttpClientBuilder
import app.auth.EvroLorViewModel
import injection.Scope
import interceptor.ContextInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.d_2
import kotlin.jvm.functions.Function2
import kotlin.reflect.KClass
import kotlinx.coroutines.ThreadContextElement
import logging.HttpLogInterceptor
import modules.SerializersModuleHolder
import repository.AuthRepository
import rest.RetrofitProvider
import text.TextSource
import threadstate.ThreadContextState
import typeargs.TypeArgumentsSupplier
import usecase.AuthUseCase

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
    override fun invoke(p0: Any?, p1: Any?): Any? {
        // Gives p1 a readable name for the branches that fold over CoroutineContext elements.
        val element = p1
        return when (caseIndex) {
            0 -> run {
                val scope = p0 as Scope
                LiteConfigFetcher(
                    scope.a(null, null, LiteConfigRequestSender::class) as LiteConfigRequestSender,
                )
            }
            1 -> run {
                val scope = p0 as Scope
                AuthUseCase(
                    scope.a(null, null, LiteConfigFetcher::class) as LiteConfigFetcher,
                )
            }
            2 -> run {
                val scope = p0 as Scope
                AuthSessionManager(
                    scope.a(null, null, CiamAuthRepository::class) as CiamAuthRepository,
                    ScopeContext.androidContext(scope),
                )
            }
            3 -> run {
                val scope = p0 as Scope
                AuthRepository(
                    scope.a(null, null, AuthSessionManager::class) as AuthSessionManager,
                )
            }
            // Counts fold steps: each call adds one to the accumulator, so starting from 0 over
            // three elements yields 3.
            4 -> run {
                val acc = p0 as Int
                acc + 1
            }
            // Counts ThreadContextElements and ignores other elements. If the accumulator is 0,
            // the first such element itself becomes the result.
            5 -> run {
                element as CoroutineContext.Element
                if (element is ThreadContextElement<*>) {
                    // A non-Int accumulator is an element stored by an earlier step and counts as
                    // 1, so the next ThreadContextElement turns it into 2.
                    val count = p0 as? Int ?: 1
                    if (count == 0) element else count + 1
                } else {
                    p0
                }
            }
            // Keeps the first ThreadContextElement seen: once p0 is non-null it is returned
            // unchanged for every later element.
            6 -> run {
                element as CoroutineContext.Element
                p0 as ThreadContextElement<*>? ?: element as? ThreadContextElement<*>
            }
            // Walks the elements and fills state.values and state.elements at the same index. The
            // arrays must have room for every ThreadContextElement, or the write fails with an
            // index error.
            7 -> run {
                val state = p0 as ThreadContextState
                element as CoroutineContext.Element
                if (element is ThreadContextElement<*>) {
                    @Suppress("UNCHECKED_CAST")
                    val ctx = element as ThreadContextElement<Any?>
                    val i = state.index
                    // updateThreadContext installs the element's value on the current thread and
                    // returns the previous value, which is stored so it can be restored later.
                    state.values[i] = ctx.updateThreadContext(state.context)
                    state.index++
                    state.elements[i] = ctx
                }
                state
            }
            8 -> run {
                val scope = p0 as Scope
                EvroLorViewModel(
                    scope.a(null, null, AuthUseCase::class) as AuthUseCase,
                    scope.a(null, null, AuthRepository::class) as AuthRepository,
                )
            }
            // The result of K1_2.a0 is asserted non-null with !!, so a null there throws
            // NullPointerException before K1_2.T runs.
            9 -> run {
                val cls = p0 as KClass<*>
                val args = p1 as List<*>
                val paramTypes = K1_2.a0(SerializersModuleHolder.module, args, true)!!
                K1_2.T(cls, paramTypes, TypeArgumentsSupplier(args, 0))
            }
            10 -> run {
                val cls = p0 as KClass<*>
                val args = p1 as List<*>
                val paramTypes = K1_2.a0(SerializersModuleHolder.module, args, true)!!
                // Differs from case 9 only in the second TypeArgumentsSupplier argument, and
                // passes a null result through instead of calling c_2.t.
                val named = K1_2.T(cls, paramTypes, TypeArgumentsSupplier(args, 1))
                named?.let { com.bumptech.glide.c_2.t(it) }
            }
            // Joins elements into a comma-separated string: "" plus A gives "A", and then "A" plus
            // B gives "A, B".
            11 -> run {
                element as CoroutineContext.Element
                if ((p0 as String).isEmpty()) element.toString() else "${p0}, $element"
            }
            12 -> run {
                val ctx = p0 as CoroutineContext
                element as CoroutineContext.Element
                // The incoming element replaces any element with the same key already in the
                // accumulated context.
                val remaining = ctx.minusKey(element.key)
                if (remaining == kotlin.coroutines.g_2.d) {
                    element
                } else {
                    // Keep the continuation interceptor outermost so it is found quickly
                    val interceptorKey = d_2.n
                    val interceptor = remaining[interceptorKey]
                    if (interceptor == null) {
                        kotlin.coroutines.c_2(element, remaining)
                    } else {
                        val left = remaining.minusKey(interceptorKey)
                        if (left == kotlin.coroutines.g_2.d) {
                            kotlin.coroutines.c_2(interceptor, element)
                        } else {
                            val folded = kotlin.coroutines.c_2(element, left)
                            kotlin.coroutines.c_2(interceptor, folded)
                        }
                    }
                }
            }
            // Cases 13 and 14 differ only in the qualifier string passed to B1_2.p0 and in the API
            // interface created from the resulting provider.
            13 -> run {
                val scope = p0 as Scope
                val retrofitProvider = scope.a(
                    B1_2.p0("BasicRetrofit"),
                    null,
                    RetrofitProvider::class,
                ) as RetrofitProvider

                retrofitProvider.create(BasicApi::class.java)
            }
            14 -> run {
                val scope = p0 as Scope
                val retrofitProvider = scope.a(
                    B1_2.p0("CiamRetrofit"),
                    null,
                    RetrofitProvider::class,
                ) as RetrofitProvider

                retrofitProvider.create(CiamApi::class.java)
            }
            15 -> run {
                val scope = p0 as Scope
                LiteConfigRequestSender(
                    scope.a(null, null, BasicApi::class) as BasicApi,
                )
            }
            16 -> run {
                val scope = p0 as Scope
                CiamAuthRepository(
                    scope.a(null, null, CiamApi::class) as CiamApi,
                )
            }
            // Returns the character at index p1, and an out-of-range index throws instead of
            // returning null.
            17 -> run {
                val str = p0 as CharSequence
                val i = p1 as Int
                str[i]
            }
            18 -> run {
                (p0 as TextSource).text[p1 as Int]
            }
            // Builds a client with a single context-carrying interceptor.
            19 -> run {
                val scope = p0 as Scope
                val builder = HttpClientBuilder().apply {
                    interceptors.add(
                        ContextInterceptor(
                            context = ScopeContext.androidContext(scope),
                        ),
                    )
                }
                HttpClient(builder)
            }
            // Interceptors are added in this order: logging first, then one ContextInterceptor
            // with no context and one with the Android context.
            20 -> run {
                val scope = p0 as Scope
                val interceptor = HttpLogInterceptor()
                val builder = HttpClientBuilder().apply {
                    interceptors.add(interceptor)
                    interceptors.add(ContextInterceptor())
                    interceptors.add(ContextInterceptor(context = ScopeContext.androidContext(scope)))
                }
                HttpClient(builder)
            }
            // Cases 21 and 22 build the same object and differ only in the string passed to d.
            // Each takes an HttpClient from the scope and appends a ConverterFactoryAdapter to i
            // before calling e.
            21 -> run {
                val scope = p0 as Scope
                s_2(5).apply {
                    d("https://data.service.example/")
                    d = scope.a(null, null, HttpClient::class) as HttpClient
                    (i as ArrayList<Any?>).add(ConverterFactoryAdapter(factory = ConverterFactory()))
                }.e()
            }
            22 -> run {
                val scope = p0 as Scope
                s_2(5).apply {
                    d("https://identity.service.example")
                    d = scope.a(null, null, HttpClient::class) as HttpClient
                    (i as ArrayList<Any?>).add(ConverterFactoryAdapter(factory = ConverterFactory()))
                }.e()
            }
            // Returns p0 unchanged as a Boolean and ignores p1.
            23 -> p0 as Boolean
            // Case 24 and every other index, including negative ones, add the element to the
            // context with plus.
            24 -> (p0 as CoroutineContext).plus(element as CoroutineContext.Element)
            else -> (p0 as CoroutineContext).plus(element as CoroutineContext.Element)
        }
    }
}
