/*
 * Serves map tiles from an MBTiles SQLite file over plain HTTP/1.1 on the loopback interface, with
 * one request per connection. start() opens the database read-only and logs its schema, metadata
 * and zoom coverage once. It then runs an accept loop on a fixed thread pool, which hands each
 * accepted socket to handleClient on another pool thread. handleClient reads the header block with
 * readHttpRequest, parses /tiles/z/x/y.ext, flips the XYZ row to the TMS row stored in the file,
 * and answers through writeResponse with 200, 204 or 400, or with 404 for paths outside /tiles/.
 * The running flag, the server socket and the database handle are shared between the caller's
 * thread and the pool threads, and stopServer clears all three.
 */
package com.prilario.telecom.appextensionslibrary.map.ui

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.charset.Charset
import java.util.Collections
import java.util.concurrent.Executors

class TileServer(private val port: Int, private val mbtilesFile: File) {

    /**
     * Volatile so that the accept loop, on a pool thread, sees stopServer's write of false without
     * other locking.
     */
    @Volatile private var running = false
    private var serverSocket: ServerSocket? = null
    private var db: SQLiteDatabase? = null

    /**
     * The accept loop holds one of the six threads for its whole life, so at most five clients are
     * served at once and later sockets wait in the pool's queue.
     */
    private var executor = Executors.newFixedThreadPool(6)

    // ограничитель логов "tile not found" (чтобы не спамить)
    private val notFoundLimiter = Collections.synchronizedSet(HashSet<String>())
    /**
     * Once the set holds more than this many keys, logNotFound clears it completely, so a tile
     * already logged as missing can be logged again after the reset.
     */
    private val limiterMaxSize = 300

    /**
     * The request line is kept verbatim, while readHttpRequest lowercases header names, so lookups
     * such as headers["host"] must use lowercase keys.
     */
    private data class HttpRequest(
        val requestLine: String,
        val headers: Map<String, String>
    )

