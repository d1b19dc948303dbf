/*
 * Groups a date string with a list of TimesEntity entries, each pairing an int configId with a
 * time string. All access goes through plain setters and getters.
 */
package com.quadevio.aijiaxiaomei.data.entitys.bag;

import java.util.List;

public class BagTimeEntity {

    private String date;
    private List<TimesEntity> times;


    public void setDate(String date) {
        this.date = date;
    }

    public void setTimes(List<TimesEntity> times) {
        this.times = times;
    }

    public String getDate() {
        return date;
    }

    /**
     * Returns the stored list directly, and null if setTimes was never called.
     */
    public List<TimesEntity> getTimes() {
        return times;
    }


    public class TimesEntity {

        private int configId;
        private String time;


        public void setConfigId(int configId) {
            this.configId = configId;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getConfigId() {
            return configId;
        }

        public String getTime() {
            return time;
        }
    }

}
