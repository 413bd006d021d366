/*
 * Holds a weather reply: the city name and a forecast list, in which each day has a weather type
 * and high and low temperatures as text.
 */
package com.melnetia.smallDvr.bean;

import java.util.List;

/**
 * 天气返回（Gson）：data{city, forecast[{type, high, low}]}
 */
public class WeatherInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String city;
        /**
         * Null when the reply has no forecast array; the entries keep the reply's order.
         */
        private List<ForecastBean> forecast;

        public String getCity() {
            return city;
        }

        public List<ForecastBean> getForecast() {
            return forecast;
        }

        public static class ForecastBean {
            private String type;
            /**
             * Kept exactly as the server sends it; no conversion to a number happens here.
             */
            private String high;
            private String low;

            public String getType() {
                return type;
            }

            public String getHigh() {
                return high;
            }

            public String getLow() {
                return low;
            }
        }
    }
}
