// Stand-in for the Baidu suggestion search's SuggestionResult: the list of suggested places (name, city, BD-09 point).
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SuggestionResult {

    private final List<SuggestionInfo> allSuggestions;

    SuggestionResult(List<SuggestionInfo> allSuggestions) {
        this.allSuggestions = allSuggestions;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return allSuggestions;
    }

    public static class SuggestionInfo {

        private final String key;
        private final String city;
        private final String address;
        private final LatLng pt;

        SuggestionInfo(String key, String city, String address, LatLng pt) {
            this.key = key;
            this.city = city;
            this.address = address;
            this.pt = pt;
        }

        public String getKey() {
            return key;
        }

        public String getCity() {
            return city;
        }

        public String getAddress() {
            return address;
        }

        public LatLng getPt() {
            return pt;
        }
    }
}
