/*
 * Response body whose exists list becomes the related-document result.
 */
package com.sysator.cicada.tools.bigdata.cases.document

class RelatedDocResponse(val exists: List<RelatedDoc>)
