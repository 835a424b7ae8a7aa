/*
 * The app's Koin modules, whose definitions are the cases of DefinitionFunction: the HTTP clients
 * and Retrofits (the "network" module), the back-end APIs and their first users (the "api" module)
 * and the session side with the main screen's view model. Koin is started with [modules].
 */
package app.di

import api.CiamApi
import app.auth.EvroLorViewModel
import app.di.module.DefinitionFunction
import app.liteconfig.LiteConfigFetcher
import app.liteconfig.LiteConfigRequestSender
import ciam.session.AuthSessionManager
import ciam.session.CiamAuthRepository
import network.BasicApi
import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import repository.AuthRepository
import retrofit2.Retrofit
import usecase.AuthUseCase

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
        single { DefinitionFunction(1)(this, it) as AuthUseCase }
        single { DefinitionFunction(3)(this, it) as AuthRepository }
        viewModel { DefinitionFunction(8)(this, it) as EvroLorViewModel }
    }

    @JvmField
    val modules: List<Module> = listOf(networkModule, apiModule, sessionModule)
}
