/*
 * Runs a three-group editing form in a RecyclerView for the stamp request held in stampBean. Group
 * 0 has a header with the request's fields. Group 1 has the approval header, with the process
 * members as children. Group 2 has the attachments header, the files as children and a notes
 * footer. Header taps start other activities with request codes 1 to 7 and 21, and their results
 * arrive in the hosting activity's onActivityResult, not here. Upload progress comes from
 * OptionsUploadService, which is bound while the adapter is attached to a RecyclerView; its status
 * callbacks edit stampBean.files and notify the matching child rows of group 2.
 */
package com.sysator.cicada.tools.finance.stamp.create

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.os.Environment
import android.os.IBinder
import android.provider.MediaStore
import android.view.View
import android.widget.EditText

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.getKeyString
import com.sysator.cicada.member.Params
import com.sysator.cicada.member.list.ProjectMemberActivity
import com.sysator.cicada.member.show.ProjectMemberNoOperationActivity
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.approval.process.ApprovalProcessActivity
import com.sysator.cicada.tools.calculator.getUriForFile
import com.sysator.cicada.tools.finance.autonumber.ChoiceAutoNumberActivity
import com.sysator.cicada.tools.finance.project.select.SelectActivity
import com.sysator.cicada.tools.finance.single.SingleChoiceActivity
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.PermissionHelper
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.lawcase.file.link.LinkActivity
import com.sysator.cicada.lawcase.file.upload.local.UploadActivity
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.footer_edit_contract_notes.view.*
import kotlinx.android.synthetic.main.header_edit_approval.view.*
import kotlinx.android.synthetic.main.header_edit_contract_options.view.*
import kotlinx.android.synthetic.main.header_edit_stamp.view.*
import kotlinx.android.synthetic.main.header_edit_stamp.view.groupApproval
import kotlinx.android.synthetic.main.header_edit_stamp.view.txtApprovalValue
import kotlinx.android.synthetic.main.item_comment_option_upload.view.*
import kotlinx.android.synthetic.main.item_project_perfect_process.view.*

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * Layout resource ids double as view types. projectEditable decides whether the project row is
 * tappable and which label it shows.
 */
