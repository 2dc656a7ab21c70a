#!/usr/bin/env python3
"""Writes the Android resources the code references into src/main/res (and the assets it opens).

Run from the project root, after `mvn -B -o initialize` (library names are read from target/aar-files):
  python3 build/gen-resources.py [layouts.tsv]   (default ../shared/layouts.tsv, then /work/shared/layouts.tsv)
Layout ids and view classes come from layouts.tsv; every other name from R.* uses in src/main/java.
"""
import collections, glob, hashlib, os, re, shutil, struct, sys, zipfile, zlib
import xml.etree.ElementTree as ET

RES, JAVA, ASSETS = 'src/main/res', 'src/main/java', 'src/main/assets'
A = 'xmlns:android="http://schemas.android.com/apk/res/android"'
HEAD = '<?xml version="1.0" encoding="utf-8"?>\n'

# ---- code scan -------------------------------------------------------------------------------
def strip_comments(s):
    out, i, n = [], 0, len(s)
    while i < n:
        if s.startswith('//', i):
            j = s.find('\n', i); i = n if j < 0 else j; continue
        if s.startswith('/*', i):
            j = s.find('*/', i + 2); j = n if j < 0 else j + 2; out.append('\n' * s.count('\n', i, j)); i = j; continue
        if s.startswith('"""', i):
            j = s.find('"""', i + 3); j = n if j < 0 else j + 3; out.append(s[i:j]); i = j; continue
        if s[i] == '"':
            j = i + 1
            while j < n and s[j] not in '"\n':
                j += 2 if s[j] == '\\' else 1
            out.append(s[i:j + 1]); i = j + 1; continue
        if s[i] == "'":
            m = re.match(r"'(\\.[^']*|[^'\\])'", s[i:i + 10])
            if m: out.append(m.group(0)); i += len(m.group(0)); continue
        out.append(s[i]); i += 1
    return ''.join(out)

SRC = {}
for root in (JAVA, 'stubs/java'):
    for d, _, fs in os.walk(root):
        for f in fs:
            if f.endswith(('.kt', '.java')):
                p = os.path.join(d, f)
                SRC[p] = strip_comments(open(p, encoding='utf-8').read())
REFS = collections.defaultdict(set)
SYNTH = set()
for s in SRC.values():
    for m in re.finditer(r'(?<![\w.])((?:\w+\.)*)R\.(\w+)\.(\w+)', s):
        if not m.group(1).startswith('android.'):
            REFS[m.group(2)].add(m.group(3))
    SYNTH.update(re.findall(r'import kotlinx\.android\.synthetic\.main\.(\w+)', s))
    REFS['string'].update(re.findall(r'"@string/(\w+)"', s))

# ---- names the libraries already define -------------------------------------------------------
LIB = collections.defaultdict(set)
aars = glob.glob('target/aar-files/*.aar')
if not aars:
    sys.exit('gen-resources: run `mvn -B -o initialize` first (needs target/aar-files)')
for a in aars:
    z = zipfile.ZipFile(a)
    for nm in z.namelist():
        parts = nm.split('/')
        if len(parts) != 3 or parts[0] != 'res' or not parts[2]:
            continue
        if parts[1].split('-')[0] != 'values':
            LIB[parts[1].split('-')[0]].add(parts[2].split('.')[0]); continue
        for e in ET.fromstring(z.read(nm)):
            t = e.get('type') if e.tag == 'item' else e.tag
            LIB[t].add(e.get('name'))
            for c in e.findall('attr') if t == 'declare-styleable' else ():
                LIB['attr'].add(c.get('name'))

# ---- small helpers ----------------------------------------------------------------------------
WRITTEN = collections.Counter()

def write(path, text, kind=None, binary=False):
    path = os.path.join(RES, path) if not path.startswith('src/') else path
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb' if binary else 'w', encoding=None if binary else 'utf-8') as f:
        f.write(text)
    WRITTEN[kind or path.split('/')[3].split('-')[0]] += 1

