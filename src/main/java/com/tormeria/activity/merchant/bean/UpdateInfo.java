/*
 * Groups two string locations, ossUrl and ossUri, with a nested DataBean that holds a request id,
 * two checksum values and an etag. Getters and setters only; nothing here builds the URL or
 * compares the checksums.
 */
package com.tormeria.activity.merchant.bean;

import java.io.Serializable;

public class UpdateInfo implements Serializable {

    /**
     * Has no default, so getData returns null until setData is called.
     */
    private DataBean data;
    private String ossUrl;
    private String ossUri;

    public String getOssUrl() {
        return ossUrl;
    }

    public void setOssUrl(String ossUrl) {
        this.ossUrl = ossUrl;
    }

    public String getOssUri() {
        return ossUri;
    }

    public void setOssUri(String ossUri) {
        this.ossUri = ossUri;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested class, so it can be created without an UpdateInfo instance; it does not
     * implement Serializable itself.
     */
    public static class DataBean {

        private String requestId;
        /**
         * clientCRC and serverCRC are kept as separate longs; this class never compares them.
         */
        private long clientCRC;
        private long serverCRC;
        private String etag;

        public String getRequestId() {
            return requestId;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public long getClientCRC() {
            return clientCRC;
        }

        public void setClientCRC(long clientCRC) {
            this.clientCRC = clientCRC;
        }

        public long getServerCRC() {
            return serverCRC;
        }

        public void setServerCRC(long serverCRC) {
            this.serverCRC = serverCRC;
        }

        public String getEtag() {
            return etag;
        }

        public void setEtag(String etag) {
            this.etag = etag;
        }
    }
}
