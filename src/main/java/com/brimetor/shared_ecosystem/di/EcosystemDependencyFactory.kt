/*
 * Builds one EcosystemRepository lazily and caches it. The repository gets a SharedPref over the
 * private "ecosystem" preferences file plus new purchase and ad helper instances. Only the first
 * call's context is used; later calls return the cached repository and ignore their argument.
 */
package com.brimetor.shared_ecosystem.di

import android.content.Context
import android.content.SharedPreferences

import com.brimetor.shared_ecosystem.data.EcosystemRepository
import com.brimetor.shared_ecosystem.data.PurchaseManagerHelper
import com.brimetor.shared_ecosystem.data.SAdManagerHelper
import com.brimetor.shared_ecosystem.data.SharedPref

object EcosystemDependencyFactory {
    /**
     * Stays null until the first call to provideEcosystemRepository and is never cleared
     * afterwards.
     */
    private var ecosystemRepository: EcosystemRepository? = null
    fun provideEcosystemRepository(context: Context): EcosystemRepository? {
        if (ecosystemRepository == null) {
            val pref = provideSharedPref(provideSharedPreferences(context))
            val purchaseManagerHelper = providePurchaseManagerHelper()
            val sAdManagerHelper = provideSAdManagerHelper()
            ecosystemRepository = EcosystemRepository(pref, purchaseManagerHelper, sAdManagerHelper)
        }
        return ecosystemRepository
    }

    private fun provideSharedPref(sharedPreferences: SharedPreferences): SharedPref {
        return SharedPref(sharedPreferences)
    }

    private fun provideSharedPreferences(context: Context): SharedPreferences {
        // The file name and mode are fixed, so every caller reads and writes the same stored keys.
        return context.getSharedPreferences("ecosystem", Context.MODE_PRIVATE)
    }

    private fun providePurchaseManagerHelper(): PurchaseManagerHelper {
        return PurchaseManagerHelper()
    }

    private fun provideSAdManagerHelper(): SAdManagerHelper {
        return SAdManagerHelper()
    }
}