def esc(t):
    t = t.replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;').replace("'", "\\'").replace('"', '\\"')
    return '\\' + t if t[:1] in '@?' else t

def values_file(name, entries, keep_tags=()):
    """entries: list of (name, xml line). Keeps earlier entries of the file whose names are not regenerated."""
    path = os.path.join(RES, 'values', name)
    names = {n for n, _ in entries}
    kept = []
    if os.path.exists(path):
        for line in open(path, encoding='utf-8').read().split('\n'):
            m = re.match(r'\s*<(\w+)[^>]*? name="([^"]+)"', line)
            if m and m.group(2) not in names:
                kept.append(line.strip())
            elif kept and not m and line.strip() and not line.strip().startswith(('<?xml', '<resources', '</resources')) \
                    and not kept[-1].endswith(('/>', '</string>', '</color>', '</dimen>', '</style>')):
                kept.append(line.strip())
    body = '\n'.join(kept + [x for _, x in entries])
    write(os.path.join('values', name), HEAD + '<resources>\n' + body + '\n</resources>\n', 'values')

def colour(key, palette=('#1B60EC', '#20A94B', '#FFA64F', '#F24957', '#927DFF', '#26BED1', '#ECC15B', '#3195E9',
                         '#FF7DA5', '#24B796', '#75829B', '#3FC22E')):
    for word, c in (('blue', '#1B60EC'), ('green', '#20A94B'), ('red', '#F24957'), ('gray', '#BBBBBB'), ('white', '#FFFFFF')):
        if word in key:
            return c
    return palette[int(hashlib.md5(key.encode()).hexdigest(), 16) % len(palette)]

def family(name):
    return '_'.join(re.sub(r'\d+$', '', name).strip('_').split('_')[:2])

def png(rgb, size=8):
    raw = b''.join(b'\0' + bytes(rgb) * size for _ in range(size))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0)) \
        + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')

def rgb(hexc):
    return [int(hexc[i:i + 2], 16) for i in (1, 3, 5)]

# ---- layouts ----------------------------------------------------------------------------------
NCALENDAR = 'com.necer.ncalendar.calendar.NCalendar'   # the month/week calendar view
SWIPE = 'com.sysator.cicada.view.SwipeLayout'
# roots the code casts the inflated view (or a child's layout params) to
ROOT = dict.fromkeys(('layout_footer_file_explorer header_case_filter item_case_filter header_case_template '
                      'header_contact_list header_new_color_case_filter item_new_color_case_filter header_finance_list '
                      'item_contact_project_list header_location_list item_location_list item_location_list_hot '
                      'header_case_search_asso item_case_search_asso header_case_content item_legal_content_diretory '
                      'item_selected_invoice').split(), 'TextView')
ROOT.update(dict.fromkeys(('popup_list_item_single_choice', 'popup_list_left_item_single_choice'), 'RadioButton'))
ROOT.update(dict.fromkeys(('item_coop_link_project', 'item_coop_item_link_stage', 'item_group_list',
                           'item_project_list_slide'), SWIPE))
ROOT.update({'footer_legal_search_condition': 'EditText', 'fragment_path_indicator': 'androidx.recyclerview.widget.RecyclerView',
             'item_coop_project_stage_task': 'androidx.constraintlayout.widget.ConstraintLayout',
             'item_project_coop_select': 'androidx.constraintlayout.widget.ConstraintLayout',
             'activity_wei_ke_loading': 'androidx.constraintlayout.widget.ConstraintLayout',
             'activity_main_guide': 'RelativeLayout'})
# ids the table put into a layout whose root is a plain view: they belong to the file's other layout
MOVE = {'item_selected_invoice': 'fragment_coop_edit_finance_invoice_base_info', 'item_contact_project_list': 'activity_contact_details',
        'item_legal_content_diretory': 'activity_case_content', 'popup_list_left_item_single_choice': 'layout_common_warp_popup',
        'footer_legal_search_condition': None}