    /**
     * Returns at once if the server is already running or the file cannot be opened. running is
     * set only after db is non-null, so a failed open leaves a later call free to retry. The
     * socket is bound on the pool thread after start returns, so a bind failure shows only in the
     * log.
     */
    fun start() {
        if (running) return

        Log.d(TAG, "start(): opening db: ${mbtilesFile.absolutePath} exists=${mbtilesFile.exists()} size=${mbtilesFile.length()}")

        /**
         * openDatabase throws for a missing or unreadable file; catching it here turns that case
         * into the null check below.
         */
        db = try {
            SQLiteDatabase.openDatabase(
                mbtilesFile.absolutePath,
                null,
                SQLiteDatabase.OPEN_READONLY
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to open mbtiles db", e)
            null
        }

        if (db == null) {
            Log.e(TAG, "start(): db is null, abort")
            return
        }

        running = true

        // диагнозим MBTiles (ТОЛЬКО 1 РАЗ, чтобы не спамить каждый тайл)
        logDbSchema()
        logMetadataTable()
        logZoomRange()
        logTilesCountByZoomSample()

        // stopServer() shuts the pool down, so a later start() takes a new one.
        if (executor.isShutdown) executor = Executors.newFixedThreadPool(6)
        executor.execute {
            try {
                // Backlog of 50 pending connections, bound to the loopback address only, so only
                // processes on the same device can connect.
                serverSocket = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
                Log.d(TAG, "Started on 127.0.0.1:$port (${mbtilesFile.name})")

                // stopServer sets running to false before closing the socket, so the accept() that
                // then throws is treated as a shutdown and is not logged as an error.
                while (running) {
                    val client = try {
                        serverSocket?.accept()
                    } catch (e: Exception) {
                        if (running) Log.e(TAG, "accept() error", e)
                        null
                    } ?: break

                    // Each client runs on its own pool task so the loop can return to accept() at
                    // once.
                    executor.execute { handleClient(client) }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Server loop error", e)
                // No server is left (a failed bind, say): clear running and close the db, so a
                // later start() can come up.
                stopServer()
            } finally {
                Log.d(TAG, "Server loop finished")
            }
        }
    }

    fun stopServer() {
        Log.d(TAG, "stopServer()")
        // Cleared first, so the accept loop sees the stop before the socket close makes accept()
        // throw.
        running = false
        try { serverSocket?.close() } catch (_: Exception) {}
        serverSocket = null

        try { db?.close() } catch (_: Exception) {}
        db = null
        // Handlers already running finish; the pool's threads then end.
        executor.shutdown()

        Log.d(TAG, "Stopped")
    }

    /**
     * Handles one request and writes one response. socket.use closes the connection afterwards,
     * which matches the Connection: close header that writeResponse sends. Any exception,
     * including a read timeout, is logged and the socket is still closed.
     */
    private fun handleClient(socket: Socket) {
        socket.use { s ->
            try {
                // A client that sends nothing for 7 seconds makes read throw a timeout, which the
                // catch below logs, and the pool thread is freed.
                s.soTimeout = 7000
                val input = BufferedInputStream(s.getInputStream())

                // null means the peer closed before a full header block or sent more than 64 KiB;
                // no response is written in either case.
                val request = readHttpRequest(input) ?: return

                Log.d(TAG, "---- HTTP REQUEST ----")
                Log.d(TAG, request.requestLine)
                if (request.headers.isNotEmpty()) {
                    Log.d(
                        TAG,
                        "headers: host=${request.headers["host"]} accept-encoding=${request.headers["accept-encoding"]} connection=${request.headers["connection"]}"
                    )
                }

                // requestLine: "GET /tiles/z/x/y.png HTTP/1.1"
                val parts = request.requestLine.split(" ")
                if (parts.size < 2) {
                    Log.w(TAG, "Malformed requestLine: ${request.requestLine}")
                    val body = "Bad Request".toByteArray()
                    writeResponse(s, 400, mapOf("Content-Type" to "text/plain; charset=utf-8"), body)
                    return
                }

                val fullUrl = parts[1]

                val path = fullUrl.substringBefore("?")
                // The query string is only logged and never changes which tile is served. For
                // example, "/tiles/3/4/2.png?v=1" gives path "/tiles/3/4/2.png" and query "v=1".
                val query = fullUrl.substringAfter("?", missingDelimiterValue = "")

                if (!path.startsWith("/tiles/")) {
                    Log.w(TAG, "Unexpected path: $path")
                    val body = "Not Found".toByteArray()
                    writeResponse(s, 404, mapOf("Content-Type" to "text/plain; charset=utf-8"), body)
                    return
                }

                // Splitting "/tiles/3/4/2.png" gives ["", "tiles", "3", "4", "2.png"], so indexes
                // 2 to 4 hold z, x and y, and any segments after index 4 are ignored.
                val p = path.split("/")
                if (p.size < 5) {
                    Log.w(TAG, "Malformed tiles path: $path")
                    val body = "Bad tiles path".toByteArray()
                    writeResponse(s, 400, mapOf("Content-Type" to "text/plain; charset=utf-8"), body)
                    return
                }

                val z = p[2].toIntOrNull()
                val x = p[3].toIntOrNull()
                // The extension is dropped before parsing, so "2.png" and "2.pbf" both give 2, and
                // the extension has no effect on the Content-Type sent.
                val y = p[4].substringBefore(".").toIntOrNull()

                if (z == null || x == null || y == null) {
                    Log.w(TAG, "Bad params z=$z x=$x y=$y from path=$path")
                    val body = "Bad params".toByteArray()
                    writeResponse(s, 400, mapOf("Content-Type" to "text/plain; charset=utf-8"), body)
                    return
                }

                if (query.isNotEmpty()) Log.d(TAG, "queryString: $query")

                Log.d(TAG, "Query tile: z=$z x=$x y=$y (XYZ request)")
                // null comes back for a missing tile, a query error or a database already closed
                // by stopServer, and all three end in 204.
                val data = getTileXyz(z, x, y)

                if (data == null) {
                    // возвращаем 204 без тела
                    logNotFound(z, x, y)

                    writeResponse(
                        s,
                        204,
                        emptyMap(),
                        null
                    )
                    return
                }

                // Stored gzip data is sent unchanged with Content-Encoding: gzip, so the client
                // decompresses it.
                val gz = isGzip(data)
                Log.d(TAG, "Tile FOUND: z=$z x=$x y=$y size=${data.size} gzip=$gz firstBytes=${firstBytesHex(data)}")

                val headers = mutableMapOf(
                    "Content-Type" to "image/png"
                )
                if (gz) {
                    headers["Content-Encoding"] = "gzip"
                }
                headers["Cache-Control"] = "public, max-age=86400"
                headers["Access-Control-Allow-Origin"] = "*"

                writeResponse(s, 200, headers, data)
            } catch (e: Exception) {
                Log.e(TAG, "Client error", e)
            }
        }
    }

    /**
     * Reads one byte at a time and stops right after the blank line that ends the headers, so no
     * byte after it is consumed. Returns null on end of stream or when the header block grows past
     * 64 KiB.
     */
    private fun readHttpRequest(input: BufferedInputStream): HttpRequest? {
        val headerBytes = ByteArrayOutputStream()
        val buffer = ByteArray(1)

        var state = 0 // 0..4 ищем \r\n\r\n
        while (true) {
            val r = input.read(buffer)
            if (r <= 0) return null

            headerBytes.write(buffer, 0, r)
            val b = buffer[0].toInt()

            // state counts how much of CR LF CR LF has matched in a row, and any other byte resets
            // it to 0; for example, the tail "\r\n\r\n" moves it through 1, 2, 3 and 4.
            state = when (state) {
                0 -> if (b == 13) 1 else 0
                1 -> if (b == 10) 2 else 0
                2 -> if (b == 13) 3 else 0
                3 -> if (b == 10) 4 else 0
                else -> state
            }

            if (state == 4) break
            if (headerBytes.size() > 64 * 1024) {
                Log.w(TAG, "Headers too large, abort")
                return null
            }
        }

        // ISO-8859-1 maps every byte to one character, so decoding cannot fail on arbitrary header
        // bytes.
        val raw = headerBytes.toByteArray().toString(Charset.forName("ISO-8859-1"))
        // Blank lines, including the empty pieces after the final CRLFs, are dropped, so the first
        // element is the request line.
        val lines = raw.split("\r\n").filter { it.isNotBlank() }
        if (lines.isEmpty()) return null

        val requestLine = lines.first()
        val headers = LinkedHashMap<String, String>()

        for (i in 1 until lines.size) {
            val line = lines[i]
            val idx = line.indexOf(':')
            // idx > 0 skips lines with no colon or with a colon in first place; when a header name
            // repeats, the last value wins.
            if (idx > 0) {
                val k = line.substring(0, idx).trim().lowercase()
                val v = line.substring(idx + 1).trim()
                headers[k] = v
            }
        }

        return HttpRequest(requestLine, headers)
    }

    /**
     * Writes the status line, the headers, a blank line and then the body. Codes missing from the
     * table get the reason phrase OK. Content-Length and Connection are set after the caller's
     * headers, so they replace caller entries with exactly those keys, and a 204 still carries
     * Content-Length: 0.
     */
    private fun writeResponse(socket: Socket, code: Int, headers: Map<String, String>?, body: ByteArray?) {
        val out = socket.getOutputStream()

        val status = when (code) {
            204 -> "No Content"
            400 -> "Bad Request"
            404 -> "Not Found"
            500 -> "Internal Server Error"
            else -> "OK"
        }

        // A null body becomes an empty array, so Content-Length is 0 and nothing follows the blank
        // line.
        val b = body ?: ByteArray(0)
        out.write("HTTP/1.1 $code $status\r\n".toByteArray())

        // базовые заголовки + переданные
        val finalHeaders = (headers ?: emptyMap()).toMutableMap()
        finalHeaders["Content-Length"] = b.size.toString()
        finalHeaders["Connection"] = "close"

        for ((k, v) in finalHeaders) {
            out.write("$k: $v\r\n".toByteArray())
        }

        out.write("\r\n".toByteArray())
        if (b.isNotEmpty()) out.write(b)
        out.flush()
    }

    /**
     * XYZ (web tiles) -> MBTiles uses TMS y
     * tms_y = (2^z - 1) - y
     */
    private fun getTileXyz(z: Int, x: Int, yXyz: Int): ByteArray? {
        val currentDb = db ?: return null
        // For z=3 and y=2, the row becomes (8 - 1) - 2 = 5.
        val tmsY = xyzToTmsY(z, yXyz)

        Log.d(TAG, "DB Query: z=$z x=$x y_xyz=$yXyz -> tms_y=$tmsY")

        return try {
            // The arguments are bound as strings, and only the first matching row is read.
            currentDb.rawQuery(
                "SELECT tile_data FROM tiles WHERE zoom_level=? AND tile_column=? AND tile_row=?",
                arrayOf(z.toString(), x.toString(), tmsY.toString())
            ).use { c ->
                if (!c.moveToFirst()) {
                    Log.d(TAG, "DB Result: Not found")
                    null
                } else {
                    // A NULL tile_data comes back as null and is then handled as a missing tile.
                    val bytes = c.getBlob(0)
                    Log.d(TAG, "DB Result: Found size=${bytes?.size}")
                    bytes
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "DB query error z=$z x=$x y_xyz=$yXyz", e)
            null
        }
    }

    /**
     * Запрос тайла из MBTiles напрямую по TMS (y без конвертации)
     */
    private fun getTileTms(z: Int, x: Int, tmsY: Int): ByteArray? {
        // Runs the same query as getTileXyz, but uses tile_row exactly as given, with no flip and
        // no logging of the result.
        val currentDb = db ?: return null
        Log.d(TAG, "DB Query (TMS direct): z=$z x=$x tile_row=$tmsY")

        return try {
            currentDb.rawQuery(
                "SELECT tile_data FROM tiles WHERE zoom_level=? AND tile_column=? AND tile_row=?",
                arrayOf(z.toString(), x.toString(), tmsY.toString())
            ).use { c ->
                if (!c.moveToFirst()) {
                    null
                } else {
                    c.getBlob(0)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "DB query error (TMS) z=$z x=$x y=$tmsY", e)
            null
        }
    }

    private fun xyzToTmsY(z: Int, yXyz: Int): Int {
        // n is the number of rows at zoom z, so valid XYZ rows 0..n-1 map in reverse onto TMS rows
        // n-1..0.
        val n = 1 shl z
        return (n - 1) - yXyz
    }

    /**
     * Only the first miss per key in each limiter cycle costs two extra queries, for the zoom
     * range and the tile count at that zoom; repeats return at the add check.
     */
    private fun logNotFound(z: Int, x: Int, y: Int) {
        val key = "$z/$x/$y"
        if (notFoundLimiter.size > limiterMaxSize) notFoundLimiter.clear()
        if (!notFoundLimiter.add(key)) return

        val zr = getZoomRange()
        val zoomInfo = (zr?.let { "zoomRange=${it.first}..${it.second}" } ?: "zoomRange=?")

        val totalAtZoom = getTilesCountAtZoom(z)
        Log.w(
            TAG,
            "Tile NOT FOUND: z=$z x=$x y=$y ($zoomInfo) tilesCountAtZoom=$totalAtZoom"
        )
    }

    private fun getZoomRange(): Pair<Int, Int>? {
        val currentDb = db ?: return null
        return try {
            // MIN and MAX without GROUP BY always return one row, so null here comes only from a
            // closed database or a failed query.
            currentDb.rawQuery("SELECT MIN(zoom_level), MAX(zoom_level) FROM tiles", null).use { c ->
                if (c.moveToFirst()) Pair(c.getInt(0), c.getInt(1)) else null
            }
        } catch (e: Exception) {
            Log.e(TAG, "getZoomRange() error", e)
            null
        }
    }

    private fun logZoomRange() {
        val zr = getZoomRange()
        Log.d(TAG, "MBTiles zoom range: ${zr?.first}..${zr?.second}")
    }

    private fun getTilesCountAtZoom(z: Int): Int {
        // -1 marks a closed database, no row or a query error, which keeps it apart from a real
        // count of 0.
        val currentDb = db ?: return -1
        return try {
            currentDb.rawQuery("SELECT COUNT(1) FROM tiles WHERE zoom_level=?", arrayOf(z.toString())).use { c ->
                if (c.moveToFirst()) c.getInt(0) else -1
            }
        } catch (e: Exception) {
            Log.e(TAG, "getTilesCountAtZoom($z) error", e)
            -1
        }
    }

    private fun logTilesCountByZoomSample() {
        // Samples up to five zoom levels. A range of 0..14 logs 0, 1, 7, 13 and 14, while a range
        // of 5..5 gives 5, 6, 5, 4, 5, which distinct and the range filter reduce to 5.
        val zr = getZoomRange() ?: return
        val minZ = zr.first
        val maxZ = zr.second
        val mid = (minZ + maxZ) / 2

        listOf(minZ, minZ + 1, mid, maxZ - 1, maxZ)
            .distinct()
            .filter { it in minZ..maxZ }
            .forEach { z -> Log.d(TAG, "tilesCountAtZoom[$z] = ${getTilesCountAtZoom(z)}") }
    }

    /**
     * Logs every metadata row with values cut to 300 characters, then logs the 'json' entry again
     * in full. If the table is missing, the loop only logs a warning and json ends up null.
     */
    private fun logMetadataTable() {
        val currentDb = db ?: return
        try {
            currentDb.rawQuery("SELECT name, value FROM metadata", null).use { c ->
                Log.d(TAG, "---- MBTiles metadata ----")
                var count = 0
                while (c.moveToNext()) {
                    val n = c.getString(0)
                    val v = c.getString(1)
                    Log.d(TAG, "metadata.$n = ${v?.take(300)}")
                    count++
                }
                Log.d(TAG, "metadata rows = $count")
            }
        } catch (e: Exception) {
            Log.w(TAG, "metadata table not readable or missing", e)
        }

        val json = try {
            currentDb.rawQuery("SELECT value FROM metadata WHERE name='json'", null).use { c ->
                if (c.moveToFirst()) c.getString(0) else null
            }
        } catch (_: Exception) { null }

        Log.d(TAG, "MBTiles metadata.json = $json")
    }

    /**
     * Lists tables and indexes with their CREATE statements, with newlines turned into spaces so
     * each entry fits on one log line.
     */
    private fun logDbSchema() {
        val currentDb = db ?: return
        try {
            currentDb.rawQuery(
                "SELECT name, sql FROM sqlite_master WHERE type IN ('table','index') ORDER BY type,name",
                null
            ).use { c ->
                Log.d(TAG, "---- sqlite_master ----")
                var i = 0
                while (c.moveToNext()) {
                    Log.d(TAG, "schema[$i] ${c.getString(0)} :: ${c.getString(1)?.replace("\n", " ")}")
                    i++
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "logDbSchema() error", e)
        }
    }

    /**
     * Checks the gzip magic bytes 1F 8B. 0x1f fits in a signed byte, so toInt() compares
     * correctly, but 0x8b does not, so it is turned into a Byte (-117) before comparing.
     */
    private fun isGzip(data: ByteArray): Boolean =
        data.size >= 2 && data[0].toInt() == 0x1f && data[1] == 0x8b.toByte()

    private fun firstBytesHex(data: ByteArray, n: Int = 8): String {
        // Prints at most n bytes as uppercase hex pairs separated by spaces, for example "0A 1B
        // 2C" for a three-byte array.
        val len = minOf(n, data.size)
        return (0 until len).joinToString(" ") { String.format("%02X", data[it]) }
    }

    companion object {
        private const val TAG = "TileServer"
    }
}
