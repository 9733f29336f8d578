/*
 * Holds the outcome of a login as a mutable value: a numeric code and two texts, each of which can
 * be changed after construction. The short constructor passes null to the full one, so
 * getDetailedMessage returns null unless a detailed text is given or set later.
 */
package org.renbenex.hapi.account;

/**
 * Result of a login: a status code (0 = success) and its messages.
 */
public class MHLoginResponse {

    /**
     * A plain int with no range check here; callers compare it against their own codes.
     */
    private int statusCode;
    private String statusMessage;
    private String detailedMessage;

    public MHLoginResponse(int statusCode, String statusMessage) {
        this(statusCode, statusMessage, null);
    }

    public MHLoginResponse(int statusCode, String statusMessage, String detailedMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.detailedMessage = detailedMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getDetailedMessage() {
        return detailedMessage;
    }

    public void setDetailedMessage(String detailedMessage) {
        this.detailedMessage = detailedMessage;
    }
}
