package com.vivo.unionsdk.open;

/**
 * Device ids. A getter returns "" for an id that is not known.
 */
public class IdInfo {
    private String vaid;
    private String oaid;

    public String getVaid() {
        return vaid == null ? "" : vaid;
    }

    public void setVaid(String vaid) {
        this.vaid = vaid;
    }

    public String getOaid() {
        return oaid == null ? "" : oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }
}
