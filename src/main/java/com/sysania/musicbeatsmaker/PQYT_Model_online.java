package com.sysania.musicbeatsmaker;

/**
 * One row of a theme list: a theme from the content server, or an ad slot whose path is "ss".
 */
public class PQYT_Model_online {

    String strpath;
    boolean flag;
    boolean flag2;
    public String prefbname;
    String number;
    String precentagename;

    public PQYT_Model_online(String strpath, boolean flag, boolean flag2, String prefbname, String number, String precentagename) {
        this.strpath = strpath;
        this.flag = flag;
        this.flag2 = flag2;
        this.prefbname = prefbname;
        this.number = number;
        this.precentagename = precentagename;
    }

    public String getStrpath() {
        return strpath;
    }

    public String getPrefname() {
        return prefbname;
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

    public String getPrecentagename() {
        return precentagename;
    }

    public void setPrecentagename(String precentagename) {
        this.precentagename = precentagename;
    }
}
