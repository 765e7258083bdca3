/*
 * Posts a location and phone number as form fields to a fixed lookup URL. The blocking overload
 * parses the JSON reply into a Jurisdiction and turns every failure into
 * JurisdictionLookupException. The callback overload builds the same form but leaves the response
 * to OkHttp's asynchronous Callback.
 */
package com.fentevik.caller.services

import android.location.Location
import com.galdavex.Jurisdiction
import com.fentevik.caller.exceptions.JurisdictionLookupException
import java.util.concurrent.TimeUnit
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class LocationService(private val locationServiceURL: String, timeout_ms: Int) {

    /**
     * Shared by both overloads, with reads timing out after timeout_ms.
     */
    private val client = OkHttpClient.Builder()
            .readTimeout(timeout_ms.toLong(), TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(false)
            .build()

    @Throws(JurisdictionLookupException::class)
    fun request(location: Location, phone: String): Jurisdiction {
        val formBody = FormBody.Builder()
                .add("latitude", location.latitude.toString())
                .add("longitude", location.longitude.toString())
                .add("horizontalAccuracy", if(location.hasAccuracy()) location.accuracy.toString() else "0")
                .add("phonenumber", phone)
                .build()
        val request_builder = Request.Builder()
                .url(locationServiceURL)
                .header("X-Requested-With", "XMLHttpRequest")
                .post(formBody)
        try {
            val request = request_builder.build()
            // execute() blocks, so this overload must not run on the Android main thread.
            val response = client.newCall(request).execute()
            if (!response.isSuccessful) {
                // Closed before throwing so that the unread body does not hold the connection.
                response.close()
                throw JurisdictionLookupException("Server returned ${response.code()} ${response.message()}")
            }
            val json = JSONObject(response.body()!!.string())
            val jurisdiction = Jurisdiction(json)
            return jurisdiction
        } catch (e: JurisdictionLookupException) {
            throw e
        } catch (error: Exception) {
            // Any other failure becomes the cause of a lookup exception, such as an I/O error, a
            // missing body, bad JSON, or a rejected Jurisdiction.
            throw JurisdictionLookupException(error)
        }
    }

    fun request(location: Location, phone: String, callback: Callback) {
        val formBody = FormBody.Builder()
                .add("latitude", location.latitude.toString())
                .add("longitude", location.longitude.toString())
                .add("horizontalAccuracy", if (location.hasAccuracy()) location.accuracy.toString() else "0")
                .add("phonenumber", phone)
                .build()

        val request = Request.Builder()
                .url(locationServiceURL)
                .header("X-Requested-With", "XMLHttpRequest")
                .post(formBody)
                .build()

        // Returns at once, and the callback receives either the failure or the response, which it
        // must close.
        client.newCall(request).enqueue(callback)
    }

}
