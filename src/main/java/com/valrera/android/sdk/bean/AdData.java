package com.valrera.android.sdk.bean;

/**
 * What an ad show is for: its type picks the ad manager; the source id and bidding price are
 * filled in when it plays.
 */
public class AdData {
    private String id;
    private String source;
    private String type;
    private boolean redPacket;
    private boolean cdIgnor;
    private String adSourceId;
    private String bidding;

    public void setId(String id) {
        this.id = id;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRedPacket(boolean redPacket) {
        this.redPacket = redPacket;
    }

    public boolean isCdIgnor() {
        return cdIgnor;
    }

    public void setCdIgnor(boolean cdIgnor) {
        this.cdIgnor = cdIgnor;
    }

    public void setAdSourceId(String adSourceId) {
        this.adSourceId = adSourceId;
    }

    public void setBidding(String bidding) {
        this.bidding = bidding;
    }
}
