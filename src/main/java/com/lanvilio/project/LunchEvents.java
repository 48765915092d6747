/*
 * Holds one lunch record as strings: date, today's date, order count, paid, method, ordering,
 * menu, and lunch begin and end values. Several constructors each fill a different subset of
 * fields, and any field a constructor does not set stays null until its setter is called. All
 * values are text, so counts and dates must be parsed by whatever reads them.
 */
package com.lanvilio.project;

import java.io.Serializable;

public class LunchEvents implements Serializable {
    private static final long serialVersionUID = 1L;
    private String Date,TodayDate,LunchOrderCount,Paid,LunchMethod,LunchOrdering,LunchMenu,
            beginLunch,endLunch;

    /**
     * Ignores its argument completely and leaves every field null.
     */
    public LunchEvents(Serializable serializable) {
    }

    /**
     * In this nine-argument form, lunchmenu comes before lunchordering.
     */
    public LunchEvents(String date, String todaydate, String lunchordercount, String paid,
                       String lunchmethod, String lunchmenu, String lunchordering,String beginLunch,
                       String endLunch) {

        this.Date = date;
        this.TodayDate = todaydate;
        this.LunchOrderCount = lunchordercount;
        this.Paid = paid;
        this.LunchMethod = lunchmethod;
        this.LunchMenu = lunchmenu;
        this.LunchOrdering = lunchordering;
        this.beginLunch = beginLunch;
        this.endLunch = endLunch;
    }

    /**
     * In this seven-argument form, the order is reversed, with lunchordering before lunchmenu;
     * swapping the two arguments stores them in the wrong fields. beginLunch and endLunch stay
     * null.
     */
    public LunchEvents(String date, String todaydate, String lunchordercount, String paid,
                       String lunchmethod, String lunchordering, String lunchmenu) {
        this.Date = date;
        this.TodayDate = todaydate;
        this.LunchOrderCount = lunchordercount;
        this.Paid = paid;
        this.LunchMethod = lunchmethod;
        this.LunchOrdering = lunchordering;
        this.LunchMenu = lunchmenu;
    }

    /**
     * Sets only the begin and end values; Date and all the other fields stay null.
     */
    public LunchEvents(String beginLunch, String endLunch) {
        this.beginLunch = beginLunch;
        this.endLunch = endLunch;
    }

    public String getBeginlunch() {
        return beginLunch;
    }

    public void setBeginlunch(String begin) {
        this.beginLunch = begin;
    }

    public String getEndlunch() {
        return endLunch;
    }

    public void setEndlunch(String end) {
        this.endLunch = end;
    }


    public String getLunchMethod() {
        return LunchMethod;
    }

    public void setLunchMethod(String method) {
        this.LunchMethod = method;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        this.Date = date;
    }



    /**
     * Sets only Date; all other fields stay null.
     */
    public LunchEvents(String date) {

        this.Date = date;
    }

    public String getTodayDate() {
        return TodayDate;
    }

    public void setTodayDate(String todaydate) {
        this.TodayDate = todaydate;
    }

    public String getLunchOrderCount() {
        return LunchOrderCount;
    }

    public void setLunchOrderCount(String lunchordercount) {
        this.LunchOrderCount = lunchordercount;
    }

    public String getPaid() {
        return Paid;
    }

    public void setPaid(String paid) {
        this.Paid = paid;
    }

    public String getLunchOrdering() {
        return LunchOrdering;
    }

    public void setLunchOrdering(String lunchordering) {
        this.LunchOrdering = lunchordering;
    }

    public String getLunchMenu() {
        return LunchMenu;
    }

    public void setLunchMenu(String lunchmenu) {
        this.LunchMenu = lunchmenu;
    }
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }


}
