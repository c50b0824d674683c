/*
 * Declares the SOA server endpoints as Retrofit suspend functions, all sent as POST to paths
 * relative to the client's base URL. login is the only call without an Authorization header, and
 * it sends form-encoded credentials; every other call takes the header value from its caller and
 * forwards it as given. Request and response objects are converted to and from JSON by the Gson
 * converter the client installs. Form fields and multipart parts bypass that converter and go out
 * under the names in their annotations.
 */
package com.mobile.soa.data.api

import com.mobile.soa.GetAtmCrmByStBarcodeRequest
import com.mobile.soa.GetAtmCrmByStBarcodeResponse
import com.mobile.soa.data.api.dto.CheckinRequest
import com.mobile.soa.data.api.dto.CheckoutRequest
import com.mobile.soa.data.api.dto.GetSegelRequest
import com.mobile.soa.data.api.dto.GetSegelResponse
import com.mobile.soa.data.api.dto.IdentifikasiKasetRequest
import com.mobile.soa.data.api.dto.IdentifikasiKasetResponse
import com.mobile.soa.data.api.dto.LoginResponse
import com.mobile.soa.data.api.dto.OcrResultRequest
import com.mobile.soa.data.api.dto.OcrResultResponse
import com.mobile.soa.data.api.dto.ReqKeyRequest
import com.mobile.soa.data.api.dto.ReqKeyResponse
import com.mobile.soa.data.api.dto.ScanSegelRequest
import com.mobile.soa.data.api.dto.ScanSegelResponse
import com.mobile.soa.data.api.dto.UploadFotoResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Retrofit interface untuk SOA API
 */
interface SoaApiService {

    // ── AUTH ──────────────────────────────────────────────
    @FormUrlEncoded
    @POST("apiv2/login")
    suspend fun login(
        @Field("user_login") userLogin: String,
        @Field("user_password") userPassword: String
    ): LoginResponse

    /**
     * The CheckinRequest is serialised to a JSON body by Gson; the call gets back the generic
     * BasicResponse.
     */
    @POST("apiv2/checkin")
    suspend fun checkin(
        @Header("Authorization") authHeader: String,
        @Body body: CheckinRequest
    ): BasicResponse

    /**
     * Mirrors checkin: same header, a JSON body and BasicResponse, differing only in path and
     * request type.
     */
    @POST("apiv2/checkout")
    suspend fun checkout(
        @Header("Authorization") authHeader: String,
        @Body body: CheckoutRequest
    ): BasicResponse

    /**
     * Takes only the header, so the POST carries no body fields; any filtering by date has to
     * happen on the server.
     */
    @POST("apiv2/get_st")
    suspend fun getStToday(
        @Header("Authorization") authHeader: String
    ): StTodayResponse

    @POST("apiv2/reqkey")
    suspend fun reqKey(
        @Header("Authorization") authHeader: String,
        @Body body: ReqKeyRequest
    ): ReqKeyResponse

    /**
     * Sends the request as JSON and returns AtmByStResponse.
     */
    @POST("apiv2/get_atm_by_st_barcode")
    suspend fun getAtmByStBarcode(
        @Header("Authorization") authHeader: String,
        @Body body: GetAtmByStBarcodeRequest
    ): AtmByStResponse

    /**
     * Same shape as getAtmByStBarcode but with request and response types from the com.mobile.soa
     * package.
     */
    @POST("apiv2/get_atm_crm_by_st_barcode")
    suspend fun getAtmCrmByStBarcode(
        @Header("Authorization") authHeader: String,
        @Body body: GetAtmCrmByStBarcodeRequest
    ): GetAtmCrmByStBarcodeResponse

    /**
     * Sends GetSegelRequest as JSON.
     */
    @POST("apiv2/get_segel")
    suspend fun getSegel(
        @Header("Authorization") authHeader: String,
        @Body body: GetSegelRequest
    ): GetSegelResponse

    /**
     * Shares GetSegelResponse with getSegel but sends five form-encoded string fields instead of a
     * JSON body, so both callers must build their inputs differently.
     */
    @FormUrlEncoded
    @POST("apiv2/get_segel_crm")
    suspend fun getSegelCrm(
        @Header("Authorization") authHeader: String,
        @Field("isbank") isbank: String,
        @Field("isdate") isdate: String,
        @Field("ispetugas") ispetugas: String,
        @Field("atm") atm: String,
        @Field("st_barcode") stBarcode: String
    ): GetSegelResponse

