package com.sysator.cicada.tools.ocr.upload.upload

/**
 * Upload parameters of an OCR file: callback.callback is Base64 JSON with callbackUrl and
 * callbackBody; data.create_ocr.ocr_id is the OCR record created for the file.
 */
data class OCRUploadCallback(
    val callback: Callback = Callback(),
    val data: Data = Data()
) {
    data class Callback(
        val callback: String = "",
        val file_id: String = "",
        val unique_id: String = "",
        val host: String = ""
    )

    data class Data(val create_ocr: CreateOcr = CreateOcr())

    data class CreateOcr(val ocr_id: String? = null)
}
