/*
 * Detects Bluetooth beacons with the AltBeacon library, keeps per-beacon last-seen times and RSSI
 * readings, and reports enters and exits to a REST helper and an app delegate. setContextAndInit
 * gets the shared BeaconManager, applies scan periods from configuration, registers four
 * advertisement layouts and binds. When the beacon service connects, onBeaconServiceConnect
 * installs a range notifier that ranges every beacon. Each ranging callback treats a beacon with
 * no stored timestamp as an enter, appends its RSSI, refreshes its timestamp, and treats any
 * beacon unseen for over 30 seconds as an exit. Enter and exit handling each run a REST call on a
 * new thread and pass the server's beaconId to the delegate. Static helpers turn identifiers into
 * strings, a per-beacon key and a field map.
 */
package com.talnodor.android.beacon.detector;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.utils.UrlBeaconUrlCompressor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library calls back into this class through getApplicationContext, bindService and
 * unbindService, which all use the stored context, so setContextAndInit must run before any bind.
 */
class BISDetectorManager implements BeaconConsumer

{

    private static final String       TAG                            = "BIS_BEACONS_MANAGER";
    /**
     * A beacon counts as exited only when the gap is strictly greater than this, so a gap of
     * exactly 30000 ms keeps it present.
     */
    private static final Long         BEACON_EXIT_THRESHOLD            = (long)30000;  // in milliseconds, 30 seconds


    /**
     * Static, so every instance shares one set of tracked beacons. Beacons that Beacon.equals
     * treats as equal share one entry. A ConcurrentHashMap lets the cleanup loop remove entries
     * while iterating keySet without a ConcurrentModificationException.
     */
    private static final ConcurrentHashMap<Beacon, Long>    beaconTimestampMap = new ConcurrentHashMap<Beacon, Long>();
    /**
     * Every key in the timestamp map also has a collector here, because a collector is put before
     * the first timestamp. Collectors are not removed on exit; the next enter replaces them, so
     * getBeaconRssiJson still answers for an exited beacon.
     */
    private static final ConcurrentHashMap<Beacon, BISDetectorRSSICollector> beaconRssiMap      = new ConcurrentHashMap<Beacon, BISDetectorRSSICollector>();

    /**
     * Read from the enter and exit worker threads. While it is null, server responses are still
     * fetched, but nothing is forwarded.
     */
    static BISDetectorInternalDelegate delegate;
    Context context = null;
    BeaconManager beaconManager = null;
    public ArrayList<String> uuids = new ArrayList<String>();

    public static void setDelegate(BISDetectorInternalDelegate newDelegate)
    {
        delegate = newDelegate;
    }

