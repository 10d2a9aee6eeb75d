package com.velsazo.mijnstucommapp.controller.screens.presenceregistration;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.velsazo.mijnstucommapp.VelsazoApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.logging.LogManager;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

/**
 * The PresenceRegistrationBeaconHelper class scans and monitors all beacons in specified regions
 * that must be passed to the updateScanRegions() method.
 */
public class PresenceRegistrationBeaconHelper implements BeaconConsumer, Serializable {

    private final static String TAG = "PresenceRegistrationBeaconHelper";
    private RegionBootstrap regionBootstrap;
    private List<Region> scanRegions = new ArrayList<>();


    /**
     * Clears the library's default parsers so that only the layout below is recognised. Its three
     * identifiers line up with the (uuid, major, minor) regions that
     * PresenceRegistrationStateManager builds.
     */
    public PresenceRegistrationBeaconHelper(BootstrapNotifier notifier) {
        BeaconManager mBeaconManager = BeaconManager.getInstanceForApplication(this.getApplicationContext());
        mBeaconManager.bind(this);
        mBeaconManager.getBeaconParsers().clear();
        // Bytes 2-3 must equal 0215. Bytes 4-19 are a 16-byte first identifier, 20-21 and 22-23
        // are two 2-byte identifiers, and byte 24 is the power.
        BeaconParser parser = new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");
        mBeaconManager.getBeaconParsers().add(parser);

        // Enable verbose beacon logging and start monitoring without regions
        LogManager.setVerboseLoggingEnabled(true);
        // Monitoring starts with no regions, so nothing is reported until updateScanRegions adds
        // some. Enter, exit and state callbacks go to the notifier.
        regionBootstrap = new RegionBootstrap(notifier, new ArrayList<>());
    }

    /**
     * This method updates the scanning regions to which the helper will respond when scanning for beacons.
     *
     * @param newRegions A list containing a region for each beacon
     */
    public void updateScanRegions(List<Region> newRegions) {
        // Remove old regions
        for (Region region : scanRegions) {
            // Regions present in both lists are neither removed nor re-added, so monitoring for
            // them is not restarted.
            if (!newRegions.contains(region)) {
                regionBootstrap.removeRegion(region);
            }
        }
        // Add new regions
        for (Region region : newRegions) {
            Log.e(TAG, "Scanning on region " + region.toString());
            if (!scanRegions.contains(region)) {
                // The caller's list is kept by reference afterwards and becomes the baseline for
                // the next diff.
                regionBootstrap.addRegion(region);
            }
        }

        // Update scan regions
        scanRegions = newRegions;
    }

    @Override
    public Context getApplicationContext() {
        // Service binding for BeaconConsumer goes through the application context, not an
        // activity.
        return VelsazoApplication.getAppContext();
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        getApplicationContext().unbindService(serviceConnection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        return getApplicationContext().bindService(intent, serviceConnection, i);
    }

    @Override
    public void onBeaconServiceConnect() {
        // NO OP
    }
}