# synthetic uses the table does not list (found by compiling), and ids of an item layout it put into the activity's
RV, IFT, CTL = 'androidx.recyclerview.widget.RecyclerView', 'com.sysator.cicada.view.iconfont.IconFontTextView', 'com.flyco.tablayout.CommonTabLayout'
EXTRA = {'activity_approval_list': {'tabLayout': CTL}, 'activity_upload': {'tabLayout': CTL},
         'activity_all_result': {'tabLayout': 'com.sysator.cicada.xtablayout.XTabLayout'}, 'item_link': {'txtName': 'TextView'},
         'activity_file_image_preview': {'recyclerView': RV}, 'activity_project_member': {'recyclerView': RV},
         'activity_case_introduce_service': {'recyclerView': RV}, 'layout_calendar_pop_window_filter': {'recyclerViewFilter': RV},
         'activity_password_update': {'iftActionLeft': IFT, 'iftActionRight': IFT, 'iftTitle': IFT, 'txtGetCode': 'TextView',
                                      'txtHintContent': 'TextView', 'txtWarning': 'TextView'},
         'activity_legal_search': {'iftSearch': IFT}, 'activity_legal_cost': {'txtChineseNumber': 'TextView'},
         'footer_bs_edit_text': {'editValue': 'androidx.appcompat.widget.AppCompatEditText'}, 'activity_main_guide': {'rootView': 'View'},
         'fragment_home': {'mCaseSource': 'View'}, 'activity_week_calendar': {'calendarLayout': 'LinearLayout'},
         'activity_legal_cost_result': {'layout1': 'LinearLayout'}, 'activity_case_search': {'editText': 'EditText'}}
RELOCATE = {('activity_link', 'imgIcon'): 'item_link', ('activity_link', 'txtTime'): 'item_link'}
MENUS = {'chat_attachment_menu': [('menuTakePhoto', '拍照'), ('menuOpenFile', '本地文件'), ('menuSelectFile', '项目文件')]}
MENU_IDS = {i for items in MENUS.values() for i, _ in items}

def load_tsv():
    for p in sys.argv[1:] + ['../shared/layouts.tsv', '/work/shared/layouts.tsv']:
        if os.path.exists(p):
            return [l.split('\t') for l in open(p, encoding='utf-8').read().split('\n')[1:] if l]
    sys.exit('gen-resources: layouts.tsv not found')

def view_class(c):
    if c in ('', 'android.view.View') or c.startswith('('):
        return 'View'
    return NCALENDAR if c.startswith('com.necer.ncalendar.') else c

LAYOUT_IDS = collections.defaultdict(dict)
for row in load_tsv():
    lay, vid, cls = row[0], row[1], row[2]
    if vid == '-' or lay.startswith(('?', '(')) or vid in MENU_IDS:
        continue
    if lay in MOVE:
        lay = MOVE[lay]
        if not lay:
            continue
    LAYOUT_IDS[lay].setdefault(vid, view_class(cls))

for (src, vid), dst in RELOCATE.items():
    if vid in LAYOUT_IDS[src]:
        LAYOUT_IDS[dst].setdefault(vid, LAYOUT_IDS[src].pop(vid))
for lay, kids in EXTRA.items():
    for vid, cls in kids.items():
        LAYOUT_IDS[lay].setdefault(vid, cls)

layouts = sorted((REFS['layout'] | SYNTH) - LIB['layout'])
PLACED = set()
for lay in layouts:
    root = ROOT.get(lay, 'LinearLayout')
    full = lay.startswith(('activity_', 'act_', 'fragment_', 'frag_'))
    attrs = ' android:layout_width="match_parent" android:layout_height="%s"' % ('match_parent' if full else 'wrap_content')
    if root == 'LinearLayout':
        attrs += ' android:orientation="vertical"'
    kids = LAYOUT_IDS.get(lay, {})
    if root in ('TextView', 'EditText', 'RadioButton', 'androidx.recyclerview.widget.RecyclerView'):
        kids = {}
    PLACED.update(kids)
    body = ''.join('<%s android:id="@+id/%s" android:layout_width="match_parent" android:layout_height="wrap_content"/>\n'
                   % (c, i) for i, c in sorted(kids.items()))
    write('layout/%s.xml' % lay, HEAD + ('<%s %s%s>\n%s</%s>\n' % (root, A, attrs, body, root) if body
                                       else '<%s %s%s/>\n' % (root, A, attrs)))