    /**
     * Returns false for a null context or when setup throws. Setup runs only while beaconManager
     * is null. A later call with a new context just swaps the context. Because beaconManager is
     * assigned first, a failure later in the block leaves it set, and later calls skip the rest of
     * setup.
     */
    public boolean setContextAndInit(Context ctx)
    {
        boolean initialized = true;

        if (ctx == null)
        {
            initialized = false;
            Log.e(TAG, "Context is null");
        }
        else {
            context = ctx;
            if (beaconManager == null) {
                try {
                    beaconManager = BeaconManager.getInstanceForApplication(context);

                    // Called before binding, so setScanPeriods finds the manager unbound and
                    // stores the values without calling updateScanPeriods.
                    setScanPeriodsFromConfigurationData();

               /*
                Set-up iBeacon Parser

                In iBeacon advertisements, the beacon-specific data are
                encoded in 3 identifiers and a byte called the “power.”
                The power is a signed byte that represents the signal
                strength at 1 meter from the a transmitter, which is helpful
                to calculate an estimated distance to the beacon.
                Here is an example layout for the iBeacon specification:
                        m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24
                         */
                    String iBeaconLayout = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
                    // Each call appends to the library's parser list. Parsers are added before
                    // doBind, so the service starts with all four layouts.
                    beaconManager.getBeaconParsers().add(
                            new BeaconParser().
                                    setBeaconLayout(iBeaconLayout));


               /*
               Setup iBeacon parser for AltBeacon also

                The AltBeacon format is compatible with the iBeacon layout,
                but differs in a few places.
                The prefix of the advertisement is different, and a new
                "Reference RSSI" byte is included at the end of the advertising packet
                Here is an example layout for the AltBeacon specification:
                        m:2-3=beac,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25

                         */
                    String altBeaconLayout = "m:2-3=beac,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25";
                    beaconManager.getBeaconParsers().add(
                            new BeaconParser().
                                    setBeaconLayout(altBeaconLayout));


               /*
                Set-up Eddystone Parsers

                Eddystone-UID format
                 */
                    String eddystoneUIDBeaconLayout = "s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19";
                    // The 00 matcher selects the UID frame, which has two identifiers, a 10-byte
                    // and a 6-byte one.
                    beaconManager.getBeaconParsers().add(
                            new BeaconParser().
                                    setBeaconLayout(eddystoneUIDBeaconLayout));


                /*
                Eddystone-URL format
                 */
                    String eddystoneURLBeaconLayout = "s:0-1=feaa,m:2-2=10,p:3-3:-41,i:4-20v";
                    // The trailing v makes the identifier variable-length, so Id1 holds the
                    // compressed URL bytes that collectBeaconInfo expands. The 10 matcher is the
                    // type code that method tests as 0x10.
                    beaconManager.getBeaconParsers().add(
                            new BeaconParser().
                                    setBeaconLayout(eddystoneURLBeaconLayout));

                    // Binding is what later triggers onBeaconServiceConnect, which starts ranging.
                    doBind();
                }
                catch(Exception e)
                {
                    initialized = false;
                    Log.e(TAG, "Failed to bind beacon parsers: " + e.getMessage());
                }
            }
        }

        return initialized;
    }

    /**
     * Values are milliseconds read as strings. Long.parseLong throws NumberFormatException for a
     * missing or non-numeric key. This method doesn't catch it, so setContextAndInit's catch
     * reports the failure. All four are parsed before any is applied, so one bad value applies
     * none.
     */
    public void setScanPeriodsFromConfigurationData()
    {
        // get time in milliseconds and overwrite default
        String foregroundBluetoothScanPeriodString = BISConfiguration.get("foregroundBluetoothScanPeriod");
        long foregroundBluetoothScanPeriod = Long.parseLong(foregroundBluetoothScanPeriodString);

        String foregroundBluetoothBetweenScanPeriodString = BISConfiguration.get("foregroundBluetoothBetweenScanPeriod");
        long foregroundBluetoothBetweenScanPeriod = Long.parseLong(foregroundBluetoothBetweenScanPeriodString);

        String backgroundBluetoothScanPeriodString = BISConfiguration.get("backgroundBluetoothScanPeriod");
        long backgroundBluetoothScanPeriod = Long.parseLong(backgroundBluetoothScanPeriodString);

        String backgroundBluetoothBetweenScanPeriodString = BISConfiguration.get("backgroundBluetoothBetweenScanPeriod");
        long backgroundBluetoothBetweenScanPeriod = Long.parseLong(backgroundBluetoothBetweenScanPeriodString);

        setScanPeriods(foregroundBluetoothScanPeriod,
                       foregroundBluetoothBetweenScanPeriod,
                       backgroundBluetoothScanPeriod,
                       backgroundBluetoothBetweenScanPeriod);

    }

    /**
     * Boxed Longs let a caller change only some periods. For example, setScanPeriods(1100L, null,
     * null, null) sets only the foreground scan period and leaves the rest as they are. Errors
     * from the manager are logged, not thrown.
     */
    public void setScanPeriods(Long foregroundScanPeriod,
                               Long foregroundBetweenScanPeriod,
                               Long backgroundScanPeriod,
                               Long backgroundBetweenScanPeriod)
    {
        try {

            if (beaconManager == null)
            {
                Log.i(TAG, "Beacon Manager not initialized, not setting scan periods.");
            }
            else {
                if (foregroundScanPeriod != null) {
                    beaconManager.setForegroundScanPeriod(foregroundScanPeriod);
                }
                if (foregroundBetweenScanPeriod != null) {
                    beaconManager.setForegroundBetweenScanPeriod(foregroundBetweenScanPeriod);
                }

                if (backgroundScanPeriod != null) {
                    beaconManager.setBackgroundScanPeriod(backgroundScanPeriod);
                }
                if (backgroundBetweenScanPeriod != null) {
                    beaconManager.setBackgroundBetweenScanPeriod(backgroundBetweenScanPeriod);
                }

                // The new periods are pushed to a running service only while this consumer is
                // bound.
                if (beaconManager.isBound(this)) {
                    beaconManager.updateScanPeriods();
                }
            }
        }
        catch(Exception e) {
            Log.e(TAG, "Error updating scan periods: " + e.getMessage());
        }

    }


