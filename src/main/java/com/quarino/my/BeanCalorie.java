/*
 * Holds a calorie value, a date and a level as strings, and lets Android carry them between
 * components as a Parcelable.
 */
package com.quarino.my;

import android.os.Parcel;
import android.os.Parcelable;

public class BeanCalorie implements Parcelable {

    private String calorie;
    private String date;
    private String level;

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public String toString() {
        return "BeanCalorie{" +
                "calorie='" + calorie + '\'' +
                ", date='" + date + '\'' +
                ", level='" + level + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in the order calorie, date, level, and the Parcel constructor
        // reads them back in that same order; changing one order without the other would swap
        // values.
        dest.writeString(this.calorie);
        dest.writeString(this.date);
        dest.writeString(this.level);
    }

    public BeanCalorie() {
    }

    /**
     * Used by CREATOR to rebuild an object from a Parcel written by writeToParcel.
     */
    protected BeanCalorie(Parcel in) {
        this.calorie = in.readString();
        this.date = in.readString();
        this.level = in.readString();
    }

    /**
     * Android looks up this static field by name to unparcel instances and to create arrays of
     * them.
     */
    public static final Parcelable.Creator<BeanCalorie> CREATOR = new Parcelable.Creator<BeanCalorie>() {
        @Override
        public BeanCalorie createFromParcel(Parcel source) {
            return new BeanCalorie(source);
        }

        @Override
        public BeanCalorie[] newArray(int size) {
            return new BeanCalorie[size];
        }
    };
}
