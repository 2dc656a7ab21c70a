package com.sysator.cicada.tools.bigdata.legal.content

/**
 * One paragraph of a regulation's body, as HTML.
 */
class Paragraph(val text: String)