    /**
     * This call and the three below take the same ScanSegelRequest and return ScanSegelResponse,
     * so the path is the only thing that decides which server variant handles the scan.
     */
    @POST("apiv2/scan_segel")
    suspend fun scanSegel(
        @Header("Authorization") authHeader: String,
        @Body body: ScanSegelRequest
    ): ScanSegelResponse

    /**
     * Same request and response types as scanSegel; only the path differs.
     */
    @POST("apiv2/scan_segel_crm")
    suspend fun scanSegelCrm(
        @Header("Authorization") authHeader: String,
        @Body body: ScanSegelRequest
    ): ScanSegelResponse

    @POST("apiv2/scan_segel_pengambilan")
    suspend fun scanSegelPengambilan(
        @Header("Authorization") authHeader: String,
        @Body body: ScanSegelRequest
    ): ScanSegelResponse

    @POST("apiv2/scan_segel_pengambilan_crm")
    suspend fun scanSegelPengambilanCrm(
        @Header("Authorization") authHeader: String,
        @Body body: ScanSegelRequest
    ): ScanSegelResponse

    /**
     * The unnamed file part must be a MultipartBody.Part because Retrofit takes its form name from
     * the part itself; each RequestBody is sent under its annotated name.
     */
    @Multipart
    @POST("apiv2/uploadimage_pengisian")
    suspend fun uploadFotoSegel(
        @Header("Authorization") authHeader: String,
        @Part file: MultipartBody.Part,
        @Part("segel_no") segelNo: RequestBody,
        @Part("atm") atm: RequestBody,
        @Part("lat") lat: RequestBody,
        @Part("lng") lng: RequestBody
    ): UploadFotoResponse

    /**
     * Same parts as uploadFotoSegel, posted to a different path.
     */
    @Multipart
    @POST("apiv2/uploadimage_pengambilan")
    suspend fun uploadFotoSegelPengambilan(
        @Header("Authorization") authHeader: String,
        @Part file: MultipartBody.Part,
        @Part("segel_no") segelNo: RequestBody,
        @Part("atm") atm: RequestBody,
        @Part("lat") lat: RequestBody,
        @Part("lng") lng: RequestBody
    ): UploadFotoResponse

    /**
     * Adds an stno part to the five parts used by uploadFotoSegelPengambilan.
     */
    @Multipart
    @POST("apiv2/uploadimage_pengambilan_crm")
    suspend fun uploadFotoSegelPengambilanCrm(
        @Header("Authorization") authHeader: String,
        @Part file: MultipartBody.Part,
        @Part("segel_no") segelNo: RequestBody,
        @Part("atm") atm: RequestBody,
        @Part("lat") lat: RequestBody,
        @Part("lng") lng: RequestBody,
        @Part("stno") stno: RequestBody
    ): UploadFotoResponse

    /**
     * Takes the same six parts as uploadFotoSegelPengambilanCrm and differs only in path.
     */
    @Multipart
    @POST("apiv2/uploadimage_pengisian_crm")
    suspend fun uploadFotoSegelPengisianCrm(
        @Header("Authorization") authHeader: String,
        @Part file: MultipartBody.Part,
        @Part("segel_no") segelNo: RequestBody,
        @Part("atm") atm: RequestBody,
        @Part("lat") lat: RequestBody,
        @Part("lng") lng: RequestBody,
        @Part("stno") stno: RequestBody
    ): UploadFotoResponse

    /**
     * Sends user_id, stno and note in place of segel_no, lat and lng, and returns ApiResponse
     * rather than UploadFotoResponse.
     */
    @Multipart
    @POST("apiv2/upload_atm_condition")
    suspend fun uploadAtmCondition(
        @Header("Authorization") authHeader: String,
        @Part file: MultipartBody.Part,
        @Part("user_id") userId: RequestBody,
        @Part("atm") atm: RequestBody,
        @Part("stno") stno: RequestBody,
        @Part("note") note: RequestBody
    ): ApiResponse

    /**
     * Identifikasi kaset dari hasil OCR segel
     */
    @POST("apiv2/identifikasi_kaset")
    suspend fun identifikasiKaset(
        @Header("Authorization") authHeader: String,
        @Body body: IdentifikasiKasetRequest
    ): IdentifikasiKasetResponse

    /**
     * Submit hasil OCR ke server
     */
    @POST("apiv2/ocrresult")
    suspend fun submitOcrResult(
        @Header("Authorization") authHeader: String,
        @Body body: OcrResultRequest
    ): OcrResultResponse
}
