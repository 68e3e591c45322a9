package com.mellania.texttransferbetweenmobiledesktop.server

import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.gson.Gson
import com.mellania.texttransferbetweenmobiledesktop.storage.MessageDataBase
import com.mellania.texttransferbetweenmobiledesktop.utils.CommonFunction
import java.util.concurrent.Executors
import javax.servlet.http.HttpServlet
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import org.eclipse.jetty.server.Server
import org.eclipse.jetty.servlet.ServletContextHandler
import org.eclipse.jetty.servlet.ServletHolder

/**
 * The web server the desktop browser opens, on every interface at CommonFunction().getPort().
 * start and stop return at once; the work runs on one background thread, in call order, so a stop
 * always comes after the start it follows and mServer is only touched on that thread.
 */
class HttpServletConnection(context: Context) {

    companion object {
        private const val TAG = "HttpServletConnection"
        const val ACTION_CONNECTION = "com.ebizzinfotech.connection.USER_ACTION"
        const val ACTION_MESSAGE = "com.ebizzinfotech.interation.USER_ACTION"
    }

    /**
     * The application context is kept, so the server, which outlives any activity, holds no
     * Activity.
     */
    private val mContext: Context = context.applicationContext
    private val mCommonFunction = CommonFunction()
    private val mMessageDataBase = MessageDataBase()
    private val mExecutor = Executors.newSingleThreadExecutor()
    private var mServer: Server? = null

    fun start() {
        mExecutor.execute {
            // A start while a server runs does nothing.
            if (mServer == null) {
                mMessageDataBase.openConnection(mContext)
                val handler = ServletContextHandler(ServletContextHandler.NO_SESSIONS)
                handler.contextPath = "/"
                // "" matches the root only, so other paths (such as /favicon.ico) get 404.
                handler.addServlet(ServletHolder(PageServlet()), "")
                handler.addServlet(ServletHolder(MessagesServlet()), "/messages")
                handler.addServlet(ServletHolder(SendServlet()), "/send")
                val server = Server(mCommonFunction.getPort())
                server.handler = handler
                try {
                    server.start()
                    mServer = server
                } catch (e: Exception) {
                    Log.e(TAG, "start: " + e.message)
                    // On failure mServer stays null, so a later start tries again; stopping frees
                    // whatever start had opened.
                    try {
                        server.stop()
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
    }

    fun stop() {
        mExecutor.execute {
            try {
                mServer?.stop()
            } catch (e: Exception) {
                Log.e(TAG, "stop: " + e.message)
            }
            // mServer is cleared even when stop threw, so the next start builds a new server.
            mServer = null
        }
    }

    /** GET / : the desktop page. Opening it tells MainActivity that a PC is connected. */
    private inner class PageServlet : HttpServlet() {
        override fun doGet(req: HttpServletRequest, resp: HttpServletResponse) {
            val page = mContext.assets.open("index.html").use { it.readBytes() }
            resp.contentType = "text/html; charset=utf-8"
            resp.outputStream.write(page)
            // The broadcast is sent on every GET, reloads included; setPackage keeps it inside
            // this app.
            mContext.sendBroadcast(Intent(ACTION_CONNECTION).setPackage(mContext.packageName))
        }
    }

    /** GET /messages : [{"text", "date", "time"}, ...], newest first. */
    private inner class MessagesServlet : HttpServlet() {
        override fun doGet(req: HttpServletRequest, resp: HttpServletResponse) {
            val messages = mMessageDataBase.getListMessages().map {
                mapOf("text" to it.itemData, "date" to it.itemDate, "time" to it.itemTime)
            }
            resp.contentType = "application/json; charset=utf-8"
            // no-store makes each request read the database anew instead of a cached copy.
            resp.setHeader("Cache-Control", "no-store")
            resp.writer.write(Gson().toJson(messages))
        }
    }

    /**
     * POST /send with form field "message". The text goes to MainActivity's MessageReceiver, which
     * stores and lists it as a PC message ("P"). Empty text is refused with 400.
     */
    private inner class SendServlet : HttpServlet() {
        override fun doPost(req: HttpServletRequest, resp: HttpServletResponse) {
            // This must come before the first getParameter, or the form is decoded as the servlet
            // default ISO-8859-1.
            req.characterEncoding = "UTF-8"
            val message = req.getParameter("message")
            resp.contentType = "text/plain; charset=utf-8"
            if (!mCommonFunction.validateString(message)) {
                resp.status = HttpServletResponse.SC_BAD_REQUEST
                resp.writer.write("message is empty")
                return
            }
            val intent = Intent(ACTION_MESSAGE)
            intent.putExtra("message", message)
            intent.putExtra("type", "P")
            // setPackage keeps the message broadcast inside this app.
            mContext.sendBroadcast(intent.setPackage(mContext.packageName))
            resp.writer.write("OK")
        }
    }
}
