/*
 * The app's Koin modules, whose definitions are the cases of DefinitionFunction: the HTTP clients
 * and Retrofits (the "network" module), the back-end APIs and their first users (the "api" module)
 * and the session side. Koin is started with [modules].
 */
package app.di

import api.CiamApi
import app.di.module.DefinitionFunction
import app.liteconfig.LiteConfigFetcher
import app.liteconfig.LiteConfigRequestSender
import ciam.session.AuthSessionManager
import ciam.session.CiamAuthRepository
import network.BasicApi
import okhttp3.OkHttpClient
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit

object AppModules {

    val networkModule = module {
        single(named("NotificationOkHttp")) { DefinitionFunction(19)(this, it) as OkHttpClient }
        single { DefinitionFunction(20)(this, it) as OkHttpClient }
        single(named("BasicRetrofit")) { DefinitionFunction(21)(this, it) as Retrofit }
        single(named("CiamRetrofit")) { DefinitionFunction(22)(this, it) as Retrofit }
    }

    val apiModule = module {
        single { DefinitionFunction(13)(this, it) as BasicApi }
        single { DefinitionFunction(14)(this, it) as CiamApi }
        single { DefinitionFunction(15)(this, it) as LiteConfigRequestSender }
        single { DefinitionFunction(16)(this, it) as CiamAuthRepository }
    }

    val sessionModule = module {
        single { DefinitionFunction(0)(this, it) as LiteConfigFetcher }
        single { DefinitionFunction(2)(this, it) as AuthSessionManager }
    }

    @JvmField
    val modules: List<Module> = listOf(networkModule, apiModule, sessionModule)
}
