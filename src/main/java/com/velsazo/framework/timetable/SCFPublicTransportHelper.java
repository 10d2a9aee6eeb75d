package com.velsazo.framework.timetable;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.widget.Toast;

import com.velsazo.framework.R;
import com.velsazo.framework.constants.general.SCFConstants;
import com.velsazo.framework.utils.SCFDateTimePrinter;
import com.velsazo.framework.utils.SCFDialogs;
import com.velsazo.framework.utils.SCFUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Opens an external transit app with a route from the user's current position to the first
 * location of an event.
 */
public class SCFPublicTransportHelper {

    /**
     * function: initDirections
     * <p/>
     * Opens the NS app with a route from the user's current location to the location of the event.
     *
     * @param event:    The data belonging to the time table item the user clicked.
     * @param location: The current GPS location of the user.
     **/
    public static void initDirections(Context context, SCFEvent event, Location location) throws IOException {

        // The route is only built when the app with this package name is installed. Otherwise a
        // dialog names the missing package.
        if (SCFUtils.isAppInstalled(context.getPackageManager(), SCFConstants.NS_PACKAGE_NAME)) {

            // A null or empty array is handled here. The route always uses the first entry of the
            // array.
            if (event.getLocationArray() == null || event.getLocationArray().length == 0) {

                Toast.makeText(context, context.getString(R.string.timetable_navigation_not_possibble), Toast.LENGTH_LONG).show();

            } else {

                // Both geocoder lookups run on the calling thread. An IllegalArgumentException for
                // an unresolved address reaches the caller.
                Intent intent = new Intent(Intent.ACTION_VIEW, generateApiLatLngUri(context, location, event));

                // CLEAR_TASK only takes effect together with NEW_TASK. NEW_TASK is needed when the
                // context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);

            }

        } else {
            SCFDialogs.getInstance().showAppNotFoundDialog(context, SCFConstants.NS_PACKAGE_NAME);
        }

    }

    /**
     * function: getAdressInfo
     * <p/>
     * Returns the geocoded address of the given location.
     *
     * @param context: The context of the call.
     * @param address: The address to be used.
     **/
    private static Address getAdressInfo(Context context, SCFLocation address) throws IOException {

        try {
            Geocoder geocoder = new Geocoder(context);
            // Asks for at most one match for "address, city". An empty result makes get(0) throw,
            // and that is turned into IllegalArgumentException, so callers handle one exception
            // type for "not found".
            List<Address> location = geocoder.getFromLocationName(address.getAddress() + ", " + address.getCity(), 1);

            if (location.get(0) == null) {
                throw new IllegalArgumentException("address not found!");
            }

            return location.get(0);
        } catch (IndexOutOfBoundsException iobe) {
            throw new IllegalArgumentException("address not found!");
        }
    }

    /**
     * function: getAdressInfo
     * <p/>
     * Returns the geocoded address of the given coordinates.
     *
     * @param context: The context of the call.
     * @param address: The address to be used.
     **/
    private static Address getAdressInfo(Context context, Location address) throws IOException {
        try {
            Geocoder geocoder = new Geocoder(context);
            // Reverse lookup of at most one address for the coordinates. An empty result is
            // reported as IllegalArgumentException, as in the overload above.
            List<Address> location = geocoder.getFromLocation(address.getLatitude(), address.getLongitude(), 1);

            if (location.get(0) == null) {
                throw new IllegalArgumentException("address not found!");
            }

            return location.get(0);
        } catch (IndexOutOfBoundsException iobe) {
            throw new IllegalArgumentException("address not found!");
        }
    }

    /**
     * function: generateApiLatLngUri
     * <p/>
     * Builds the NS uri for a trip from the user's location to the event, arriving 15 minutes before it starts.
     *
     * @param context:  The context of the call.
     * @param event:    The data belonging to the time table item the user clicked.
     * @param location: The current GPS location of the user.
     * @return uri to be used as data
     **/
    private static Uri generateApiLatLngUri(Context context, Location location, SCFEvent event) throws IOException {

        Address eventLocation = getAdressInfo(context, event.getLocationArray()[0]);
        Address userLocation = getAdressInfo(context, location);

        // Both addresses get the same check, so the argument order does not affect the result.
        if (isPostAddressValidationPassed(eventLocation, userLocation)) {

            // The requested arrival is 15 minutes before the start; for example, a 09:00 start
            // asks to arrive by 08:45.
            String arrivalTime = SCFDateTimePrinter.dateToNSApiString(event.getStartDate().minusMinutes(SCFConstants.PUBLIC_TRANSPORT_SUBSTRACT_MINUTES));

            // Locality, postal code and house number are joined without separators, then all
            // spaces are removed. For example, "New Town", "1234 AB" and "7" become
            // "NewTown1234AB7".
            String homeLocationComposition = String.format("%s%s%s", userLocation.getLocality(), userLocation.getPostalCode(), userLocation.getSubThoroughfare()).trim();
            String destionationComposition = String.format("%s%s%s", eventLocation.getLocality(), eventLocation.getPostalCode(), eventLocation.getSubThoroughfare()).trim();

            String homeString = homeLocationComposition.replace(" ", "");
            String destinationString = destionationComposition.replace(" ", "");

            // The resource format takes origin, destination and arrival time in that order. Only
            // the two place strings are URL-encoded.
            return Uri.parse(String.format(context.getString(R.string.ns_api_url), urlEncode(homeString), urlEncode(destinationString), arrivalTime));

        } else {
            throw new IllegalArgumentException("address not found!");
        }
    }

    /**
     * function: isPostAddressValidationPassed
     * <p/>
     * Checks that both addresses have a locality, postal code and house number.
     *
     * @param userLocation:  The address location of the user or event.
     * @param eventLocation: The address location of the user or event.
     * @return Returns true when both addresses are complete.
     **/
    private static boolean isPostAddressValidationPassed(Address userLocation, Address eventLocation) {

        return isAddressNullCheckPassed(userLocation) && isAddressNullCheckPassed(eventLocation);

    }

    /**
     * function: isAddressNullCheckPassed
     * <p/>
     * Checks that the address has a locality, postal code and house number.
     *
     * @param address: The address to be validated.
     * @return Returns true when the address is complete.
     */
    private static boolean isAddressNullCheckPassed(Address address) {

        // The sub-thoroughfare is the house number part of the address. All three parts must be
        // present for a route.
        return address.getLocality() != null && address.getPostalCode() != null && address.getSubThoroughfare() != null;

    }

    /**
     * function: urlEncode
     * <p/>
     * URL encodes the string as UTF-8; returns an empty string for null.
     *
     * @param string: The string to be URL encoded.
     * @return Returns the URL encoded string used for the Uri to be build.
     */
    private static String urlEncode(String string) {

        // A null input gives an empty string. UTF-8 is a charset every Java platform must support,
        // so the catch branch is not expected to run.
        if (string != null) {
            try {
                return URLEncoder.encode(string, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }

    }

}
