/*
 * Holds the options the live framework is set up with, as an immutable object that can only be
 * made through the nested Builder. The Builder takes the overseas flag and the app-log and network
 * dependencies up front, gathers the optional values through chained setters, and build() passes
 * them all to the private constructor. The Gecko, Alog and three monitor dependencies are held as
 * Class objects, while the Douyin provider is held as an instance.
 */
package com.bytedance.ttgame.gamelive.framework

import com.bytedance.ttgame.gamelive.framework.depend.AlogDepend
import com.bytedance.ttgame.gamelive.framework.depend.CommonMonitorDepend
import com.bytedance.ttgame.gamelive.framework.depend.GeckoDepend
import com.bytedance.ttgame.gamelive.framework.depend.SdkMonitorDepend
import com.bytedance.ttgame.gamelive.framework.depend.WebMonitorDepend
import com.bytedance.ttgame.gamelive.framework.douyin.IDouyinAbilityProvider
import com.bytedance.ttgame.gamelive.framework.monitor.IAppLogDepend
import com.bytedance.ttgame.gamelive.framework.network.INetworkDepend

/**
 * The constructor is private, so Builder.build() is the only way to create one. Every property is
 * a val and fixed once built; the nullable ones stay null unless their setter was called.
 */
class LiveConfig private constructor(
    val isOverSea: Boolean,
    val serverRegion: Int,
    val isDebug: Boolean,
    val geckoDependClass: Class<out GeckoDepend>?,
    val appLogDepend: IAppLogDepend,
    val networkDepend: INetworkDepend,
    val douyinAbilityProvider: IDouyinAbilityProvider?,
    val alogDependClass: Class<out AlogDepend>?,
    val sdkMonitorDepend: Class<out SdkMonitorDepend>?,
    val webMonitorDepend: Class<out WebMonitorDepend>?,
    val commonMonitorDepend: Class<out CommonMonitorDepend>?
) {
    /**
     * Because this is a data class, equals, hashCode and copy() use only the three constructor
     * properties. Two builders with the same required values compare equal whatever their optional
     * settings, and copy() resets the optional fields to their defaults.
     */
    data class Builder(
        private var isOverSea: Boolean,
        private var appLogDepend: IAppLogDepend,
        private var networkDepend: INetworkDepend
    ) {
        private var isDebug = false
        private var douyinAbilityProvider: IDouyinAbilityProvider? = null
        private var geckoDependClass: Class<out GeckoDepend>? =
            null
        private var alogDependClass: Class<out AlogDepend>? =
            null
        private var sdkMonitorDepend: Class<out SdkMonitorDepend>? =
            null
        private var webMonitorDepend: Class<out WebMonitorDepend>? =
            null
        private var commonMonitorDepend: Class<out CommonMonitorDepend>? =
            null
        /**
         * Stays 0 unless setServerRegion is called, and any Int is accepted.
         */
        private var serverRegion = 0

        /**
         * Each setter wraps its assignment in apply and returns the same builder, so calls chain,
         * e.g. Builder(false, appLog, network).setDebug(true).setServerRegion(2).build().
         */
        fun setDebug(isDebug: Boolean) = apply {
            this.isDebug = isDebug
        }

        fun setDouyinAbilityProvider(douyinAbilityProvider: IDouyinAbilityProvider) =
            apply {
                this.douyinAbilityProvider = douyinAbilityProvider
            }

        fun setGeckoDependClass(geckoDepend: Class<out GeckoDepend>) = apply {
            this.geckoDependClass = geckoDepend
        }

        fun setAlogDependClass(alogDepend: Class<out AlogDepend>) = apply {
            this.alogDependClass = alogDepend
        }

        fun setServerRegion(serverRegion: Int) = apply {
            this.serverRegion = serverRegion
        }

        /**
         * Unlike the Gecko and Alog setters, the monitor setters accept null, which clears a class
         * that was set earlier.
         */
        fun setSdkMonitorDepend(sdkMonitorDepend: Class<out SdkMonitorDepend>?) =
            apply {
                this.sdkMonitorDepend = sdkMonitorDepend
            }

        fun setWebMonitorDepend(webMonitorDepend: Class<out WebMonitorDepend>?) =
            apply {
                this.webMonitorDepend = webMonitorDepend
            }

        fun setCommonMonitorDepend(commonMonitorDepend: Class<out CommonMonitorDepend>?) =
            apply {
                this.commonMonitorDepend = commonMonitorDepend
            }

        /**
         * Each call makes a new LiveConfig from the current fields, so later setter calls don't
         * change configs already built. The arguments are positional, and isOverSea and isDebug
         * are both Boolean, so swapping them would still compile.
         */
        fun build() = LiveConfig(
            isOverSea,
            serverRegion,
            isDebug,
            geckoDependClass,
            appLogDepend,
            networkDepend,
            douyinAbilityProvider,
            alogDependClass,
            sdkMonitorDepend,
            webMonitorDepend,
            commonMonitorDepend
        )
    }
}
