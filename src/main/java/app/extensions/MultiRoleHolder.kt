/*
 * Carries a kind code and a payload; as an OkHttp callback it hands the payload, cast to
 * ProgressPage, the response body bytes, or null when the status is unsuccessful, the body is
 * absent or the call fails.
 */
package app.extensions

import android.view.View

import binding.ViewBinder

import com.solmevel.telbelix.R
import com.solmevel.telbelix.AlvoliaPage
import com.solmevel.telbelix.layouts.HelpWindowLayout
import com.solmevel.telbelix.send_progress.ProgressPage

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import java.io.IOException

class MultiRoleHolder(
    @JvmField val kind: Int,
    @JvmField val payload: Any?,
) : Callback, ViewBinder {

    // 13
    constructor(page: AlvoliaPage) :
        this(13, page.findViewById<View>(R.id.alvolia_help) as HelpWindowLayout?)

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful) {
            val body = response.body
            if (body != null) {
                // Reads the whole body into memory; an IOException thrown here leaves onResponse
                // without calling handleResponse.
                val bytes = body.bytes()
                (payload as ProgressPage).handleResponse(bytes)
                return
            }
        }
        (payload as ProgressPage).handleResponse(null)
    }

    override fun onFailure(call: Call, e: IOException) {
        val progressPage = payload as ProgressPage
        progressPage.handleResponse(null)
    }
}
