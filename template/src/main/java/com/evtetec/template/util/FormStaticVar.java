/*
 * Holds compile-time constants for form templates and has no methods or state. Int codes name
 * field kinds, stored data types, form types and table kinds. Strings give permission codes and
 * names, style class names, formula event names, system column names, workflow permission values
 * and placeholder tokens. The int groups reuse the same small numbers, so a value only has meaning
 * next to the group it is compared against.
 */
package com.evtetec.template.util;

/**
 * Shared constants for form templates: field kinds, permission codes, placeholder tokens and
 * system column names.
 */
public class FormStaticVar {
    //模版路径
    public static final String FORM_PATH = "/horizon/formview/form";
    //域项目类
    public static final int F_FIELD_NONE      = 0;
    /**
     * Field kinds use every value from 0 to 42 exactly once (36 is the secret-level kind further
     * down), plus 50, 51 and 99. A new kind needs a number outside that set, or it will equal an
     * existing kind.
     */
    public static final int F_FIELD_TEXT      = 1;
    public static final int F_FIELD_DICT_NAME = 2;
    /**
     * The dictionary name, ID and value kinds are 2, 22 and 25, not neighbouring numbers. The
     * option (9, 27, 26), select (19, 29, 28), user (5, 30, 31) and department (6, 32) groups are
     * spread out the same way, so no arithmetic on the code finds a group; each constant has to be
     * named.
     */
    public static final int F_FIELD_DICT_ID   = 22;
    public static final int F_FIELD_DICT_VALUE= 25;
    public static final int F_FIELD_DATE      = 3;
    public static final int F_FIELD_RICHTEXT  = 4;
    public static final int F_FIELD_USER_NAME = 5;
    public static final int F_FIELD_USER_ID   = 30;
    public static final int F_FIELD_USER_LOGIN= 31;
    public static final int F_FIELD_DEPT_NAME = 6;
    public static final int F_FIELD_DEPT_ID   = 32;
    public static final int F_FIELD_DATATIME  = 7;
    public static final int F_FIELD_ATTACHMENT= 8;
    public static final int F_FIELD_OPTION_NAME = 9;
    public static final int F_FIELD_OPTION_ID = 27;
    public static final int F_FIELD_OPTION_VALUE = 26;
    public static final int F_FIELD_SIGN      = 10;
    public static final int F_FIELD_OPINION   = 11;
    public static final int F_FIELD_TEAM_SIGN = 12;
    public static final int F_FIELD_SERIAL    = 13;
    public static final int F_FIELD_KEYWORD   = 14;
    public static final int F_FIELD_PIC       = 15;
    public static final int F_FIELD_TABLE     = 16;
    public static final int F_FIELD_TEAM_SIGN_LIST = 17;
    public static final int F_FIELD_GWATTACH  = 18;
    public static final int F_FIELD_SELECT_NAME = 19;
    public static final int F_FIELD_SELECT_VALUE = 28;
    public static final int F_FIELD_SELECT_ID = 29;
    public static final int F_FIELD_INT       = 20;
    public static final int F_FIELD_FLOAT     = 21;
    public static final int F_FIELD_WORD      = 23;
    public static final int F_FIELD_READER    = 24;
    public static final int F_FIELD_AUTHOR    = 33;
    public static final int F_FIELD_SUBFORM   = 34;
    public static final int F_FIELD_VIEW      = 35;
    public static final int F_FIELD_DYNAMIC   = 50;  //子表
    public static final int F_FIELD_ORG       = 51;  //域项目类,组织范围
    public static final int F_FIELD_CUSTOM    = 99;  //域项目类,自定义
    public static final int F_FIELD_ATTACHMENTFLEX = 37;  //域项目类,附件
    public static final int F_FIELD_PICFLEX = 38;  //域项目类,图片
    public static final int F_FIELD_BAIDUEDITOR = 42;  //域项目类,编辑器
    public final static int  F_FIELD_RELATION_ID    = 39;  //域项目类,关联对象ID
    public final static int  F_FIELD_RELATION_VALUE   = 40;  //域项目类,关联对象值
    public final static int  F_FIELD_RELATION_NAME  = 41;  //域项目类,关联对象名称
    // 密级域，动态根据关联字典获取
    public static final int F_FIELD_SECRETLEVEL = 36;
    /**
     * Default dictionary for F_FIELD_SECRETLEVEL fields.
     */
    public static final String F_FIELD_SECRETLEVEL_DEFAULT_DICTID = "HZ67bd0de678f5c6b925150ada122fcc"; //密级默认关联的字典ID
        
