/*
 * Holds the parsed daily calorie records, and each record can also travel in a Parcel, because its
 * Parcel constructor and writeToParcel handle the same three fields.
 */
package com.quarino.javabean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * GET /user/calorie: one record per day played, oldest first.
 */
public class CalorieListBean {

    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    /**
     * Parcelable so records can be put into Intents or Bundles; the no-argument constructor leaves
     * value 0 and both strings null.
     */
    public static class BodyBean implements Parcelable {
        /** Calories of the day. */
        private float value;
        /** The day, as "M.d". */
        private String createTime;
        /** "A" to "D". */
        private String rank;

        public BodyBean() {
        }

        /**
         * Reads in the order writeToParcel writes: value, createTime, rank. Changing one order
         * without the other shifts every field.
         */
        public BodyBean(Parcel in) {
            value = in.readFloat();
            createTime = in.readString();
            rank = in.readString();
        }

        public float getValue() {
            return value;
        }

        public void setValue(float value) {
            this.value = value;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getRank() {
            return rank;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(value);
            dest.writeString(createTime);
            dest.writeString(rank);
        }

        @Override
        public int describeContents() {
            // No field is a file descriptor, so no special contents flags are reported.
            return 0;
        }

        /**
         * Lets Android rebuild records, singly or as arrays, from a Parcel; it must be a public
         * static field named CREATOR.
         */
        public static final Creator<BodyBean> CREATOR = new Creator<BodyBean>() {
            @Override
            public BodyBean createFromParcel(Parcel in) {
                return new BodyBean(in);
            }

            @Override
            public BodyBean[] newArray(int size) {
                return new BodyBean[size];
            }
        };
    }
}