for menu, items in MENUS.items():
    write('menu/%s.xml' % menu, HEAD + '<menu %s>\n%s</menu>\n' % (A, ''.join(
        '<item android:id="@+id/%s" android:title="%s"/>\n' % (i, t) for i, t in items)))
    PLACED.update(i for i, _ in items)

values_file('ids.xml', [(i, '<item type="id" name="%s"/>' % i) for i in sorted(REFS['id'] - PLACED - LIB['id'])])

# ---- strings ----------------------------------------------------------------------------------
RED = '<font color="#F24957">%s</font>'
STRINGS = {
    'accept_case_resource': '承接案源', 'account_already_expired_data': '账号已过期，请联系管理员',
    'activity_password_upload_hint_content': '验证码已发送至+%1$s %2$s',
    'activity_password_upload_password_format': '密码为6-16位字母和数字组合',
    'activity_visitor_content': '您当前为访客身份，预约演示后即可体验全部功能', 'add_new_trail_level': '新增审级',
    'all_customer': '全部客户', 'appointment_now': '立即预约', 'appointment_success': '预约成功', 'approval_person': '审批人',
    'approval_trail_flag': '审级*', 'big_data_notify': '大数据服务暂未开通', 'big_data_tips': '请先开通大数据服务',
    'calendar_can_not_operation': '仅查看', 'calendar_can_operation': '可编辑', 'calendar_colleague': '同事的日程',
    'calendar_self': '我的日程', 'calendar_share': '共享日程', 'cancel': '取消', 'case_resource_service': '案源服务',
    'case_retrieval': '案例检索', 'case_source_apply': '案源申请', 'case_source_title': '案源',
    'check_there_no_conflict': '经检索，无利益冲突', 'choose_all': '全选', 'complete_task_count_args': '已完成%s个任务',
    'confirm': '确定', 'contact_number_valid_key': '联系电话*', 'contact_valid_flag': '联系人*',
    'contract_authorize_party_flag': '授权方*', 'contract_name_flag': '合同名称*',
    'coop_has_conflict_click_to_view': '存在利益冲突，点击查看详情', 'cooperate_opposite_party': '对方当事人',
    'cooperate_opposite_party_with_flag': '对方当事人*', 'cooperation_case_resource': '合作案源', 'copy_comment': '复制',
    'copy_comment_cuccess': '已复制', 'count_approval_person_args': '共%d人', 'create_add_detail': '添加明细',
    'create_customer': '新建客户', 'create_law_counselor_project': '新建法律顾问项目', 'create_litigation_project': '新建诉讼项目',
    'create_new_project': '新建项目', 'create_new_project_args': '新建%s项目', 'create_special_project': '新建专项项目',
    'current_wechat_version_not_support_to_circle_please_update_version': '当前微信版本不支持分享到朋友圈，请升级微信',
    'custom_type': '自定义类型', 'customer_add_contacts': '添加联系人', 'customer_charge_person_valid_flag': '负责人*',
    'customer_contacts_args': '联系人%d', 'customer_info': '客户信息', 'customer_manager': '客户管理',
    'customer_search': '搜索客户', 'customer_share_scope_valid_flag': '共享范围*', 'customer_type': '客户类型',
    'customer_with_valid_flag': '客户*', 'develop_customer': '开发客户',
    'edit_contact_activity_name': '姓名' + RED % '*', 'edit_contact_activity_name_red': RED % '姓名*',
    'edit_contact_activity_phone_number': '手机号' + RED % '*', 'edit_contact_activity_phone_number_red': RED % '手机号*',
    'f_case': '案例', 'f_regulation': '法规', 'fachan_accept_case_resource': '发出的承接案源',
    'fachan_cooperation_case_resource': '发出的合作案源', 'file_is_deleted': '文件已被删除', 'finance_manage': '财务管理',
    'follow_up_records': '跟进记录', 'footer_one_task_detail_add_child_task': '添加子任务',
    'fragment_login_hint_code': '请输入验证码', 'fragment_login_hint_password': '请输入密码',
    'fragment_project_more_sponsor_flag': '主办人*', 'fragment_user_information_complete': '完成',
    'has_check_no_conflict_interest': '已检索，无利益冲突', 'high_seas_customer': '公海客户',
    'home_big_search_hint': '搜索案例、法规', 'home_search_hint': '搜索项目、客户、联系人', 'income_amount': '收款金额*',
    'income_type_flag': '收款类型*', 'introducer': '介绍人', 'invoice_amount_flag': '开票金额*', 'invoice_head_flag': '发票抬头*',
    'invoice_head_type_flag': '抬头类型*', 'invoice_org_address': '单位地址', 'invoice_org_address_flag': '单位地址*',
    'invoice_org_bank_name': '开户银行', 'invoice_org_bank_name_flag': '开户银行*', 'invoice_org_bank_number': '银行账号',
    'invoice_org_bank_number_flag': '银行账号*', 'invoice_org_phone_number': '电话号码', 'invoice_org_phone_number_flag': '电话号码*',
    'invoice_org_tax_number_flag': '纳税人识别号*', 'invoice_type_flag': '发票类型*', 'law_office_statistics': '律所统计',
    'layout_header_ocr_upload_linking_project_select': '选择关联项目', 'legal_retrieval': '法规检索', 'link_project': '关联项目',
    'load_failed': '加载失败', 'loading_please_waite': '正在加载，请稍候', 'more': '更多', 'network_error': '网络异常，请检查网络',
    'no_permission': '暂无权限', 'no_permission_hint': '您暂无查看权限', 'not_related': '不关联', 'organization': '机构',
    'organization_name_with_valid_flag': '机构名称*', 'pay_amount_flag': '付款金额*', 'pay_name_flag': '付款方*',
    'pay_time_flag': '付款时间*', 'pay_type': '付款方式*', 'pay_type_flag': '收款方式*', 'person_in_charge': '负责人',
    'person_in_charge_customary': '原负责人', 'person_name_valid_flag': '姓名*', 'personal': '个人',
    'please_input_verification_code': '请输入验证码', 'please_input_your_phone_num': '请输入手机号',
    'please_select_serial_number_rule_contract': '请选择合同编号规则', 'please_select_serial_number_rule_project': '请选择项目编号规则',
    'please_select_serial_number_rule_stamp': '请选择用印编号规则', 'project_add_custom_fields': '添加自定义字段',
    'project_add_other_party': '添加对方当事人', 'project_agent_role': '代理角色', 'project_business_category': '业务类别',
    'project_info': '项目信息', 'project_name_valid_flag': '项目名称*', 'project_time_detail': '工时详情',
    'project_type_stage': '项目阶段', 'question_desc': '问题描述*', 'question_label': '问题类型*', 'retry_loading': '重新加载',
    'save_album': '保存到相册', 'save_qr_code_album_success': '二维码已保存到相册', 'select_approval': '选择审批',
    'select_project_auto_number_rule': '选择项目编号规则', 'select_project_flag': '关联项目*', 'send_to_friend': '发送给朋友',
    'share_failure': '分享失败', 'share_success': '分享成功', 'stamp_count_flag': '用印份数*', 'stamp_manage': '用印管理',
    'stamp_person_flag': '用印人*', 'stamp_type_flag': '印章类型*', 'submit': '提交', 'subscribers_customer': '签约客户',
    'timer_end_time_flag': '结束时间*', 'timer_start_time_flag': '开始时间*', 'trial_level': '审级', 'type_flag': '类型*',
    'upload_success': '上传成功', 'url_error_please_contact_administor': '图片地址错误，请联系管理员', 'user_response': '用户反馈',
}
names = sorted(REFS['string'] - LIB['string'])
icons = [n for n in names if n.startswith('icon_')]
entries = []
for n in names:
    if n.startswith('icon_'):
        entries.append((n, '<string name="%s">&#x%X;</string>' % (n, 0xE600 + icons.index(n))))
    elif n != 'app_name':
        entries.append((n, '<string name="%s">%s</string>' % (n, esc(STRINGS.get(n, n.replace('_', ' '))))))
