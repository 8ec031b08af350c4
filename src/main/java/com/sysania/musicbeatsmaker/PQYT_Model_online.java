/*
 * Holds one grid row as PQYT_ThemeListBase builds it. A server post splits its filesize at "/"
 * into prefname and number; an ad row's prefname is the ad's index. Both kinds start with the
 * flags false and an empty percentage, which later code changes through the setters.
 */
package com.sysania.musicbeatsmaker;

/**
 * One row of a theme list: a theme from the content server, or an ad slot whose path is "ss".
 */
public class PQYT_Model_online {

    String strpath;
    boolean flag;
    /**
     * flag2 has no getter or setter, so it keeps the value given to the constructor.
     */
    boolean flag2;
    /**
     * Readable directly as well as through getPrefname, unlike the other fields, which are
     * package-private.
     */
    public String prefname;
    String number;
    String percentage;

    public PQYT_Model_online(String strpath, boolean flag, boolean flag2, String prefname, String number, String percentage) {
        this.strpath = strpath;
        this.flag = flag;
        this.flag2 = flag2;
        this.prefname = prefname;
        this.number = number;
        this.percentage = percentage;
    }

    public String getStrpath() {
        return strpath;
    }

    public String getPrefname() {
        return prefname;
    }

    public String getNumber() {
        return number;
    }

    public boolean getflag() {
        return flag;
    }

    public void setflag(boolean flag) {
        this.flag = flag;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }
}
