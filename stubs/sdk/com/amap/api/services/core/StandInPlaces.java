// Stand-in for AMap's place data behind its search, geocoding and location servers (which cannot be
// reached from here): the places of a small data file, pois.tsv beside this file (a handful of
// places in Shenzhen; another file with -Dstandin.pois=PATH). Keyword search in a city, optionally
// within a radius of a point, and the area and nearest place of a coordinate (reverse geocoding).
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class StandInPlaces {

    /** One place of the file. */
    public static final class Place {
        public final String id;
        public final String name;
        public final String type;
        public final double lat;
        public final double lng;
        public final String province;
        public final String city;
        public final String district;
        public final String township;
        public final String address;

        Place(String[] f) {
            id = f[0];
            name = f[1];
            type = f[2];
            lat = Double.parseDouble(f[3]);
            lng = Double.parseDouble(f[4]);
            province = f[5];
            city = f[6];
            district = f[7];
            township = f[8];
            address = f[9];
        }

        public PoiItem toPoiItem() {
            PoiItem item = new PoiItem(id, new LatLonPoint(lat, lng), name, address);
            item.setProvinceName(province);
            item.setCityName(city);
            item.setAdName(district);
            item.setTypeDes(type);
            return item;
        }

        /** Matches the keyword by name or by type (e.g. "加油站"). */
        boolean matches(String keyword) {
            if (keyword == null || keyword.trim().isEmpty()) {
                return true;
            }
            String k = keyword.trim();
            if (name.contains(k)) {
                return true;
            }
            for (String t : type.split(";")) {
                if (t.equals(k) || k.contains(t)) {
                    return true;
                }
            }
            return false;
        }

        /** Same city, by name with or without the 市 suffix; an empty city is the whole country. */
        boolean inCity(String c) {
            if (c == null || c.trim().isEmpty() || c.equals("全国")) {
                return true;
            }
            String a = city.replace("市", "");
            String b = c.trim().replace("市", "");
            return a.equals(b);
        }
    }

    private static List<Place> places;

    private StandInPlaces() {
    }

    static File dataFile() {
        String path = System.getProperty("standin.pois");
        if (path != null) {
            return new File(path);
        }
        String base = System.getProperty("basedir", System.getProperty("user.dir"));
        return new File(base, "stubs/sdk/com/amap/api/services/core/pois.tsv");
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            List<Place> list = new ArrayList<Place>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile()), "UTF-8"))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\t");
                    if (f.length >= 10) {
                        list.add(new Place(f));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("POI data " + dataFile() + ": " + e, e);
            }
            places = list;
        }
        return places;
    }

    /** Straight-line distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double a1 = Math.toRadians(lat1);
        double a2 = Math.toRadians(lat2);
        double dLat = a2 - a1;
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(a1) * Math.cos(a2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /**
     * Places matching the keyword (or the category) in the city; with a centre, only those within
     * radius metres, nearest first (else in file order).
     */
    public static List<Place> search(String keyword, String category, String city,
                                     final LatLonPoint center, int radius) {
        List<Place> found = new ArrayList<Place>();
        for (Place p : all()) {
            if (!p.inCity(city) || !p.matches(keyword) || !p.matches(category)) {
                continue;
            }
            if (center != null && distance(center.getLatitude(), center.getLongitude(), p.lat, p.lng) > radius) {
                continue;
            }
            found.add(p);
        }
        if (center != null) {
            Collections.sort(found, new Comparator<Place>() {
                @Override
                public int compare(Place a, Place b) {
                    return Double.compare(distance(center.getLatitude(), center.getLongitude(), a.lat, a.lng),
                            distance(center.getLatitude(), center.getLongitude(), b.lat, b.lng));
                }
            });
        }
        return found;
    }

    /** The place nearest the point (its area is taken as the point's area), or null with no data. */
    public static Place nearest(double lat, double lng) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place p : all()) {
            double d = distance(lat, lng, p.lat, p.lng);
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        return best;
    }
}
