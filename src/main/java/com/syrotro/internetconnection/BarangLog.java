/*
 * Holds one log row read from tbllog1 so it can be passed around and shown by BarangAdapterLog;
 * being Serializable lets it go into an Intent or Bundle extra.
 */
package com.syrotro.internetconnection;

import java.io.Serializable;

public class BarangLog implements Serializable{

    /**
     * These defaults are all overwritten by the only constructor.
     */
    private int idno = 0;
    /**
     * Holds the lokasi column, the site that was checked.
     */
    private String sitteo = "";
    /**
     * Holds the pingtime column value.
     */
    private int timeto = 0;
    private String status = "";
    private String tglrec = "";
    private String typenet = "";

    public BarangLog(int idno, String sitteo, int timeto,String status,String tglrec,String typenet) {

        this.idno = idno;
        this.sitteo = sitteo;
        this.timeto = timeto;
        this.status = status;
        this.tglrec = tglrec;
        this.typenet = typenet;
    }

    public int getIdno() {
        return idno;
    }

    public void setIdno(int idno) {
        this.idno = idno;
    }

    public String getSitteo() {
        return sitteo ;
    }

    public void setSitteo(String sitteo) {
        this.sitteo = sitteo;
    }

    public int getTimeto() {
        return timeto ;
    }

    public void setTimeto(int timeto) {
        this.timeto = timeto;
    }

    public String getStatus() {
        return status ;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    public String getTglrec() {
        return tglrec ;
    }

    public void setTglrec(String tglrec) {
        this.tglrec = tglrec;
    }
    public String getTypenet() {
        return typenet ;
    }

    public void setTypenet(String typenet) {
        this.typenet = typenet;
    }

}
