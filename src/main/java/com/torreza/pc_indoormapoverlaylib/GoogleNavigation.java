/*
 * Fetches a driving route between two locations from the Directions web service. It turns the
 * route into map points and step instructions, and sums the total duration and distance.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.google.android.gms.maps.model.LatLng;
import com.torreza.pc_indoormapoverlaylib.model.Direction;
import com.torreza.pc_indoormapoverlaylib.model.Leg;
import com.torreza.pc_indoormapoverlaylib.model.Route;
import com.torreza.pc_indoormapoverlaylib.model.RoutePolyline;
import com.torreza.pc_indoormapoverlaylib.model.Step;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class GoogleNavigation {

    GoogleNavigation(String apiKey) {
        m_apiKey = apiKey;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://maps.googleapis.com/maps/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        m_service = retrofit.create(DirectionService.class);
    }

    /**
     * Uses the mode flag on API level N and above, and the one-argument form below that.
     */
    public static Spanned FromHtml_(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * A location with a place id is sent as place_id:<id>. Any other location is sent as "lat,lng"
     * taken from its map coordinate.
     */
    private static String GetStr_(Manager.Location loc) {
        String fromId = loc.m_placeId;
        String s;
        if (fromId == null) {
            Mathe.IndoorLatLng latLng = Mathe.LatLngFromMapPoint(loc.m_coord3D.m_coordinate);
            s = latLng.latitude+","+latLng.longitude;
        }
        else {
            s = "place_id:" + fromId;
        }
        return s;
    }

    public List<Coordinate3D> getPath(Manager.Location from, Manager.Location to,
                                      int[] retDurationLength, List<Manager.IndoorMapStep> outSteps) {
        String fromId = GetStr_(from);
        String toId = GetStr_(to);
        List<Coordinate3D> coordList = null;
        Response<Direction> response;
        try {
            // execute runs the request synchronously, so getPath blocks the calling thread. A
            // network failure returns null.
            response = m_service.getDirection(fromId, toId, "driving", "en", m_apiKey).execute();
        }
        catch (IOException e) {
            return coordList;
        }
        Direction direction = response.body();
        // Only the first route is used. A non-OK status or an empty route list returns null and
        // leaves the outputs untouched.
        if (direction.isOK()) {
            List<Route> routeList = direction.getRouteList();
            if (!routeList.isEmpty()) {
                coordList = new ArrayList<>();
                Route route = routeList.get(0);
                List<Leg> legs = route.getLegList();
                int totalDuration = 0, totalDistance = 0;
                // Leg duration and distance values are parsed as integers and summed. Legs of
                // 120/800 and 60/300 give [180, 1100] in retDurationLength, which needs at least
                // two slots.
                for (Leg leg : legs) {
                    String duration = leg.getDuration().getValue();
                    int legDuration = Integer.parseInt(duration);
                    totalDuration += legDuration;
                    String dist = leg.getDistance().getValue();
                    int legDistance = Integer.parseInt(dist);
                    totalDistance += legDistance;
                    List<Step> steps = leg.getStepList();
                    for (Step step : steps) {
                        String rawInstr = step.getHtmlInstruction();
                        String instr = FromHtml_(rawInstr).toString();
                        RoutePolyline p = step.getPolyline();
                        List<LatLng> list = p.getPointList();
                        List<Mathe.MapPoint> polyline = new ArrayList<>(list.size());
                        // Each point goes into the step's own polyline and also into the flat
                        // coordList, always with ordinal 0.
                        for (LatLng latLng : list) {
                            Mathe.MapPoint mapPoint = new Mathe.MapPoint(0);
                            Mathe.MapPointFromLatLng(latLng.latitude, latLng.longitude, mapPoint);
                            polyline.add(mapPoint);
                            coordList.add(new Coordinate3D(mapPoint, 0));
                        }
                        // Every route step adds one IndoorMapStep with plain-text instructions to
                        // outSteps, in route order.
                        Manager.IndoorMapStep indStp = new Manager.IndoorMapStep(instr, polyline, 0);
                        outSteps.add(indStp);
                    }
                }
                retDurationLength[0] = totalDuration;
                retDurationLength[1] = totalDistance;
            }
        }
        return coordList;
    }

    final String m_apiKey;
    DirectionService m_service;
};
