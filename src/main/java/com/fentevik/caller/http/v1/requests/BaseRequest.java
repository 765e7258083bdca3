/*
 * Base type for v1 requests, each supplying its own form-encoded body.
 */
package com.fentevik.caller.http.v1.requests;

import okhttp3.FormBody;

public abstract class BaseRequest {

    public abstract FormBody toFormBody();

}
