/*
 * Holds one page of project records plus nullable current, size and total counters that default to
 * 0.
 */
package com.sysator.cicada.cooperate.entity

import com.sysator.cicada.cooperate.net.ProjectRecordBean

data class RecordListResponse(val current:Int?=0,
                              val size:Int?=0,
                              val total:Int?=0,
                              val records:ArrayList<ProjectRecordBean>)
