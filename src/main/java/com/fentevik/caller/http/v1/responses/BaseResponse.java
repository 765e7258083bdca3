/*
 * Holds the common v1 response envelope: success flag, status code, description and a Body object.
 * Subclasses fill these fields and name their body through getBodyName.
 */
package com.fentevik.caller.http.v1.responses;

@SuppressWarnings("unused")
public abstract class BaseResponse {
    protected boolean success;
    protected int status_code;
    protected String description;

    protected Body body;

    /**
     * Delegates to body, so body must be set before this or getConsoleData is called.
     */
    public boolean isResflag() {
        return body.isResflag();
    }

    public boolean isSuccess() {
        return success;
    }

    public int getStatusCode() {
        return status_code;
    }

    public String getDescription() {
        return description;
    }

    public Body getBody() {
        return body;
    }

    public org.json.JSONArray getConsoleData() {
        return body.getConsoleData();
    }

    protected abstract String getBodyName();

    abstract static class Body {

        /**
         * Stays false unless a subclass sets it.
         */
        protected boolean resflag = false;
        protected Object responseData;

        protected org.json.JSONArray consoleData;

        public boolean isResflag() {
            return resflag;
        }

        public Object getResponseData() {
            return responseData;
        }

        public org.json.JSONArray getConsoleData() {
            return consoleData;
        }
    }
}