    /**
     * Copies the list, so later changes to the caller's list are not seen here. A null argument
     * throws NullPointerException.
     */
    public void updateUUIDs(ArrayList<String> newUuids)
    {
        uuids = new ArrayList<String>(newUuids);
    }

    /**
     * Stopping unbinds, and the rebind yields a fresh onBeaconServiceConnect, which installs the
     * notifier again and restarts ranging.
     */
    public void startRanging()
    {
        try {
            stopRanging();
            doBind();
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.toString());
        }

    }

    /**
     * The tracking maps are not cleared. After a restart, the first callback reports an exit for
     * any beacon last seen over 30 seconds earlier. A null beaconManager throws
     * NullPointerException here, which the generic catch logs.
     */
    public void stopRanging()
    {

        try {
                Collection<Region> regions = beaconManager.getRangedRegions();

                for (Region region : regions) {
                    beaconManager.stopRangingBeaconsInRegion(region);
                }

                undoBind();

        } catch (RemoteException e) {

            Log.e(TAG, "RemoteException: " + e.toString());
        }
        catch(Exception e) {

            Log.e(TAG, "Exception: " + e.toString());
        }
    }


    /**
     * The isBound check keeps a second call from binding the same consumer twice. A null manager
     * makes this a no-op.
     */
    public void doBind()
    {
        try {
            if (beaconManager != null) {
                if (beaconManager.isBound(this) == false) {
                    beaconManager.bind(this);
                }
            }
        }
        catch(Exception e)
        {
            Log.e(TAG, "Failed to bind: " + e.toString());
        }
    }

    public void undoBind()
    {
        try {
            if (beaconManager != null) {
                if (beaconManager.isBound(this) == true) {
                    beaconManager.unbind(this);
                }
            }
        }
        catch(Exception e)
        {
            Log.e(TAG, "Failed to unbind: " + e.toString());
        }
    }

    /**
     * setRangeNotifier replaces any earlier notifier, so repeated connects don't stack callbacks.
     */
    @Override
    public void onBeaconServiceConnect() {
        try {
            beaconManager.setRangeNotifier(new RangeNotifier() {
                @Override
                public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region)
                {
                    // for every incoming beacon

                    Long currentTimestamp = System.currentTimeMillis();

                    // The time is read once per callback, so every beacon in the batch gets the
                    // same timestamp and the exit check measures against that same instant.
                    for (Beacon beacon : beacons)
                    {
                        Long beaconLastSeenTimestamp = beaconTimestampMap.get(beacon);

                        // A missing timestamp marks the first sighting, or the first since the
                        // exit cleanup removed the entry. Only then are a fresh RSSI collector and
                        // enter handling triggered; the enter goes once the collector holds this
                        // reading, as it is reported with it.
                        if (beaconLastSeenTimestamp == null) // beacon enter
                        {
                            Log.d(TAG, "ENTERED BEACON " + uniqueIdentifierForBeacon(beacon));

                            // add beaconRSSICollector
                            beaconRssiMap.put(beacon, new BISDetectorRSSICollector());
                        }

                        // Never null here: a new entry gets its collector above, and a beacon that
                        // already has a timestamp kept its collector.
                        BISDetectorRSSICollector rssiCollector = beaconRssiMap.get(beacon);
                        rssiCollector.add(beacon.getRssi());

                        beaconRssiMap.put(beacon, rssiCollector);

                        // The enter is sent after the reading is added, so the collector already
                        // holds at least this RSSI.
                        if (beaconLastSeenTimestamp == null) {
                            handleBeaconEnter(beacon);
                        }

                        // beacon still there, update timestamp
                        beaconTimestampMap.put(beacon, currentTimestamp);

                    }

                    // cleanup disappeared beacons
                    for (Beacon beacon : beaconTimestampMap.keySet()) {
                        // A beacon refreshed in this callback has diff 0. Example: last seen at
                        // 1000, now 32000, diff 31000 > 30000, so it exits. Exits are found only
                        // when a ranging callback runs.
                        Long beaconLastSeenTimestamp = beaconTimestampMap.get(beacon);
                        Long diff = currentTimestamp - beaconLastSeenTimestamp;

                        if (diff > BEACON_EXIT_THRESHOLD)
                        {
                            Log.d(TAG, "EXITED BEACON " + uniqueIdentifierForBeacon(beacon));
                            // Removing the timestamp lets a later sighting count as a new enter.
                            handleBeaconExit(beacon);
                            beaconTimestampMap.remove(beacon);

                            // the beaconRssiMap entry is replaced on the next beacon enter
                        }


                    }

                }
            });
            // A Region with all three identifiers null matches any beacon the registered parsers
            // decode.
            beaconManager.startRangingBeaconsInRegion(new Region("ALL_BEACONS", null, null, null));

        }
        catch(RemoteException e)
        {

            Log.e(TAG, "RemoteException: " + e.toString());
        }
        catch(Exception e)
        {

            Log.e(TAG, "Exception: " + e.toString());
        }
    }

    /**
     * Returns null when there is no collector for the beacon. The null from get makes toJson
     * throw, and the catch logs it. A null beacon also fails inside ConcurrentHashMap.get and ends
     * the same way.
     */
    public static String getBeaconRssiJson(Beacon beacon)
    {
        String s = null;

        try
        {
            s = beaconRssiMap.get(beacon).toJson();
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception: " + e.toString());
        }


        return s;
    }


    /**
     * Builds a region named by the beacon's unique key that matches on id1 alone. Returns null if
     * building it throws.
     */
    private Region getBeaconRegion(Beacon beacon)
    {
        Region r = null;

        try {
            r = new Region(uniqueIdentifierForBeacon(beacon),
                           beacon.getId1(),
                           null, null);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception: " + e.toString());
        }


        return r;
    }




    /**
     * Every value is stored as a string. Identifiers come from idsForBeacon, so absent ones are
     * "". beaconName may be null. Unlike idsForBeacon, this method dereferences beacon directly,
     * so it needs a non-null beacon.
     */
    public static HashMap<String, String> collectBeaconInfo (Beacon beacon) {

        HashMap<String, String> data = new HashMap<String, String>();

        String[] ids = idsForBeacon(beacon);
        data.put("beaconId1", ids[0]);
        data.put("beaconId2", ids[1]);
        data.put("beaconId3", ids[2]);

        data.put("beaconServiceUUID", Integer.toString(beacon.getServiceUuid()));

        int TxPower = beacon.getTxPower();
        String TxPowerString = Integer.toString(TxPower);
        data.put("beaconTxPower", TxPowerString);


        // The distance is the library's estimate, derived from the measured RSSI and the
        // advertised power.
        Double distance = beacon.getDistance();
        String distanceString = Double.toString(distance);
        data.put("beaconDistance", distanceString);


        String bName = beacon.getBluetoothName();
        data.put("beaconName", bName);


        int manufacturer = beacon.getManufacturer();
        String manufacturerString = Integer.toString(manufacturer);
        data.put("beaconManufacturer", manufacturerString);


        int type = beacon.getBeaconTypeCode();
        String typeString = Integer.toString(type);
        data.put("beaconTypeCode", typeString);

        // If Eddystone URL
        if ((beacon.getServiceUuid() == 0xfeaa) && (beacon.getBeaconTypeCode() == 0x10))
        {
            // extract url
            String url = UrlBeaconUrlCompressor.uncompress(beacon.getId1().toByteArray());
            data.put("beaconURL", url);
        }

        // If Eddystone TLM (telementry)
        if ((beacon.getServiceUuid() == 0xfeaa) && (beacon.getBeaconTypeCode() == 0x0))
        {
            if (beacon.getExtraDataFields().size() > 0) {
                // Telemetry values are taken by position from the parsed extra data fields and
                // stored as decimal strings.
                long telemetryVersion = beacon.getExtraDataFields().get(0);
                long batteryMilliVolts = beacon.getExtraDataFields().get(1);
                long pduCount = beacon.getExtraDataFields().get(3);
                long uptime = beacon.getExtraDataFields().get(4);


                data.put("beaconTelemetryVersion", Long.toString(telemetryVersion));
                data.put("beaconTelemetryBattery", Long.toString(batteryMilliVolts));
                data.put("beaconTelemetryPduCount", Long.toString(pduCount));
                data.put("beaconTelemetryUptime", Long.toString(uptime));
            }
        }

        return data;
    }


    /**
     * Only a leading "0x" is stripped; other forms are returned as they are. For example, "0x00ff"
     * becomes "00ff", while "1234" stays "1234". A null identifier, a null toString, or an
     * exception gives null.
     */
    public static String beaconIdentifierToString(Identifier identifier)
    {
        String s = null;
        try {
            if (identifier == null)
            {
                return null;
            }


            // assume string is of format 0xHEXVALUE
            // For example: 0x6c8e0e1414e74274bedb5a223142c867

            // 0x is 2 characters so same are removed.

            s = identifier.toString();
            if (s == null)
            {
                return null;
            }

            if (s.length() >= 2 && s.substring(0, 2).equals("0x"))
            {
                s = s.substring(2);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            s = null;
        }

        return s;
    }

    /**
     * Runs the REST call on a new thread per enter, so the ranging callback is not blocked by
     * network I/O. The delegate is called only when the response has code 200 and a data.beaconId
     * string. The server's beaconId, not the local key, is what the delegate receives.
     */
    private void handleBeaconEnter(Beacon b)
    {
        // Copied into a final local so the anonymous Thread can capture it.
        final Beacon beacon = b;

        Thread thread = new Thread()
        {
            @Override
            public void run()
            {

                String jsonDataString = BISDetectorREST.notifyAboutBeaconEnter(beacon);

                String beaconId = null;

                if (jsonDataString != null)
                {
                    try
                    {
                        JSONObject jsonDataObject = null;
                        jsonDataObject = new JSONObject(jsonDataString);

                        int code = jsonDataObject.getInt("code");

                        // A non-200 code ends the thread without calling the delegate. A JSON
                        // parse error falls through with beaconId still null, which has the same
                        // result.
                        if (code != 200) {
                            Log.e(TAG, "Unsuccessful API Response occurred" + jsonDataString);
                            Log.e(TAG, beacon.toString());
                            return;
                        }

                        JSONObject gatewayData = jsonDataObject.getJSONObject("data");
                        beaconId = gatewayData.getString("beaconId");


                    }
                    catch (JSONException e)
                    {
                        Log.e(TAG, "Failed to parse JSON" + e.getMessage());
                    }
                }


                // Pass Detected Beacon to Application Layer
                try {
                    if ((delegate != null) && (beaconId != null)) {



                        // The location is tied to the local unique key before the app hears of the
                        // enter.
                        BISLocationListener.assignLocationToBeaconId(uniqueIdentifierForBeacon(beacon));
                        delegate.onBeaconEnter(beaconId);
                    }
                }
                catch(Exception e)
                {
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            }
        };

        thread.start();
    }

    /**
     * Mirrors handleBeaconEnter, with the same response checks, but has no location step and calls
     * onBeaconExit.
     */
    private void handleBeaconExit(Beacon b)
    {
        final Beacon beacon = b;

        Thread thread = new Thread()
        {
            @Override
            public void run()
            {

                String jsonDataString = BISDetectorREST.notifyAboutBeaconExit(beacon);

                String beaconId = null;

                if (jsonDataString != null)
                {
                    try
                    {
                        JSONObject jsonDataObject = null;
                        jsonDataObject = new JSONObject(jsonDataString);

                        int code = jsonDataObject.getInt("code");

                        if (code != 200) {
                            Log.e(TAG, "Unsuccessful API Response occurred" + jsonDataString);
                            Log.e(TAG, beacon.toString());
                            return;
                        }

                        JSONObject gatewayData = jsonDataObject.getJSONObject("data");
                        beaconId = gatewayData.getString("beaconId");


                    }
                    catch (JSONException e)
                    {
                        Log.e(TAG, "Failed to parse JSON" + e.getMessage());
                    }
                }


                // Pass Detected Beacon to Application Layer
                try {
                    if ((delegate != null) && (beaconId != null)) {



                        delegate.onBeaconExit(beaconId);
                    }
                }
                catch(Exception e)
                {
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            }
        };

        thread.start();
    }


    /**
     * Always returns three strings, in id1, id2, id3 order. A missing identifier or a null beacon
     * gives "". For example, a UID beacon has two identifiers and yields [namespace, instance,
     * ""]. A URL beacon yields [url bytes, "", ""]. An element is null only if
     * beaconIdentifierToString fails.
     */
    public static String[] idsForBeacon(Beacon beacon)
    {
        String[] ss;

        if (beacon == null)
        {
            ss = new String[]{"", "", ""};
        }
        else
        {
            // A beacon is identified by the combination of
            // three identifiers: Id1, Id2, and Id3.

            // 1.) Set ID1 Based on Available Data
            Identifier id1 = null;
            try {
                // Each getter is guarded by a size check and its own catch, so a failure on one
                // identifier leaves the others intact.
                if (beacon.getIdentifiers().size() > 0)
                {
                    id1 = beacon.getId1();
                }
            } catch (Exception e) {}

            // 2.) Set ID2 Based on Available Data
            Identifier id2 = null;
            try {
                if (beacon.getIdentifiers().size() > 1)
                {
                    id2 = beacon.getId2();
                }
            } catch (Exception e) {}

            // 3.) Set ID3 Based on Available Data
            Identifier id3 = null;
            try {
                if (beacon.getIdentifiers().size() > 2)
                {
                    id3 = beacon.getId3();
                }
            } catch (Exception e) {}

            String ID1;
            if (id1 != null) {
                ID1 = beaconIdentifierToString(id1);
            }
            else
            {
                ID1 = "";
            }

            String ID2;
            if (id2 != null) {
                ID2 = beaconIdentifierToString(id2);
            }
            else
            {
                ID2 = "";
            }

            ss = new String[]{ID1, ID2, (id3 != null) ? beaconIdentifierToString(id3) : ""};
        }
        return ss;
    }

    /**
     * The key is id1 followed by ":" and the String hashCode of "id1_id2_id3". For example, ids
     * "abc", "1", "2" give "abc:" plus "abc_1_2".hashCode(), which may be negative. A null beacon
     * gives "", and an exception gives null.
     */
    public static String uniqueIdentifierForBeacon(Beacon beacon)
    {
        String s = null;

        if (beacon == null) {
          s = "";
        }
        else
        {
            try {


                String[] strings = idsForBeacon(beacon);
                String id1 = strings[0];
                String id2 = strings[1];
                String id3 = strings[2];

                String uniqueId = id1 + "_" + id2 + "_" + id3;


                // Beacons that share id1 are told apart only by this 32-bit hash of all three ids.
                s = id1 + ":" + uniqueId.hashCode();

            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }

        return s;
    }



    // Android Beacon Library BeaconConsumer Implementation

    @Override
    public Context getApplicationContext() {
        // Null until setContextAndInit stores a context. The library binds and unbinds its service
        // through it.
        return context;
    }

    /**
     * Failures from the context, such as unbinding a connection that isn't bound, are logged and
     * not rethrown.
     */
    @Override
    public void unbindService(ServiceConnection serviceConnection) {

        try {
            context.unbindService(serviceConnection);
        }
        catch(Exception e)
        {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Returns false when binding throws, as well as when the context reports failure.
     */
    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int flags) {
        boolean bound = false;
        try {
            bound = context.bindService(intent, serviceConnection, flags);
        }
        catch(Exception e) {
            Log.e(TAG, e.toString());
        }

        return bound;
    }

}
