package com.valtavo.network.vpn.profiles

import android.content.Context
import com.valtavo.network.VpnProfile
import com.valtavo.network.config.OpenVPNConnectionConfiguration
import com.valtavo.network.vpn.connection.ConfigParser
import java.io.FileInputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Profile store. Holds the profiles in memory, creates, loads and saves profiles.
 */
class VpnProfileStore
{
    // Keyed by the profile UUID string; importProfile and loadProfiles both use uuid.toString() as
    // the key.
    private var profiles = HashMap<String,VpnProfile>()

    fun importProfile(context: Context, connectionConfiguration: OpenVPNConnectionConfiguration) : VpnProfile?
    {

        val config = connectionConfiguration.parseConfigurationString(context)
        // Parse the configuration and save the profile
        val profile = ConfigParser().parse(config)
        profile.name = connectionConfiguration.name
        profile.packageName = context.packageName
        profile.isTemporary = false

        // Add profile to store
        profiles[profile.uuid.toString()] = profile
        // Incremented before the file write below, so the saved copy carries the version that
        // waitForProfile compares against minVersion.
        profile.version++

        // Save profile to file
        val outFile = profile.uuid.toString() + ".vp"
        val outStream = ObjectOutputStream(context.openFileOutput(outFile, Context.MODE_PRIVATE))
        outStream.writeObject(profile)
        outStream.flush()
        outStream.close()

        // Save profile list to settings
        val pref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
        // Replaces the stored id list with the ids held in this store, so an id missing here is
        // not read by the next loadProfiles.
        pref.edit().putStringSet("vpnList", profiles.keys).apply()

        // Return newly created profile
        return waitForProfile(context, profile.uuidString)


    }

    // Load all profiles from disk, clear current list
    fun loadProfiles(context: Context)
    {
        // The old map is dropped first, so a profile that fails to read below is gone from memory
        // too.
        profiles = HashMap()
        val pref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
        // Null when nothing was ever saved; the loop then runs over an empty set.
        val profileIds = pref.getStringSet("vpnList", null)

        for (id in profileIds ?: HashSet<String>())
        {
            // A missing or unreadable .vp file is skipped like a corrupted one, and its file is
            // closed either way.
            var fileStream: FileInputStream? = null
            try {
                fileStream = context.openFileInput("$id.vp")
                // Create profile from file and validate it
                val profile = ObjectInputStream(fileStream).readObject() as VpnProfile


                if (profile.displayName == null || profile.uuidString == null) {
                    continue
                }
                profile.validate()

                profiles[profile.uuid.toString()] = profile
            }
            catch (e: Exception) {
                // Ignore corrupted profile
            }
            finally {
                fileStream?.close()
            }
        }
    }

    companion object
    {

        private var instance: VpnProfileStore? = null



        fun getActiveProfile(): VpnProfile? {
            return null
        }
        fun getInstance(): VpnProfileStore? {
            return instance
        }

        fun setInstance(instance: VpnProfileStore?) {
            Companion.instance = instance
        }

        private fun getProfiles(store: VpnProfileStore): MutableMap<String,VpnProfile>
        {
            return store.profiles
        }

        fun getStore(context: Context): VpnProfileStore {
            ensureLoaded(context)
            return getInstance()!!
        }

        fun waitForProfile(context: Context, profileUUID: String, minVersion: Int = 0, maxAttempts: Int = 10) : VpnProfile?
        {
            ensureLoaded(context)

            // Attempt to get profile
            var profile = findProfile(profileUUID)
            var attempts = 0
            // Each retry reloads every profile from disk with no pause. With maxAttempts 10 that
            // is at most 10 reloads and 11 lookups.
            while (profile == null || profile.version < minVersion) {
                if (attempts++ >= maxAttempts) {
                    break
                }
                // Otherwise reload the profile store and attempt to get the profile again
                getInstance()?.loadProfiles(context)
                profile = findProfile(profileUUID)
            }

            // Once attempts run out, this may be null, or a profile whose version is still below
            // minVersion.
            return profile
        }

        private fun findProfile(profileUUID: String? ): VpnProfile?
        {
            val activeProfile = getActiveProfile()
            // If there's an active profile, return that one
            if (activeProfile?.uuidString == profileUUID) {
                return getActiveProfile()
            }
            val store = getInstance() ?: return null
            // Otherwise look through profile list
            val profileList = getProfiles( store )
            return profileList[profileUUID ?: return null ]
        }

        // If necessary, creates the profile store and loads the profiles from disk
        private fun ensureLoaded(context: Context) {
            if (getInstance() == null) {
                setInstance( VpnProfileStore() )
                getInstance()?.loadProfiles(context)
            }
        }


        fun getLastConnectedProfile(context: Context) : VpnProfile?
        {
            val pref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
            val uuid = pref.getString("lastConnectedProfile", null)
            var profile: VpnProfile? = if (uuid !== null) waitForProfile(context, uuid) else null
            if (profile == null) {
                // Otherwise make sure the store is loaded and fall back to the active profile
                ensureLoaded(context)
                // A null id takes the active-profile branch in findProfile, which yields null
                // while getActiveProfile returns null.
                profile = findProfile(null)
            }
            return profile

        }


    }


}