values_file('strings.xml', entries)

# ---- colours ----------------------------------------------------------------------------------
COLORS = {'accent_color_blue': '#1B60EC', 'bg_color': '#F5F6FA', 'colorA2White': '#A2FFFFFF', 'colorAccentBlur': '#80F5A623',
          'colorAvatarOne': '#5B8FF9', 'colorAvatarTwo': '#61DDAA', 'colorAvatarThree': '#F6BD16', 'colorAvatarFour': '#7262FD',
          'colorAvatarFive': '#F08BB4', 'colorBlur': '#66000000', 'colorDarkGray': '#333333', 'colorError': '#F24957',
          'colorLightGray': '#BBBBBB', 'colorMiddleGray': '#888888', 'colorRight': '#20A94B', 'colorWarning': '#FFA64F',
          'colorWindowBackground': '#F5F6FA', 'cooperate_color_divider_or_select_bg': '#E7EBF3',
          'cooperate_color_fachan_blue': '#1B60EC', 'cooperate_color_safe': '#24B796', 'cooperate_color_serious': '#FF7D7D',
          'cooperate_color_text_assist': '#75829B', 'cooperate_color_text_assist_trans': '#8075829B',
          'cooperate_color_text_assist_trans_66': '#6675829B', 'cooperate_color_text_main': '#07142E',
          'cooperate_color_text_weak': '#A5B0C4', 'cooperate_color_warning': '#FFA64F',
          'text_color_statistics_weak_text': '#A5B0C4', 'white': '#FFFFFF'}
