/*
 * Document lists reuse the row top-gap decoration under their own name.
 */
package com.sysator.cicada.lawcase.file.upload.local.document

import com.sysator.cicada.lawcase.RowSpaceDecoration

typealias DocumentDecoration = RowSpaceDecoration
