package com.sysator.cicada.tools.ocr.upload.sort

import com.branezo.recyclerviewhelper.itemdecoration.GridLayoutItemDecoration

/** Grid spacing of the page thumbnails: outer margins and gaps between cells, in px. */
class SortItemDecoration : GridLayoutItemDecoration()
