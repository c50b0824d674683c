// Stand-in for the SOA API server, which no run here can reach: every endpoint of SoaApiService on
// 127.0.0.1, doing the work on in-memory state seeded from stubs/server/soa-seed.json (users,
// today's internal and CRM tasks, their ATMs, lock combinations and segels). Replies that have a
// DTO in the app are built from it.
package com.mobile.soa.stub

import com.google.gson.Gson
import com.mobile.soa.CrmAtmDto
import com.mobile.soa.data.api.AtmByStItem
import com.mobile.soa.data.api.dto.GetSegelResponse
import com.mobile.soa.data.api.dto.SegelItem
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID

class SoaStubServer(private val seedFile: File = File("stubs/server/soa-seed.json")) {

    class User(val user_id: String, val user_login: String, val password: String, val user_name: String,
               val user_type: String, val user_sentra: String)
    class Segel(val segel_no: String, val nominal: String?, val pecahan: String?, val total: String?) {
        var iscan = 0
        var isfoto = 0
    }
    class Atm(val id: String, val name: String, val owner: String?, val lat: String?, val lng: String?,
              val kunci: String?, val pengisian: MutableList<Segel>, val pengambilan: MutableList<Segel>)
    class St(val st_id: String, val st_no: String, val st_barcode: String, val st_sentra: String,
             val petugas: String, val bank: String, val crm: Boolean, val atms: MutableList<Atm>)
    class Seed(val users: MutableList<User>, val st: MutableList<St>)
    class Visit(val userId: String, val atmId: String, val stNo: String, val checkin: LocalDateTime) {
        var checkout: LocalDateTime? = null
    }
    /** What a call sent: its endpoint, its fields, and the uploaded file's bytes, if any. */
    class Received(val endpoint: String, val fields: Map<String, String>, val file: ByteArray?)

    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    lateinit var seed: Seed
    private val tokens = HashMap<String, User>()
    val visits = mutableListOf<Visit>()
    val received = mutableListOf<Received>()
    private var http: HttpServer? = null
    var port = 0
        private set
    val baseUrl get() = "http://127.0.0.1:$port/"

    @Synchronized
    fun reset() {
        seed = gson.fromJson(seedFile.readText(), Seed::class.java)
        tokens.clear(); visits.clear(); received.clear()
    }