    //域权限分类
    public static final String FIELD_EDIT_CODE       =  "0010000000";
    /**
     * Each permission code is ten characters of 0 and 1. This one sets the second and third
     * characters, the same positions that FIELD_READ_CODE and FIELD_EDIT_CODE set alone, while
     * FIELD_HIDE_CODE sets only the first. The last seven characters are zero in all four codes.
     */
    public static final String FIELD_EDIT_CHECK_CODE =  "0110000000";
    public static final String FIELD_EDIT            =  "edit";
    /**
     * Edit, read and hide each have a plain word and a form ending in All, and these are distinct
     * strings, so an equals check for one never matches the other.
     */
    public static final String FIELD_EDIT_DYNAMIC    =  "editAll";
    public static final String FIELD_READ_CODE       =  "0100000000";
    public static final String FIELD_READ            =  "read";
    public static final String FIELD_READ_DYNAMIC    =  "readAll";
    public static final String FIELD_HIDE_CODE       =  "1000000000";
    public static final String FIELD_HIDE            =  "hide";
    public static final String FIELD_HIDE_DYNAMIC    =  "hideAll";
    public static final String FIELD_NO_EXPORT       =  "noOut";
    
    //Data域分类
    public static final int T_FIELD_STRING      = 0;    //字符串
    /**
     * Stored data types run from 0 to 6 without gaps and overlap the F_FIELD numbers; for example,
     * 3 is both T_FIELD_DATE and F_FIELD_DATE.
     */
    public static final int T_FIELD_NUMBER      = 1;   //整数
    public static final int T_FIELD_FLOAT       = 2;   //浮点数
    public static final int T_FIELD_DATE        = 3;   //时间
    public static final int T_FIELD_BIN         = 4;   //大数据
    public static final int T_FIELD_ID          = 5;   //ID　
    public static final int T_FIELD_TITLE       = 6;   //Title　
    
    //默认应用类名称
    public static final String DEFAULT_CLASSNAME = "MannerInput";
    public static final String MUST_CLASSNAME    = "btinput";
    
    //公式事件
    public static final String EVENT_TYPE_QUERYOPEN    = "QueryOpen";
    /**
     * Event names are mixed case, so String.equals would not match a lowercase queryopen.
     */
    public static final String EVENT_TYPE_QUERYSAVE    = "QuerySave";
    public static final String EVENT_TYPE_ONSUBMIT     = "OnSubmit";
    public static final String EVENT_TYPE_REPLACE      = "DefaultValueReplace";
    /**
     * The 26 lowercase letters a to z, in order.
     */
    public static final String CHARTNAME = "abcdefghijklmnopqrstuvwxyz";
    
    /**
     * -1 marks an error; 4 is not assigned.
     */
    public static final int FORM_ERROR = -1;
    public static final int FORM_DEFAULT = 0;
    public static final int FORM_HTML    = 1;
    public static final int FORM_GRAPHIC = 2;
    public static final int FORM_XML     = 3;
    public static final int FORM_STATICHTML = 5;
    
    //系统关键字
    public static final String SYS_ID = "ID";                //拟定为主键
    public static final String SYS_CREATED = "CREATED";      //创建时间
    public static final String SYS_CREATOR = "CREATOR";      //创建人
    public static final String SYS_MODIFIED = "MODIFIED";    //修改时间
    public static final String SYS_MODIFICATOR = "MODIFICATOR";  //修改人
    public static final String SYS_RECYCLE = "RECYCLE";  // 回收站标记
    
    
    /**
     * 基础表单信息字段，不能作为字段名使用。
     */
    public static final String SYS_ISNEWDOC = "isnewdoc";
    