# colour state lists: (colour when the state is on, state, otherwise)
SELECTORS = {'common_accent_enable_button_textcolor': ('colorLightGray', 'state_enabled="false"', 'colorAccent'),
             'common_bottom_action_textcolor': ('colorLightGray', 'state_enabled="false"', 'colorDarkGray'),
             'common_error_darkgray_textcolor': ('colorError', 'state_selected="true"', 'colorDarkGray'),
             'common_middle_darkgray_textcolor': ('colorDarkGray', 'state_selected="true"', 'colorMiddleGray')}
entries = []
for n in sorted(REFS['color'] - LIB['color'] - {'colorPrimary', 'colorPrimaryDark', 'colorAccent'}):
    if n in SELECTORS:
        on, state, off = SELECTORS[n]
        write('color/%s.xml' % n, HEAD + '<selector %s>\n<item android:%s android:color="@color/%s"/>\n'
              '<item android:color="@color/%s"/>\n</selector>\n' % (A, state, on, off), 'color')
        continue
    m = re.fullmatch(r'color(?:\d_)?([0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})', n)
    c = '#' + m.group(1).upper() if m else COLORS.get(n) or colour(n)
    entries.append((n, '<color name="%s">%s</color>' % (n, c)))
values_file('colors.xml', entries)

# ---- dimens -----------------------------------------------------------------------------------
DIMENS = {'contact_details_title_content_pad': '8dp', 'item_card_elevation': '2dp', 'item_card_radius': '8dp',
          'max_item_card_elevation': '4dp', 'mid_item_card_elevation': '3dp', 'no_elevation': '0dp'}
values_file('dimens.xml', [(n, '<dimen name="%s">%s</dimen>' % (n, DIMENS.get(n) or re.sub(r'.*?(\d+)$', r'\1dp', n)))
                           for n in sorted(REFS['dimen'] - LIB['dimen'])])