class StampEditAdapter(val activity: Activity, private val projectEditable: Boolean)
  : GroupedRecyclerViewAdapter(activity) {

  /**
   * Set true by the number-row check when no project is chosen, and cleared when the project row
   * is tapped. Header 0 reads it to mark the label through getKeyString and isActivated.
   */
  var isProjectEmpty: Boolean = false
  var isTypeEmpty: Boolean = false
  /**
   * This class only clears it, when the count field is tapped. It is never set true here.
   */
  var isCountEmpty: Boolean = false
  var isApprovalEmpty: Boolean = false
  /**
   * Starts with today's date in yyyy.MM.dd, the same pattern the time row parses, and with the
   * session user as the stamp user.
   */
  var stampBean: StampBean =
    StampBean(
      time = DateTime.now().toString("yyyy.MM.dd"),
      user = SessionProvider.get().let { MemberBean(it.userId, it.userName, it.avatar, it.phoneNumber, it.colorFlag) }
    )
    get() = field
    set(value) {
      // Only reassigning the whole bean refreshes the list. Changing one of its fields notifies
      // nothing, so those paths call changeHeader or changeChild themselves.
      field = value
      changeDataSet()
    }
  /**
   * Read when the group 1 header binds, to show or hide groupApproval.
   */
  var useApproval: Boolean = false
    set(value) {
      field = value
      changeHeader(0)
    }
  /**
   * Assigned only in onServiceConnected. Reading it earlier throws
   * UninitializedPropertyAccessException; the delete handler catches that, but handleUploadFile
   * does not.
   */
  private lateinit var binder: OptionsUploadService.OptionsBinder

  /**
   * Holds the file made by the latest takePicture call. It stays after the camera is launched with
   * request code 7, and each new shot replaces it.
   */
  var file: File? = null

  /**
   * View types are already layout ids, so they are returned unchanged.
   */
  override fun getHeaderLayout(viewType: Int): Int {
    return viewType
  }

  override fun getChildLayout(viewType: Int): Int {
    return viewType
  }

  override fun getFooterLayout(viewType: Int): Int {
    return viewType
  }

  /**
   * Fixed groups: 0 is the form, 1 is the approval, 2 is the attachments.
   */
  override fun getGroupCount(): Int {
    return 3
  }

  /**
   * Group 0 never has children. As an example, a process with 3 members and 2 files gives counts
   * 0, 3 and 2; a null process or member list counts as 0.
   */
  override fun getChildrenCount(groupPosition: Int): Int {
    var count = 0
    when (groupPosition) {
      1 -> count = stampBean.approvalProcessBean?.members?.size ?: 0
      2 -> count = stampBean.files.size
    }
    return count
  }

  override fun hasHeader(groupPosition: Int): Boolean {
    return true
  }

  /**
   * Only the attachments group has a footer, the notes field.
   */
  override fun hasFooter(groupPosition: Int): Boolean {
    return groupPosition == 2
  }

  /**
   * Listeners are attached once per holder, so each one reads positions and stampBean when clicked
   * instead of capturing bound data.
   */
  override fun onViewHolderCreated(viewHolder: CacheViewHolder, viewType: Int) {
    when (viewType) {
      R.layout.item_comment_option_upload -> {
        viewHolder.containerView.txtName.paint?.isFakeBoldText = true
        viewHolder.containerView.iftDelete.setOnClickListener {
          // Converts the adapter position into an index in group 2, which must match the index in
          // stampBean.files.
          val position = getChildPositionForPosition(2, viewHolder.adapterPosition)
          try {
            // The binder is read before removeAt runs. Any exception, whether from a service that
            // is not connected or a stale position, falls back to a full refresh.
            binder.cancel(stampBean.files.removeAt(position))
            removeChild(2, position)
          } catch (e: Exception) {
            notifyDataSetChanged()
          }
        }
      }
      R.layout.header_edit_stamp -> {
        if (projectEditable) {
          viewHolder.containerView.iftRightAllow1.visibility = View.VISIBLE
          // The error mark is cleared and the header redrawn right away, before the chosen project
          // comes back as request code 1.
          viewHolder.containerView.txtProjectNameKey.singleClick {
            activity.startActivityForResult(SelectActivity.open(activity), 1)
            isProjectEmpty = false
            changeHeader(0)
          }
        } else {
          viewHolder.containerView.iftRightAllow1.visibility = View.GONE
        }
        viewHolder.containerView.txtTypeKey.singleClick {
          // The current type id is passed as the preselection. With no type chosen, the null id
          // becomes the string "null" through toString.
          it.isActivated = false
          isTypeEmpty = false
          changeHeader(0)
          activity.startActivityForResult(
            SingleChoiceActivity.getIntent(
              activity,
              "用章类型",
              "用章类型",
              stampBean.type?.id.toString()
            )
            , 2
          )
        }
        viewHolder.containerView.editCountValue.singleClick {
          // This clears isActivated directly without rebinding, so the label text keeps its error
          // form until the header next binds.
          it.openInputMethod()
          isCountEmpty = false
          viewHolder.containerView.txtCountKey.isActivated = false
        }
        // The count reaches stampBean only when the field loses focus. Empty text stores null.
        viewHolder.containerView.editCountValue.setOnFocusChangeListener { view, hasFocus ->
          if (!hasFocus) {
            val input = (view as EditText).editableText.toString()
            if (input.isEmpty()) {
              stampBean.count = null
            } else {
              stampBean.count = Integer.parseInt(input)
            }
          }
        }

        viewHolder.containerView.txtTimeKey.text = "用章时间"
        viewHolder.containerView.txtTimeKey.singleClick {
          // The stored time is parsed with the pattern it was written in. An empty time falls back
          // to today.
          val time = if (stampBean.time.isNotEmpty()) {
            DateTime.parse(stampBean.time, DateTimeFormat.forPattern("yyyy.MM.dd"))
          } else {
            DateTime.now()
          }
          showDatePicker(time)
        }

        viewHolder.containerView.txtUserKey.text = getKeyString("用章人*", false)
        viewHolder.containerView.txtUserKey.singleClick {
          // Picking the user needs a project id. Without one, only a toast is shown.
          if (stampBean.project == null) {
            ToastUtils.showToast("请先选择项目")
            return@singleClick
          }
          changeHeader(0)
          // Opens single-choice member selection for the project, with the current user
          // preselected, as request code 3.
          activity.startActivityForResult(
            ProjectMemberActivity.open(
              activity,
              Params(
                stampBean.project?.id ?: "",
                title = "用章人",
                type = Params.TYPE_SOURCE_FINANCE,
                selectedMember = arrayListOf<MemberBean>().apply {
                  add(stampBean.user)
                },
                singleChoice = true
              )
            )
            , 3
          )
        }

      }
      R.layout.header_edit_approval -> {
        // Needs a project. The current process id (or "") and the project id go to the picker, and
        // the result returns as request code 4.
        viewHolder.containerView.txtApprovalKey.singleClick {
          if (stampBean.project == null) {
            ToastUtils.showToast("请先选择项目")
            return@singleClick
          }
          isApprovalEmpty = false
          changeHeader(0)
          activity.startActivityForResult(
            ApprovalProcessActivity.open(
              activity,
              stampBean.approvalProcessBean?.id ?: "",
              4,
              stampBean.project?.id ?: ""
            )
            , 4
          )
        }
      }
      R.layout.header_edit_contract_options -> {
        // Menu positions 0, 1 and 2 map to linking an existing file (code 5), uploading a local
        // file (code 6) and taking a photo (code 7).
        viewHolder.containerView.txtFileKey.singleClick {
          if (stampBean.project == null) {
            ToastUtils.showToast("请先选择项目")
            return@singleClick
          }
          val popup = BottomActionPopupWindow(mContext)
          popup.setItems(arrayListOf("关联附件", "上传附件", "拍照上传"))
          popup.setItemCheckedListener {
            when (it) {
              0 -> {
                activity.startActivityForResult(
                  LinkActivity.newIntent(
                    activity,
                    stampBean.project?.id ?: "",
                    null,
                    "用章"
                  ), 5
                )
              }
              1 -> {
                // The upload path always goes through PermissionHelper.request. The camera path
                // skips the request when all three permissions are already granted.
                PermissionHelper.request(
                  activity as FragmentActivity,
                  object : PermissionHelper.PermissionCallback {
                    override fun onSuccess() {
                      activity.startActivityForResult(
                        UploadActivity.getIntent(
                          activity,
                          stampBean.project?.id ?: ""
                        ), 6
                      )
                    }
                  }, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                  android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
              }
              2 -> {
                val permissions = arrayOf(
                  android.Manifest.permission.CAMERA,
                  android.Manifest.permission.READ_EXTERNAL_STORAGE,
                  android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                if (PermissionHelper.hasPermission(activity, *permissions)) {
                  takePicture()
                } else {
                  PermissionHelper.request(
                    activity as FragmentActivity,
                    object : PermissionHelper.PermissionCallback {
                      override fun onSuccess() {
                        takePicture()
                      }
                    }, *permissions
                  )
                }
              }
            }
          }
          // The popup is anchored to the window decor view, which assumes mContext is an Activity.
          popup.show((mContext as Activity).window.decorView)
        }
      }
      R.layout.footer_edit_contract_notes -> {
        viewHolder.containerView.editNotes.singleClick {
          it.openInputMethod()
        }
        // Like the count, the remark is committed only when focus leaves the field.
        viewHolder.containerView.editNotes.setOnFocusChangeListener { view, hasFocus ->
          if (!hasFocus) {
            val input = (view as EditText).editableText.toString()
            stampBean.remark = input
          }
        }
      }
    }
  }

  override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
    when (groupPosition) {
      0 -> {
        // Each label is built with its empty flag so that a missing required field is marked, and
        // isActivated carries the same state for styling.
        holder.containerView.txtProjectNameKey.text =
          getKeyString(if (projectEditable) "选择项目*" else "项目*", isProjectEmpty)
        holder.containerView.txtProjectNameKey.isActivated = isProjectEmpty
        holder.containerView.txtTypeKey.text = getKeyString("用章类型*", isTypeEmpty)
        holder.containerView.txtTypeKey.isActivated = isTypeEmpty
        holder.containerView.txtCountKey.text = getKeyString("用章份数*", isCountEmpty)
        holder.containerView.txtCountKey.isActivated = isCountEmpty

        holder.containerView.txtProjectNameValue.text = stampBean.project?.name
        holder.containerView.txtTypeValue.text = stampBean.type?.name
        holder.containerView.editCountValue.setText(stampBean.count?.toString())
        holder.containerView.txtTimeValue.text = stampBean.time
        holder.containerView.txtProjectNumberValue.text = stampBean.caseNumberInfo?.content

        // The listener is set on every bind. It checks the project first and then the type, sets
        // the matching flag and redraws. Only when both exist does it open auto-number choice with
        // request code 21, using the type id and the project's lawFirmId.
        holder.containerView.txtProjectNumberKey.singleClick {
          when {
            stampBean.project == null -> {
              isProjectEmpty = true
              ToastUtils.showToast("请选择项目")
              changeHeader(0)
            }
            stampBean.type == null -> {
              isTypeEmpty = true
              ToastUtils.showToast("请选择用章类型")
              changeHeader(0)
            }
            else -> (mContext as BaseActivity).startActivityWithTransition(
              ChoiceAutoNumberActivity.newInstance(
                mContext,
                stampBean.type!!.id,
                stampBean.project!!.lawFirmId,
                stampBean.caseNumberInfo,
                "用章编号"
              ), 21
            )
          }
        }

        // The user row stays as previously bound until a project exists, even though
        // stampBean.user already holds the session user.
        if (stampBean.project != null) {
          holder.containerView.txtUserValue.text = stampBean.user.username
          holder.containerView.iftUserValue.loadAvatar(stampBean.user)
        }
      }
      1 -> {
        // Group 2 has no binding branch here; its header holds only the attachment key.
        holder.containerView.txtApprovalKey.text = getKeyString("审批*", isApprovalEmpty)
        holder.containerView.groupApproval.visibility = if (useApproval) View.VISIBLE else View.GONE
        holder.containerView.txtApprovalKey.isActivated = isApprovalEmpty

        holder.containerView.txtApprovalValue.text = stampBean.approvalProcessBean?.name
      }
    }
  }

  override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {
    // Called only for group 2, since hasFooter allows no other group.
    holder.containerView.editNotes.setText(stampBean.remark)
  }

  override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
    val viewType = getChildViewType(groupPosition, childPosition)
    when (viewType) {
      R.layout.item_comment_option_upload -> {
        val fileInfo = stampBean.files[childPosition]
        holder.containerView.txtName.text = fileInfo.name
        holder.containerView.iftIcon.loadFileIcon(fileInfo)
        // Idle, running and paused show the progress bar; error and success show text instead. Any
        // other state leaves the recycled row's views as they were.
        when (fileInfo.uploadInfo.state) {
          // still in progress
          OptionsUploadService.STATUS_IDLE, OptionsUploadService.STATUS_RUNNING, OptionsUploadService.STATUS_PAUSE -> {
            holder.containerView.progressBar.visibility = View.VISIBLE
            holder.containerView.progressBar.progress = fileInfo.uploadInfo.progress
            holder.containerView.txtStatus.visibility = View.GONE
          }
          // upload failed
          OptionsUploadService.STATUS_ERROR -> {
            holder.containerView.progressBar.visibility = View.GONE
            holder.containerView.txtStatus.visibility = View.VISIBLE
            holder.containerView.txtStatus.isActivated = false
            holder.containerView.txtStatus.text = "上传失败"
          }
          // upload finished, show the file size
          OptionsUploadService.STATUS_SUCCESS -> {
            holder.containerView.progressBar.visibility = View.GONE
            holder.containerView.txtStatus.visibility = View.VISIBLE
            holder.containerView.txtStatus.isActivated = false
            // The size is a string. When it parses as a number of bytes, as with "2048", it is
            // formatted by FileUtils.fileSize; otherwise the raw text is shown.
            holder.containerView.txtStatus.text =
              fileInfo.size.toLongOrNull()?.let { FileUtils.fileSize(it) } ?: fileInfo.size
          }
        }
      }
      R.layout.item_project_perfect_process -> {
        // The bottom divider shows on every row except the last, and the top divider only on the
        // first. With 3 members, row 0 gets both, row 1 only the bottom and row 2 neither.
        holder.containerView.divider_bottom.visibility =
          if (childPosition != getChildrenCount(groupPosition) - 1) View.VISIBLE else View.GONE
        holder.containerView.divider_top.visibility =
          if (childPosition == 0) View.VISIBLE else View.GONE

        //设置流程信息
        val member = stampBean.approvalProcessBean?.members?.get(childPosition)
        // Each process member's children are the people shown as avatars in this row.
        val avatars = member?.children
        val count = avatars?.size ?: 0
        if (avatars != null && count != 0) {
          // Icon-font text is cleared before images load, so a recycled row shows no leftover
          // glyph.
          holder.containerView.iftProcessAvatar.text = ""
          holder.containerView.iftProcessAvatar_0.text = ""
          holder.containerView.iftProcessAvatar_1.text = ""
          holder.containerView.iftProcessAvatar_2.text = ""
          holder.containerView.iftProcessAvatar_3.text = ""

          // The main slot is always used. Extra slots fill from slot 3 toward slot 1: count 1 uses
          // no extras, 2 uses slot 3, 3 uses slots 3 and 2, and 4 or more uses all three.
          when {
            count == 1 -> {
              holder.containerView.iftProcessAvatar_1.visibility = View.INVISIBLE
              holder.containerView.txtProcessUsername_1.visibility = View.INVISIBLE
              holder.containerView.iftProcessAvatar_2.visibility = View.INVISIBLE
              holder.containerView.txtProcessUsername_2.visibility = View.INVISIBLE
              holder.containerView.iftProcessAvatar_3.visibility = View.INVISIBLE
              holder.containerView.txtProcessUsername_3.visibility = View.INVISIBLE
            }
            count == 2 -> {
              holder.containerView.iftProcessAvatar_1.visibility = View.INVISIBLE
              holder.containerView.txtProcessUsername_1.visibility = View.INVISIBLE
              holder.containerView.iftProcessAvatar_2.visibility = View.INVISIBLE
              holder.containerView.txtProcessUsername_2.visibility = View.INVISIBLE
              holder.containerView.iftProcessAvatar_3.visibility = View.VISIBLE
              holder.containerView.txtProcessUsername_3.visibility = View.VISIBLE
            }
            count == 3 -> {
              holder.containerView.iftProcessAvatar_1.visibility = View.INVISIBLE
              holder.containerView.txtProcessUsername_1.visibility = View.INVISIBLE
              holder.containerView.iftProcessAvatar_2.visibility = View.VISIBLE
              holder.containerView.txtProcessUsername_2.visibility = View.VISIBLE
              holder.containerView.iftProcessAvatar_3.visibility = View.VISIBLE
              holder.containerView.txtProcessUsername_3.visibility = View.VISIBLE
            }
            else -> {
              holder.containerView.iftProcessAvatar_1.visibility = View.VISIBLE
              holder.containerView.txtProcessUsername_1.visibility = View.VISIBLE
              holder.containerView.iftProcessAvatar_2.visibility = View.VISIBLE
              holder.containerView.txtProcessUsername_2.visibility = View.VISIBLE
              holder.containerView.iftProcessAvatar_3.visibility = View.VISIBLE
              holder.containerView.txtProcessUsername_3.visibility = View.VISIBLE
            }
          }

          // The loop index picks the slot (0 is main, 1 is slot 3, 2 is slot 2, 3 is slot 1) and
          // the people go in reverse. For count 3 that puts avatars[2] in main, avatars[1] in slot
          // 3 and avatars[0] in slot 2. For count 5, main shows the "more" icon, slots 3, 2 and 1
          // get avatars[2], [1] and [0], and indexes 4 and up match no branch.
          for (i in 0 until count) {
            when (i) {
              0 -> {
                if (count > 3) {
                  holder.containerView.iftProcessAvatar_0.visibility = View.VISIBLE
                  holder.containerView.iftProcessAvatar.visibility = View.GONE

                  holder.containerView.iftProcessAvatar_0.setIcon(0, 14, R.string.icon_more)
                  holder.containerView.txtProcessUsername.text = "更多"
                } else {
                  holder.containerView.iftProcessAvatar.visibility = View.VISIBLE
                  holder.containerView.iftProcessAvatar_0.visibility = View.GONE

                  val item = when (count) {
                    3 -> avatars[2]
                    2 -> avatars[1]
                    else -> avatars[0]
                  }
                  holder.containerView.iftProcessAvatar.loadAvatar(item)
                  holder.containerView.txtProcessUsername.text = item.name
                }
              }
              1 -> {
                val item = when {
                  count > 3 -> avatars[2]
                  count == 3 -> avatars[1]
                  else -> avatars[0]
                }
                holder.containerView.iftProcessAvatar_3.loadAvatar(item)
                holder.containerView.txtProcessUsername_3.text = item.name
              }
              2 -> {
                val item = if (count > 3) avatars[1] else avatars[0]
                holder.containerView.iftProcessAvatar_2.loadAvatar(item)
                holder.containerView.txtProcessUsername_2.text = item.name
              }
              3 -> {
                val item = avatars[0]
                holder.containerView.iftProcessAvatar_1.loadAvatar(item)
                holder.containerView.txtProcessUsername_1.text = item.name
              }
            }
          }

          // A full list opens only when some people are hidden behind "more", that is for 4 or
          // more.
          holder.itemView.singleClick {
            if (count < 4) return@singleClick
            mContext.startActivity(ProjectMemberNoOperationActivity.open(mContext, avatars))
          }
        } else {
          // With no people, every slot is hidden and the click is removed, so a recycled row keeps
          // neither old avatars nor an old listener.
          holder.containerView.iftProcessAvatar.visibility = View.INVISIBLE
          holder.containerView.iftProcessAvatar_0.visibility = View.GONE
          holder.containerView.txtProcessUsername.text = ""
          holder.containerView.iftProcessAvatar_1.visibility = View.INVISIBLE
          holder.containerView.txtProcessUsername_1.visibility = View.INVISIBLE
          holder.containerView.iftProcessAvatar_2.visibility = View.INVISIBLE
          holder.containerView.txtProcessUsername_2.visibility = View.INVISIBLE
          holder.containerView.iftProcessAvatar_3.visibility = View.INVISIBLE
          holder.containerView.txtProcessUsername_3.visibility = View.INVISIBLE
          holder.itemView.setOnClickListener(null)
        }
        // Uses the same 4-person threshold as the click handler. The number text shows the count
        // followed by the approval suffix.
        holder.containerView.iftProcessMore.visibility = if (count >= 4) View.VISIBLE else View.INVISIBLE
        holder.containerView.txtNumber.text = "${count}人审批"
      }
    }
  }

  /**
   * Group 0 has no children, so its 0 is never used as a layout.
   */
  override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
    return when (groupPosition) {
      1 -> R.layout.item_project_perfect_process
      2 -> R.layout.item_comment_option_upload
      else -> 0
    }
  }

  override fun getHeaderViewType(groupPosition: Int): Int {
    return when (groupPosition) {
      0 -> R.layout.header_edit_stamp
      1 -> R.layout.header_edit_approval
      2 -> R.layout.header_edit_contract_options
      else -> 0
    }
  }

  override fun getFooterViewType(groupPosition: Int): Int {
    return when (groupPosition) {
      else -> R.layout.footer_edit_contract_notes
    }
  }

  private fun showDatePicker(defaultTime: DateTime) {
    val dialog =
      DatePickerDialog(activity, null, defaultTime.year, defaultTime.monthOfYear - 1, defaultTime.dayOfMonth)
    // One listener serves both buttons. Both dismiss the dialog, and only the positive button
    // writes the date and redraws header 0.
    val positiveListener = DialogInterface.OnClickListener { dialog, which ->
      dialog.dismiss()
      if (which == DialogInterface.BUTTON_POSITIVE) {
        val picker = (dialog as DatePickerDialog).datePicker
        val year = picker.year
        val month = picker.month + 1
        val day = picker.dayOfMonth
        // Only the date part is kept, formatted as yyyy.MM.dd so the time row can parse it again.
        val time = defaultTime.withYear(year).withMonthOfYear(month).withDayOfMonth(day).toString("yyyy.MM.dd")
        stampBean.time = time
        changeHeader(0)
      }
    }
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", positiveListener)
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", positiveListener)
    dialog.setMessage("请选择日期")
    dialog.show()
  }

  override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
    // BIND_AUTO_CREATE creates the service if needed. The connection callback then supplies the
    // binder some time later, not during this call.
    val intent = Intent(activity, OptionsUploadService::class.java)
    activity.bindService(intent, connection, Context.BIND_AUTO_CREATE)
    super.onAttachedToRecyclerView(recyclerView)
  }

  override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
    super.onDetachedFromRecyclerView(recyclerView)
    // Unbinding ends the connection made on attach; it does not by itself call
    // onServiceDisconnected.
    activity.unbindService(connection)
  }

  /**
   * A property initialized at construction, so it already exists when onAttachedToRecyclerView
   * passes it to bindService.
   */
  val connection: ServiceConnection = object : ServiceConnection {
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
      binder = service as OptionsUploadService.OptionsBinder
      // All job changes the service reports for this binding come through this handler.
      binder.setStatusHandler(object : OptionsUploadService.StatusHandler() {
        // The row binding uses the same status codes.
        override fun onStatusChanged(jobInfo: FileBean, status: Int) {
          // The state is written onto the bean the service passes, which is the object kept in or
          // added to the list.
          jobInfo.uploadInfo.state = status
          when (status) {
            // new job: append it to the file list
            OptionsUploadService.STATUS_IDLE -> {
              // A new job is appended and announced as the last child of group 2, keeping list
              // order and child order equal.
              stampBean.files.add(jobInfo)
              insertChild(2, stampBean.files.size - 1)
            }
            OptionsUploadService.STATUS_RUNNING, OptionsUploadService.STATUS_PAUSE, OptionsUploadService.STATUS_ERROR, OptionsUploadService.STATUS_SUCCESS -> {
              // Found by FileBean equality. The service's object replaces the stored one, and jobs
              // not in the list (index -1) are ignored.
              val index = stampBean.files.indexOf(jobInfo)
              if (index >= 0) {
                stampBean.files[index] = jobInfo
                changeChild(2, index)
              }
            }
            // job removed
            OptionsUploadService.STATUS_CANCELED -> {
              // After removal the old index is unknown, so the whole group 2 is refreshed.
              stampBean.files.remove(jobInfo)
              changeChildren(2)
            }
          }
        }
      })
    }

    override fun onServiceDisconnected(name: ComponentName) {
      // cancel the jobs that are still in progress
      for (info in stampBean.files) {
        // Failed and finished files are left alone.
        if (info.uploadInfo.state < OptionsUploadService.STATUS_ERROR) {
          binder.cancel(info)
        }
      }
    }
  }

  /**
   * 处理新上传的文件
   */
  fun handleUploadFile(file: FileBean) {
    // No row is added here; one appears only when the service reports STATUS_IDLE for this file.
    // The service must already be connected.
    binder.start(file)
  }

  /**
   * 处理新关联的文件
   */
  fun handleLinkFile(file: FileBean) {
    // Linked files skip the service and are appended directly as the last child. Their existing
    // uploadInfo.state decides how the row looks.
    stampBean.files.add(file)
    insertChild(2, stampBean.files.size - 1)
  }

  /**
   * 照相获图片
   */
  fun takePicture() {
    try {
      // Uses the app's external pictures directory when storage is mounted, and the internal files
      // directory otherwise, each with a "temp" subfolder.
      val storageDir: File = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
        File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath, "temp")
      } else {
        File(activity.filesDir, "temp")
      }
      if (!storageDir.exists()) {
        // mkdir creates only the last folder, which is enough because the parent directory belongs
        // to the app.
        storageDir.mkdir()
      }
      // The name is unique only to the second. A second shot in the same second gets the same
      // name, and createNewFile then returns false instead of throwing.
      val format = SimpleDateFormat("yyyyMMddHHmmss")
      val calendar = Calendar.getInstance()
      val fileName = "IMG_${format.format(calendar.time)}.jpeg"
      file = File(storageDir, fileName)
      file!!.createNewFile()

      val imageUri = getUriForFile(activity, file!!)
      val intent = Intent()
      intent.action = MediaStore.ACTION_IMAGE_CAPTURE
      // EXTRA_OUTPUT makes the camera write the full image into file, so the result with code 7
      // carries no image data to read.
      intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)

      // If createNewFile throws IOException, only the stack trace is printed and no camera is
      // started.
      activity.startActivityForResult(intent, 7)
    } catch (e: IOException) {
      e.printStackTrace()
    }
  }

}