    // 公用环境变量
    public static final String FORM_SAVEDATA_TYPE = "HZ_WORKFLOW_DATASAVE";
    
    //是否具有扩展字段
    public static final boolean IS_HAVE_EXTEND_FIELD = false;
    //是否具备Web设计
    public static final boolean  IS_HAVE_WEB_DESIGNER = true;
    
    // 是否具备表单权限
    public static final boolean  IS_HAVE_FORM_AUTH    = true;
    
    //默认变量,用于一些格式化使用
    public static final String DEF_APP_PATH   ="|APPPATH|";  //应用程序路径
    /**
     * Every token is an upper-case word framed by vertical bars, the same shape as DEF_APP_PATH
     * above.
     */
    public static final String DEF_USER_ID    = "|USERID|";  //用户ID
    public static final String DEF_USER_NAME  ="|USERNAME|"; //用户名称
    public static final String DEF_USER_LOGIN ="|USERLOGIN|"; //登陆名称
    public static final String DEF_DEPT_NAME  ="|DEPTNAME|"; //部门名称
    public static final String DEF_DEPT_ID    ="|DEPTID|"; //部门ID
    public static final String DEF_OWNER_ID    ="|OWNERID|"; //委托人
    public static final String DEF_ALL_USER_ID    ="|ALLUSERID|"; //所有相关用户id
    public static final String DEF_UNIT_NAME  ="|UNITNAME|"; //单位名称
    public static final String DEF_UNIT_ID    ="|UNITID|"; //单位ID
    /**
     * No token is a substring of another. |DATETIME| contains |DATE and TIME| but neither |DATE|
     * nor |TIME|, and |ALLUSERID| does not contain |USERID|. So replacing the tokens one at a time
     * with String.replace gives the same text in any order.
     */
    public static final String DEF_DATETIME   ="|DATETIME|"; //当前时间
    public static final String DEF_DAY        ="|DAY|"; //号
    public static final String DEF_MONTH      ="|MONTH|"; //月
    public static final String DEF_YEAR       ="|YEAR|"; //年
    public static final String DEF_TIME       ="|TIME|"; //时间
    public static final String DEF_DATE       ="|DATE|"; //日期
    public static final String DEF_SERVER_CODE = "|SERVERCODE|";//机构编码
    public static final String DEF_TENANTCODE=  "|TENANTCODE|";//租户编码
    public static final String DEF_TELEPHONE  ="|TELEPHONE|"; //电话号码
    	
    //工作流常用字段权限
    public static final String WF_ALL_FIELDAUTH_READONLY ="allreadonly"; //全部只读
    public static final String WF_ALL_FIELDAUTH_EDITABLE ="alleditable"; //全部可编辑
    
        
    //表类型
    public static final int T_FIELD_REAL = 1;
    /**
     * T_FIELD_EMPTY shares 0 with T_FIELD_STRING, and T_FIELD_REAL shares 1 with T_FIELD_NUMBER,
     * so an int holding either value does not show which of the two groups it belongs to.
     */
    public static final int T_FIELD_EMPTY = 0;
    /**
     * The dynamic table kind is the string dynamicTable here, while F_FIELD_DYNAMIC is the int 50.
     * The two have different types and never compare equal.
     */
    public static final String T_FIELD_DYNAMIC = "dynamicTable";
        
    //特殊字段
    public static final String T_FIELD_OPINION = "opinion";
    /**
     * Both names are lower case, unlike the upper-case SYS_ column names above.
     */
    public static final String T_FIELD_ATTACHMENT = "attachment";
    
    //类型
    public static final String T_FIELD_NORMAL = "normal";//普通字段   	
}