# ---- styles -----------------------------------------------------------------------------------
def style(name, parent=None, **items):
    p = ' parent="%s"' % parent if parent is not None else ''
    body = ''.join('<item name="%s">%s</item>' % (k.replace('__', ':'), v) for k, v in items.items())
    return name, '<style name="%s"%s>%s</style>' % (name, p, body)

DIALOG = 'Theme.AppCompat.Light.Dialog'
SHEET = 'Theme.Design.Light.BottomSheetDialog'
STYLES = dict([
    style('AppTheme_RightPopupWindowAnimation', '', android__windowEnterAnimation='@anim/fade_in', android__windowExitAnimation='@anim/fade_out'),
    style('popuwin_anim_left', '', android__windowEnterAnimation='@anim/fade_in', android__windowExitAnimation='@anim/fade_out'),
    style('popuwin_anim_right', '', android__windowEnterAnimation='@anim/fade_in', android__windowExitAnimation='@anim/fade_out'),
    style('DialogAnimation', '', android__windowEnterAnimation='@anim/slide_bottom_in', android__windowExitAnimation='@anim/slide_bottom_out'),
    style('AppTheme.SlideBottomAnimation', None, android__windowAnimationStyle='@style/SlideBottomActivityAnimation'),
    style('AppTheme.SlideRightAnimation', None, android__windowAnimationStyle='@style/SlideRightActivityAnimation'),
    style('SlideBottomActivityAnimation', '@android:style/Animation.Activity', android__activityOpenEnterAnimation='@anim/slide_bottom_in',
          android__activityCloseExitAnimation='@anim/slide_bottom_out'),
    style('SlideRightActivityAnimation', '@android:style/Animation.Activity', android__activityOpenEnterAnimation='@anim/fade_in',
          android__activityCloseExitAnimation='@anim/fade_out'),
    style('AppTheme_Update_Dialog', DIALOG), style('Dialog_Global', DIALOG, windowNoTitle='true'),
    style('DialogExpandGroup', DIALOG, windowNoTitle='true'), style('FilterPopupWindow', DIALOG, windowNoTitle='true'),
    style('NoResizeDialog', DIALOG, windowNoTitle='true', android__windowSoftInputMode='adjustNothing'),
    style('TransparentBottomSheetDialog', SHEET), style('Theme.Design.Light.BottomSheetDialog.WithoutBehavior', SHEET),
])
want = {n.replace('_', '.') for n in REFS['style']}
entries = [(n, x) for n, x in STYLES.items() if n.replace('_', '.') in want or n.endswith('ActivityAnimation')]
missing = want - {n.replace('_', '.') for n, _ in entries} - {n.replace('_', '.') for n in LIB['style']}
entries += [style(n, DIALOG) for n in sorted(missing) if n != 'AppTheme']
values_file('styles.xml', entries)

# ---- attrs (index-read styleables: aapt orders a styleable's attrs by name) -------------------
STYLEABLES = {
    'ChatItemView': [('chatContentView', 'reference'), ('chatContentWidthMatchParent', 'boolean'), ('chatIsLeft', 'boolean')],
    'DrawIconFontTextView': [('diftColor', 'color'), ('diftIcon', 'string'), ('diftPosition', 'integer'),
                             ('diftSize', 'dimension'), ('diftSpace', 'dimension')],
    'IconFontTextView': [('icon', 'string'), ('icon_position', 'integer'), ('icon_size', 'dimension')],
    'NewSideBar': [('indexTextSize', 'dimension'), ('normalTextColor', 'color'), ('selectedBackground', 'reference|color'),
                   ('selectedTextColor', 'color')],
    'TagLayout': [('tagOrientation', 'integer')],
}
entries = []
for n in sorted({s.split('_')[0] if not s.startswith('IconFontTextView_') else 'IconFontTextView' for s in REFS['styleable']}):
    attrs = ''.join('<attr name="%s"/>' % a if a in LIB['attr'] else '<attr name="%s" format="%s"/>' % (a, f)
                    for a, f in STYLEABLES[n])
    entries.append((n, '<declare-styleable name="%s">%s</declare-styleable>' % (n, attrs)))
