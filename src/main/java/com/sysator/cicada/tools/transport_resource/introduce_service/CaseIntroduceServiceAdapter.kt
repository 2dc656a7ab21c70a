/*
 * Builds the list adapter for the case resource service introduction screen, where each
 * CaseIntroduceService row picks one of four layouts from its adapterType text. The adapter is
 * created lazily on first access. The view-type numbers defined inside that block are shared by
 * getItemViewType, onCreateViewHolder and onBindViewHolder. Both button rows open
 * CaseResourceTransportActivity through openCooperationOrAcceptActivity, passing 0 for
 * cooperation, 1 for accept, and the full adapterList.
 */
package com.sysator.cicada.tools.transport_resource.introduce_service

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.R
import com.sysator.cicada.bean.CaseIntroduceService
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.transport_resource.CaseResourceTransportActivity

//案源服务介绍的适配器类
class CaseIntroduceServiceAdapter(val activity: Activity, val adapterList: ArrayList<CaseIntroduceService>) {

    /**
     * Built once, on first access. The four local constants below are the view-type ids that all
     * three overrides compare against, so a new row kind needs a constant, a string branch, a
     * layout branch and a bind branch.
     */
    val adapter: StatusWrapper<CacheViewHolder> by lazy {
        //介绍顶部
        val itemTop = 1
        //第一排按钮
        val itemFirstButton = 2
        //人物介绍
        val itemPeopleIntroduce = 3
        //最后一排按钮
        val itemBottomButton = 4
        StatusWrapper<CacheViewHolder>().apply {
            setClient(object : AutoRefreshAdapter<CacheViewHolder, CaseIntroduceService>() {
                override fun getItemViewType(position: Int): Int {
                    // Maps the row's adapterType text to a view type: for example, a row whose
                    // adapterType is "人物详情" yields 3 and so gets the detail layout.
                    val type = get(position).adapterType
                    return when (type) {
                        "最后一排按钮" -> {
                            itemBottomButton
                        }
                        "第一排按钮" -> {
                            itemFirstButton
                        }
                        "人物详情" -> {
                            itemPeopleIntroduce
                        }
                        "头部介绍" -> {
                            itemTop
                        }
                        else -> {
                            // Text matching none of the four strings falls back to the base
                            // adapter's value. Unless that value is 1, 2 or 3, the else branches
                            // below treat the row as a bottom button row.
                            super.getItemViewType(position)
                        }
                    }
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                    return when (viewType) {
                        itemTop -> {
                            // Inflating with attachToRoot false leaves attaching the item view to
                            // the RecyclerView itself.
                            CacheViewHolder(activity.layoutInflater.inflate(R.layout.item_view_case_introduce_service, parent, false))
                        }
                        itemFirstButton -> {
                            CacheViewHolder(activity.layoutInflater.inflate(R.layout.item_view_case_introduce_service_jump_botton, parent, false))
                        }
                        itemPeopleIntroduce -> {
                            CacheViewHolder(activity.layoutInflater.inflate(R.layout.item_view_case_introduce_service_detail, parent, false))
                        }
                        else -> {
                            // Reached for itemBottomButton and for any fallback type from
                            // getItemViewType.
                            CacheViewHolder(activity.layoutInflater.inflate(R.layout.item_view_case_introduce_service_jump_botton_bottom, parent, false))
                        }
                    }
                }

                override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                    when (holder.itemViewType) {
                        // The header layout is shown as inflated, and nothing from the row data is
                        // bound into it.
                        itemTop -> {
                        }
                        itemFirstButton -> {
                            val cooperation = holder.containerView.findViewById<TextView>(R.id.btCooperation)
                            // In both button rows the cooperation button passes 0 and the accept
                            // button passes 1.
                            cooperation.singleClick {
                                openCooperationOrAcceptActivity(0)
                            }
                            val accept = holder.containerView.findViewById<TextView>(R.id.btAccept)
                            accept.singleClick {
                                openCooperationOrAcceptActivity(1)
                            }
                        }
                        itemPeopleIntroduce -> {
                            // Glide.with(activity) ties the image request to the activity's
                            // lifecycle, and imageUrl comes from the row at this position.
                            Glide.with(activity).load(get(position).imageUrl).into(holder.containerView.findViewById<ImageView>(R.id.portraitImage))
                            holder.containerView.findViewById<TextView>(R.id.tvName).apply {
                                text = get(position).name
                            }
                            holder.containerView.findViewById<TextView>(R.id.tvAchievement).apply {
                                text = get(position).achievement
                            }
                            holder.containerView.findViewById<TextView>(R.id.tvIntroduceDetail).apply {
                                text = get(position).introduceContent
                            }
                        }

                        else -> {
                            // The bottom row looks up its own button ids but launches the same two
                            // actions as the first row.
                            val cooperation = holder.containerView.findViewById<TextView>(R.id.btCooperationBottom)
                            cooperation.singleClick {
                                openCooperationOrAcceptActivity(0)
                            }
                            val accept = holder.containerView.findViewById<TextView>(R.id.btAcceptBottom)
                            accept.singleClick {
                                openCooperationOrAcceptActivity(1)
                            }
                        }
                    }
                }
            })
        }
    }

    private fun openCooperationOrAcceptActivity(type: Int) {
        // Hands over the chosen type together with the whole adapterList, not just the tapped row.
        activity.startActivity(CaseResourceTransportActivity.newIntent(activity, type, adapterList))
    }
}
