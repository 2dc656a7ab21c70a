package com.sysator.cicada.tools.bigdata

import com.google.gson.annotations.SerializedName

// 评估信息
class Assessibility(@SerializedName("exist_preRoundCase") val relatedDoc: Int)