    /** Starts on the given port (0: a free one) with the seed state. */
    fun start(onPort: Int = port): SoaStubServer {
        reset()
        http = HttpServer.create(InetSocketAddress("127.0.0.1", onPort), 0).apply {
            createContext("/apiv2/") { handle(it) }
            start()
        }
        port = http!!.address.port
        return this
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    private fun handle(ex: HttpExchange) {
        try {
            val (code, reply) = synchronized(this) { route(ex.requestURI.path.removePrefix("/apiv2/"), ex) }
            send(ex, code, reply)
        } catch (e: Exception) {
            send(ex, 500, fail(e.toString()))
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, code: Int, reply: Any) {
        val body = gson.toJson(reply).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.write(body)
    }

    private fun route(endpoint: String, ex: HttpExchange): Pair<Int, Any> {
        val (f, file) = parse(ex.requestHeaders.getFirst("Content-Type").orEmpty(), ex.requestBody.readBytes())
        if (endpoint == "login") return 200 to login(f)
        val user = tokens[ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")]
            ?: return 401 to mapOf("status" to false, "message" to "Token tidak valid, silakan login ulang")
        received += Received(endpoint, f, file)
        return 200 to when (endpoint) {
            "get_st" -> getSt(user)
            "get_atm_by_st_barcode" -> atmsOf(st(f["st_barcode"], crm = false))
            "get_atm_crm_by_st_barcode" -> atmsOf(st(f["st_barcode"], crm = true))
            "checkin" -> checkin(user, f["atmId"], f["stNo"], f["cekinAt"])
            "checkout" -> checkout(user, f["atmId"], f["cekoutAt"])
            "reqkey" -> reqKey(f["atmId"])
            "get_segel", "get_segel_crm" -> segels(f["atm"], f["st_barcode"])
            "scan_segel", "scan_segel_crm", "scan_segel_pengambilan", "scan_segel_pengambilan_crm" ->
                scan(endpoint, f["atm"], f["segel_no"])
            "uploadimage_pengisian", "uploadimage_pengisian_crm", "uploadimage_pengambilan", "uploadimage_pengambilan_crm" ->
                uploadSegel(endpoint, f["atm"], f["segel_no"], file)
            "upload_atm_condition" -> uploadAtm(f["atm"], file)
            "identifikasi_kaset" -> record("kode_kaset", f, "Kaset ${f["kode_kaset"]} teridentifikasi")
            "ocrresult" -> record("ocr_text", f, "Hasil OCR ATM ${f["atm_no"]} tersimpan")
            else -> return 404 to mapOf("status" to false, "message" to "Endpoint $endpoint tidak ada")
        }
    }

    /** Fields of a JSON, form-encoded or multipart body; a multipart file part comes apart. */
    private fun parse(type: String, raw: ByteArray): Pair<Map<String, String>, ByteArray?> {
        val text = String(raw, Charsets.ISO_8859_1)
        return when {
            type.startsWith("application/json") ->
                (gson.fromJson(String(raw), Map::class.java) ?: emptyMap<String, Any>())
                    .entries.associate { (k, v) -> k.toString() to v.toString() } to null
            type.startsWith("application/x-www-form-urlencoded") -> text.split('&').filter { it.isNotEmpty() }
                .associate { p -> p.substringBefore('=').let { URLDecoder.decode(it, "UTF-8") } to
                    URLDecoder.decode(p.substringAfter('=', ""), "UTF-8") } to null
            type.startsWith("multipart/form-data") -> {
                var file: ByteArray? = null
                val fields = HashMap<String, String>()
                for (part in text.split("--" + type.substringAfter("boundary="))) {
                    val head = part.substringBefore("\r\n\r\n", "")
                    val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
                    val body = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
                    if ("filename=" in head) file = body.toByteArray(Charsets.ISO_8859_1)
                    else fields[name] = String(body.toByteArray(Charsets.ISO_8859_1))
                }
                fields to file
            }
            else -> emptyMap<String, String>() to null
        }
    }

    private fun fail(message: String) = mapOf("status" to false, "message" to message)

    private fun login(f: Map<String, String>): Map<String, Any?> {
        val user = seed.users.find { it.user_login == f["user_login"] && it.password == f["user_password"] }
            ?: return fail("Username atau password salah")
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        return mapOf("status" to true, "message" to "Login berhasil", "data" to mapOf(
            "token" to token,
            "expired_at" to LocalDateTime.now().plusDays(1).format(time),
            "user" to mapOf("user_id" to user.user_id, "user_login" to user.user_login, "user_name" to user.user_name,
                "user_type" to user.user_type, "user_sentra" to user.user_sentra)))
    }

    /** Today's tasks of the user, and the average time from check-in to check-out of their visits. */
    private fun getSt(user: User): Map<String, Any?> {
        val today = LocalDate.now().toString()
        val mine = seed.st.filter { it.petugas == user.user_id }
        val done = visits.filter { it.userId == user.user_id && it.checkout != null }
        val avg = if (done.isEmpty()) 0 else done.sumOf { Duration.between(it.checkin, it.checkout).seconds } / done.size
        return mapOf("status" to true, "message" to null,
            "data" to mine.filter { !it.crm }.map {
                mapOf("st_id" to it.st_id, "st_no" to it.st_no, "st_sentra" to it.st_sentra, "st_date" to today,
                    "st_barcode" to it.st_barcode, "petugas" to user.user_name, "isbank" to it.bank)
            },
            "data_crm" to mine.filter { it.crm }.map {
                mapOf("crm_st_id" to it.st_id, "crm_st_no" to it.st_no, "crm_st_sentra" to it.st_sentra,
                    "crm_st_date" to today, "petugas" to user.user_name, "segel_bank" to it.bank)
            },
            "sla_avg_hms" to "%02d:%02d:%02d".format(Locale.ROOT, avg / 3600, avg / 60 % 60, avg % 60))
    }

    private fun st(barcode: String?, crm: Boolean) =
        seed.st.find { it.crm == crm && (it.st_no == barcode || it.st_barcode == barcode) }

    private fun atm(id: String?) = seed.st.flatMap { it.atms }.find { it.id == id }
    private fun stOf(atm: Atm) = seed.st.first { atm in it.atms }
    private fun openVisit(atmId: String) = visits.find { it.atmId == atmId && it.checkout == null }

    private fun atmsOf(st: St?): Map<String, Any?> {
        st ?: return fail("Surat Tugas tidak ditemukan")
        return mapOf("status" to true, "message" to null, "data" to st.atms.map { atm ->
            val total = atm.pengisian.sumOf { it.total.orEmpty().replace(".", "").toLongOrNull() ?: 0 }.toString()
            val session = if (openVisit(atm.id) != null) 1 else 0
            if (st.crm) {
                CrmAtmDto(atm.id, atm.name, atm.owner, total, st.st_no, atm.lat?.toDoubleOrNull(),
                    atm.lng?.toDoubleOrNull(), session)
            } else {
                AtmByStItem(atm.id, st.bank, total, atm.name, atm.owner, st.st_barcode,
                    atmCoordinateLatitude = atm.lat, atmCoordinateLongitude = atm.lng, atmsession = session)
            }
        })
    }

    private fun checkin(user: User, atmId: String?, stNo: String?, at: String?): Map<String, Any?> {
        val atm = atm(atmId) ?: return fail("ATM tidak ditemukan")
        if (openVisit(atm.id) != null) return fail("ATM ${atm.id} sudah check-in")
        visits += Visit(user.user_id, atm.id, stNo.orEmpty(), LocalDateTime.parse(at, time))
        return mapOf("status" to true, "message" to "Check-in ${atm.name} berhasil")
    }

    private fun checkout(user: User, atmId: String?, at: String?): Map<String, Any?> {
        val visit = visits.find { it.atmId == atmId && it.userId == user.user_id && it.checkout == null }
            ?: return fail("ATM $atmId belum check-in")
        visit.checkout = LocalDateTime.parse(at, time)
        return mapOf("status" to true, "message" to "Check-out berhasil")
    }

    private fun reqKey(atmId: String?): Map<String, Any?> {
        val atm = atm(atmId) ?: return fail("ATM tidak ditemukan")
        return if (atm.kunci == null) {
            fail("Kombinasi kunci ATM ${atm.id} belum terdaftar")
        } else {
            mapOf("status" to true, "kunci" to atm.kunci, "message" to null)
        }
    }

    private fun segels(atmId: String?, barcode: String?): Any {
        val atm = atm(atmId) ?: return fail("ATM tidak ditemukan")
        val st = stOf(atm)
        if (barcode != st.st_barcode && barcode != st.st_no) return fail("ATM ${atm.id} tidak ada di ST $barcode")
        fun item(s: Segel) = SegelItem(s.segel_no, atm.id, st.st_no, s.total, s.nominal, s.pecahan, null, st.bank,
            atm.name, atm.owner, st.st_barcode, s.iscan, s.isfoto)
        return GetSegelResponse(true, null, atm.pengisian.map(::item), atm.pengambilan.map(::item))
    }

    /** The segel of that ATM in the list the endpoint names (pengisian or pengambilan, CRM or not). */
    private fun segelOf(endpoint: String, atmId: String?, segelNo: String?): Segel? {
        val atm = atm(atmId)?.takeIf { stOf(it).crm == endpoint.endsWith("_crm") } ?: return null
        return (if ("pengambilan" in endpoint) atm.pengambilan else atm.pengisian).find { it.segel_no == segelNo }
    }

    private fun scan(endpoint: String, atmId: String?, segelNo: String?): Map<String, Any?> {
        val segel = segelOf(endpoint, atmId, segelNo)
            ?: return mapOf("error" to true, "message" to "Segel $segelNo tidak terdaftar di ATM $atmId")
        segel.iscan = 1
        return mapOf("error" to false, "message" to "Segel $segelNo berhasil discan")
    }

    private fun uploadSegel(endpoint: String, atmId: String?, segelNo: String?, file: ByteArray?): Map<String, Any?> {
        val segel = segelOf(endpoint, atmId, segelNo) ?: return fail("Segel $segelNo tidak terdaftar di ATM $atmId")
        if (file == null || file.isEmpty()) return fail("File foto kosong")
        segel.isfoto = 1
        return mapOf("status" to true, "message" to "Foto segel $segelNo tersimpan", "data" to null)
    }

    private fun uploadAtm(atmId: String?, file: ByteArray?): Map<String, Any?> {
        val atm = atm(atmId) ?: return fail("ATM tidak ditemukan")
        if (file == null || file.isEmpty()) return fail("File foto kosong")
        return mapOf("status" to true, "message" to "Foto kondisi ${atm.name} tersimpan")
    }

    private fun record(required: String, f: Map<String, String>, message: String): Map<String, Any?> =
        if (f[required].isNullOrBlank()) {
            fail("$required kosong")
        } else {
            mapOf("status" to true, "message" to message)
        }

    companion object {
        /** One server per test JVM: the app reads soa.baseUrl once, when it first builds its client. */
        val shared: SoaStubServer by lazy {
            SoaStubServer().start(0).also { System.setProperty("soa.baseUrl", it.baseUrl) }
        }
    }
}