values_file('attrs.xml', entries)

# ---- arrays -----------------------------------------------------------------------------------
ARRAYS = {
    'provence_name': '北京 天津 上海 重庆 河北 山西 辽宁 吉林 黑龙江 江苏 浙江 安徽 福建 江西 山东 河南 湖北 湖南 广东 海南 四川 贵州 '
                     '云南 陕西 甘肃 青海 台湾 内蒙古 广西 西藏 宁夏 新疆 香港 澳门',
    'origranzation_end': '公司 集团 事务所 中心 银行 协会 委员会 研究院 学校 大学 医院 政府 局 厂 店 合作社',
}
values_file('arrays.xml', [(n, '<string-array name="%s">%s</string-array>' % (n, ''.join('<item>%s</item>' % i for i in ARRAYS[n].split())))
                           for n in sorted(REFS['array'])])

# ---- drawables, mipmaps, anims ----------------------------------------------------------------
BITMAPS = set()
for s in SRC.values():
    BITMAPS.update(re.findall(r'decodeResource\([^,]+,\s*R\.drawable\.(\w+)', s))
for n in sorted(REFS['drawable'] - LIB['drawable']):
    c = colour(family(n))
    if n in BITMAPS:
        write('drawable-xxhdpi/%s.png' % n, png(rgb(c)), 'drawable', True)
        continue
    size = '<size android:height="1dp"/>' if 'divi' in n else '<size android:width="24dp" android:height="24dp"/>' \
        if n.startswith(('ic_', 'icon_')) else ''
    write('drawable/%s.xml' % n, HEAD + '<shape %s><solid android:color="%s"/>%s</shape>\n' % (A, c, size), 'drawable')
for n in sorted(REFS['mipmap'] - LIB['mipmap'] - {'ic_launcher'}):
    write('mipmap-xxhdpi/%s.png' % n, png(rgb(colour(family(n)))), 'mipmap', True)
ANIMS = {'fade_in': '<alpha %s android:duration="200" android:fromAlpha="0" android:toAlpha="1"/>',
         'fade_out': '<alpha %s android:duration="200" android:fromAlpha="1" android:toAlpha="0"/>',
         'hide_or_show': '<alpha %s android:duration="300" android:fromAlpha="1" android:toAlpha="0" android:repeatCount="1" android:repeatMode="reverse"/>',
         'slide_bottom_in': '<translate %s android:duration="250" android:fromYDelta="100%%" android:toYDelta="0"/>',
         'slide_bottom_out': '<translate %s android:duration="250" android:fromYDelta="0" android:toYDelta="100%%"/>'}
for n in sorted(REFS['anim'] - LIB['anim']):
    write('anim/%s.xml' % n, HEAD + ANIMS.get(n, ANIMS['fade_in']) % A + '\n', 'anim')

# ---- assets the code opens by name --------------------------------------------------------------
FONTS = {'iconfont.ttf': 'DejaVuSansMono.ttf', 'DINCond-BoldRegular_0.ttf': 'DejaVuSansMono-Bold.ttf'}
os.makedirs(ASSETS, exist_ok=True)
for name, src in FONTS.items():
    found = glob.glob('/usr/share/fonts/**/' + src, recursive=True)
    if not found:
        sys.exit('gen-resources: %s not found (apt-get install fonts-dejavu-core)' % src)
    shutil.copyfile(found[0], os.path.join(ASSETS, name)); WRITTEN['assets'] += 1
write(os.path.join(ASSETS, 'style.html'), '<html><head><meta charset="utf-8"></head><body>内容</body></html>\n', 'assets')

print(' '.join('%s=%d' % kv for kv in sorted(WRITTEN.items())))
