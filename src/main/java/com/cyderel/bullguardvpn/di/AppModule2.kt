package com.cyderel.bullguardvpn.di

import com.cyderel.bullguardvpn.general.components.ApplicationLogger
import com.cyderel.bullguardvpn.general.components.CompositeLogger
import com.cyderel.bullguardvpn.settings.storage.ActivityLogViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinContext
import org.koin.dsl.context.ModuleDefinition
import org.koin.dsl.module.module
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.File

private object Definition : Function1<ModuleDefinition, Unit> {

    override fun invoke(p1: ModuleDefinition) {
        registerDefinitions(p1)
    }

    private fun registerDefinitions(module: ModuleDefinition) {
        // As a single, this resolves ApplicationLogger only once, so later factory instances never
        // reach CompositeLogger.
        module.single<CompositeLogger> { CompositeLogger(module.get<ApplicationLogger>()) }

        module.factory<ApplicationLogger> { ApplicationLogger(module.get<Logger>()) }

        module.factory<Logger> { LoggerFactory.getLogger("Application") }

        // The File is declared below, which is fine because each lambda runs only when its type is
        // first requested.
        module.factory<ActivityLogViewModel> { ActivityLogViewModel(module.get<File>()) }

        // Log file stored in the app's private files directory
        module.factory<File> { File("${module.androidContext().filesDir}/logs/log.txt") }
    }
}

val module: (KoinContext) -> ModuleDefinition = module(definition = Definition)
