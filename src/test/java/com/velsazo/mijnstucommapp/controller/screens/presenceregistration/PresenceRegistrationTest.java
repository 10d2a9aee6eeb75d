/*
 * Robolectric tests of the presence-registration screen, driven through
 * PresenceRegistrationStateManager. setUp fixes the time zone and the clocks at 17:00 and turns on
 * Bluetooth, GPS and coarse location; tearDown restores the zone and clocks. open signs in,
 * replaces the manager singleton and opens the screen from the drawer. Tests then feed region
 * callbacks, lesson lists or broadcasts to the manager and poll with waitForScreen until the
 * expected child fragment shows. register walks from the wrong-room screen to in-class, and
 * presence reads the server data to check that registrations are sent and later removed.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.velsazo.framework.timetable.SCFEvent;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.bluetooth.PresenceRegistrationBluetoothFragment;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.cant_register.PresenceRegistrationCantRegisterFragment;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.in_class.PresenceRegistrationInClassFragment;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.left_early.PresenceRegistrationLeftEarlyFragment;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.location.PresenceRegistrationLocationFragment;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.no_active_lecture.PresenceRegistrationNoLectureFragment;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.register.PresenceRegistrationRegisterFragment;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.wrong_room.PresenceRegistrationWrongRoomFragment;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part here: Robolectric's Bluetooth, location, permission and alarm shadows, and the region callbacks
 * that AltBeacon would deliver for the stand-in's beacon of room A1.01, where lesson 900 (started ten minutes ago)
 * takes place, or of room A1.02, where lesson 901 starts in 90 minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenceRegistrationTest {

    /**
     * Both regions share the UUID and major 1 and differ only in the minor, 101 and 102; monitored
     * matches by these identifiers, not by name.
     */
    private static final Region ROOM_A101 = new Region("A1.01",
            Identifier.fromUuid(UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e")), Identifier.fromInt(1), Identifier.fromInt(101));
    private static final Region ROOM_A102 = new Region("A1.02",
            Identifier.fromUuid(UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e")), Identifier.fromInt(1), Identifier.fromInt(102));

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the instance is created, before setUp changes the default zone, so tearDown can
     * put it back.
     */
    private final TimeZone hostZone = TimeZone.getDefault();
    /**
     * Set by open, which each test calls before using it.
     */
    private MainActivity main;

    /**
     * The device is in the app's configured time zone, as the app expects (see MainActivity's time zone dialog).
     * The app and the stand-in see 17:00 of today there: the app takes a lesson to lie within one day, so a
     * lesson from now must not run past midnight, and the student's other lessons are over by then.
     */
    @Before
    public void setUp() {
        // Both the JDK and the Joda defaults are set, since Joda keeps its own default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Amsterdam"));
        TestSupport.setClocks(new DateTime().withTime(17, 0, 0, 0));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With Bluetooth and GPS on, the screen starts past the Bluetooth and location screens;
        // the Bluetooth, location and permission test turns each off in turn.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        TestSupport.realClocks();
        TimeZone.setDefault(hostZone);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(hostZone));
    }

    private ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private void open() {
        // Signs in first; the new state manager must be in place before the drawer action below
        // opens the screen that uses it.
        main = TestSupport.startSignedIn();
        // The state manager is a singleton that outlives a test's application: each test gets its own
        // (see robolectric.properties).
        ReflectionHelpers.setStaticField(PresenceRegistrationStateManager.class, "instance",
                ReflectionHelpers.callConstructor(PresenceRegistrationStateManager.class));
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.string.menu_presence_registration, 0);
    }

    /** A pull to refresh of the screen. */
    private void pull() {
        // The listener is read from the SwipeRefreshLayout's private field and called directly, as
        // a finished pull gesture would call it.
        SwipeRefreshLayout swipe = main.findViewById(R.id.swp_presence_registration);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    private static PresenceRegistrationStateManager stateManager() {
        return PresenceRegistrationStateManager.getInstance();
    }

    private Fragment screen() {
        // The child screen lives in the presence fragment's own child fragment manager; null while
        // either is missing, so polling can start early.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("PresenceRegistration");
        return fragment == null ? null : fragment.getChildFragmentManager().findFragmentById(R.id.presence_registration_container);
    }

    /** Waits until that child screen shows, and returns its title. */
    private String waitForScreen(Class<?> type) {
        // Waits for both the type and a created view, because the title is read from that view.
        TestSupport.waitFor(() -> type.isInstance(screen()) && screen().getView() != null);
        TextView title = screen().getView().findViewById(R.id.tv_presence_action_title);
        // Screens without a title view give an empty string.
        return title == null ? "" : title.getText().toString();
    }

    /** The region that the app's RegionBootstrap monitors for this room's beacon, or null. */
    private static Region monitored(Region room) {
        // Reaches by reflection through the manager's beaconHelper to the RegionBootstrap's list
        // of regions.
        Object bootstrap = ReflectionHelpers.getField(ReflectionHelpers.getField(stateManager(), "beaconHelper"), "regionBootstrap");
        for (Region region : ReflectionHelpers.<List<Region>>getField(bootstrap, "regions")) {
            // hasSameIdentifiers compares UUID, major and minor, so the region instance the app
            // created is returned rather than the constant.
            if (region.hasSameIdentifiers(room)) {
                return region;
            }
        }
        return null;
    }

    /** What AltBeacon reports, with the region it monitors, when the phone comes into or goes out of range of A1.01's beacon. */
    private static void beaconInRange(boolean inside) {
        // The callbacks pass the app's own monitored instance, as AltBeacon would.
        Region region = monitored(ROOM_A101);
        if (inside) {
            stateManager().didEnterRegion(region);
        } else {
            stateManager().didExitRegion(region);
        }
        // State 1 means inside and 0 outside, matching the enter or exit call above.
        stateManager().didDetermineStateForRegion(inside ? 1 : 0, region);
    }

    private void register() {
        // The wrong-room screen shows first, while lesson 900 is active and no beacon is in range.
        waitForScreen(PresenceRegistrationWrongRoomFragment.class);
        beaconInRange(true);
        waitForScreen(PresenceRegistrationRegisterFragment.class);
        screen().getView().findViewById(R.id.btn_register_presence).performClick();
        waitForScreen(PresenceRegistrationInClassFragment.class);
    }

    private static JsonArray presence() {
        // The first person's presence array in the server data; the assertions read lesson ids
        // from it, such as [900].
        return TestSupport.server().getData().getAsJsonArray("people").get(0).getAsJsonObject().getAsJsonArray("presence");
    }

    private static SCFEvent lesson(int startsInMinutes) {
        // Id 1, starting the given minutes from now and lasting 90 minutes.
        SCFEvent lesson = new SCFEvent();
        lesson.setId(1);
        lesson.setStartDate(new DateTime().plusMinutes(startsInMinutes));
        lesson.setEndDate(new DateTime().plusMinutes(startsInMinutes + 90));
        return lesson;
    }

    @Test
    public void lessonWindowsDecideTheScreen() {
        open();
        waitForScreen(PresenceRegistrationWrongRoomFragment.class);
        List<SCFEvent> lessons = new ArrayList<>();
        // The same list object is changed and passed again each time; the screen follows each
        // setEvents call.
        stateManager().setEvents(lessons);
        waitForScreen(PresenceRegistrationNoLectureFragment.class);
        // Started 20 minutes ago shows can't-register and starting in 20 minutes shows no lecture,
        // while 10 minutes ahead, like lesson 900 begun 10 minutes ago, shows wrong room; so the
        // window opens between 10 and 20 minutes before the start and closes between 10 and 20
        // minutes after it.
        lessons.add(lesson(-20));
        stateManager().setEvents(lessons);
        waitForScreen(PresenceRegistrationCantRegisterFragment.class);
        lessons.set(0, lesson(20));
        stateManager().setEvents(lessons);
        waitForScreen(PresenceRegistrationNoLectureFragment.class);
        lessons.set(0, lesson(10));
        stateManager().setEvents(lessons);
        waitForScreen(PresenceRegistrationWrongRoomFragment.class);
    }

    @Test
    public void registerInTheLessonsRoom() {
        open();
        register();
        // The registration is kept both in the manager's registered events and at the server.
        assertTrue(stateManager().getRegisteredEvents().contains(900));
        assertTrue(presence().toString(), presence().toString().contains("900"));
        // Undone as leaving early does, so that the stand-in holds no registration.
        beaconInRange(false);
        waitForScreen(PresenceRegistrationLeftEarlyFragment.class);
        // Idling the main looper 11 minutes passes the 10-minute away time, after which the
        // registration is removed at the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        TestSupport.waitFor(() -> presence().size() == 0);
    }

    @Test
    public void eachLessonsRoomIsMonitoredAndItsBeaconLeadsToItsLesson() {
        open();
        waitForScreen(PresenceRegistrationWrongRoomFragment.class);
        assertNotNull(monitored(ROOM_A101));
        Region roomA102 = monitored(ROOM_A102);
        assertNotNull(roomA102);
        // At 18:25 lesson 900 is over and lesson 901 (18:30) can be registered for.
        DateTimeUtils.setCurrentMillisOffset(new DateTime().withTime(18, 25, 0, 0).getMillis() - System.currentTimeMillis());
        // Enter and state callbacks for A1.02, with the region instance the app monitors.
        stateManager().didEnterRegion(roomA102);
        stateManager().didDetermineStateForRegion(1, roomA102);
        waitForScreen(PresenceRegistrationRegisterFragment.class);
        assertEquals("A1.02", ((TextView) screen().getView().findViewById(R.id.tv_room)).getText().toString());
    }

    @Test
    public void leavingEarlyCountsDownUnlessComingBack() {
        // A registration of an earlier lesson is still stored.
        app.getSharedPreferences("com.velsazo.presence_registration", Context.MODE_PRIVATE).edit().putString("registered_events", ",1151").commit();
        open();
        register();
        beaconInRange(false);
        // The left-early title names the 10-minute allowed away time.
        assertTrue(waitForScreen(PresenceRegistrationLeftEarlyFragment.class).contains("10 minutes"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        beaconInRange(true);
        waitForScreen(PresenceRegistrationInClassFragment.class);
        // After coming back within 5 of the 10 minutes, 11 more minutes pass and the registration
        // must still be there, so the countdown was stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertEquals("[900]", presence().toString());
        beaconInRange(false);
        waitForScreen(PresenceRegistrationLeftEarlyFragment.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        TestSupport.waitFor(() -> presence().size() == 0);
        TestSupport.waitFor(() -> !stateManager().getRegisteredEvents().contains(900));
        // The preference holds ids after commas, so ",1151" stores one id; removing 900 must leave
        // it.
        assertTrue(stateManager().getRegisteredEvents().contains(1151));
    }

    @Test
    public void awayTimeAlarmDeregistersWithoutTheScreen() {
        open();
        register();
        beaconInRange(false);
        waitForScreen(PresenceRegistrationLeftEarlyFragment.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires the next scheduled alarm at once, so the deregistration runs without the screen's
        // countdown on the looper.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        TestSupport.waitFor(() -> presence().size() == 0);
    }

    @Test
    public void withoutAnAllowedAwayTimeLeavingDeregistersAtOnce() {
        open();
        register();
        // With maximum_allowed_away_time removed from the module's attributes, leaving has no
        // grace period.
        SCFConfigHandler.getInstance().getModule("module_presence_registration").getAttributes().remove("maximum_allowed_away_time");
        beaconInRange(false);
        TestSupport.waitFor(() -> presence().size() == 0);
    }

    @Test
    public void inClassShowsWhenTheLessonEnds() {
        // Registered for lesson 900 earlier.
        app.getSharedPreferences("com.velsazo.presence_registration", Context.MODE_PRIVATE).edit().putString("registered_events", ",900").commit();
        open();
        // The stored ",900" makes the manager treat lesson 900 as already registered, so the
        // beacon leads straight to in-class.
        TestSupport.waitFor(() -> !stateManager().getActiveEvents().isEmpty());
        beaconInRange(true);
        // The end time comes from the manager, so the expected title uses its own format.
        String end = stateManager().getActiveEvents().get(0).getEndTime();
        assertEquals(main.getString(R.string.presence_registration_in_class) + "\n" + main.getString(R.string.presence_registration_class_end, end),
                waitForScreen(PresenceRegistrationInClassFragment.class));
    }

    @Test
    public void turnOnBluetoothLocationAndPermission() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        open();
        waitForScreen(PresenceRegistrationBluetoothFragment.class);
        // In this shadow the settings button turns Bluetooth on directly; the state-changed
        // broadcast makes the screen check again.
        screen().getView().findViewById(R.id.btn_settings).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        waitForScreen(PresenceRegistrationWrongRoomFragment.class);

        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The providers-changed broadcast makes the screen check location again.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        waitForScreen(PresenceRegistrationLocationFragment.class);
        screen().getView().findViewById(R.id.btn_settings).performClick();
        // For location the button opens the system location settings instead.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        waitForScreen(PresenceRegistrationWrongRoomFragment.class);

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // A permission change sends no broadcast, so a pull to refresh makes the screen check
        // again.
        pull();
        waitForScreen(PresenceRegistrationLocationFragment.class);
        screen().getView().findViewById(R.id.btn_settings).performClick();
        // With the permission missing, the same button asks for coarse location.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        pull();
        waitForScreen(PresenceRegistrationWrongRoomFragment.class);
    }

    @Test
    public void debugSpinnerSetsTheBeaconState() {
        open();
        waitForScreen(PresenceRegistrationWrongRoomFragment.class);
        Spinner spinner = main.findViewById(R.id.spinner_debug);
        assertEquals(View.VISIBLE, main.findViewById(R.id.spinner_debug_container).getVisibility());
        // Selection 1 leads to the register screen as if in range of the beacon, and selection 2
        // back to wrong room.
        spinner.setSelection(1);
        waitForScreen(PresenceRegistrationRegisterFragment.class);
        spinner.setSelection(2);
        waitForScreen(PresenceRegistrationWrongRoomFragment.class);
    }
}
