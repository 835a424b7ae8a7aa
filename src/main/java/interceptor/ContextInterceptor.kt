/*
 * An OkHttp interceptor that carries the app's Android context, when it has one, into each request
 * as the request's Context tag, for the calls and interceptors after it.
 */
package interceptor

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

class ContextInterceptor(private val context: Context? = null) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (context == null) return chain.proceed(request)
        return chain.proceed(request.newBuilder().tag(Context::class.java, context).build())
    }
}
