/*
 * Fills placeholders in strings and provides small helpers for conversion and lookups. The
 * systemCodeReplaceValue method puts in |name| values for the current user, department, tenant,
 * authorised user ids and the date, ignoring case. sessionCodeReplaceValue finds the keys between
 * pipes and replaces each with its session attribute, using the session of the request bound to
 * this thread by setRequest when there is one. serialStyleReplaceValue fills {year}, {Year},
 * {month} and {day}, matching case. The rest are self-contained helpers for regex replacement,
 * array membership, zero padding and hex decoding.
 */
package com.evtetec.template.util;

import com.google.common.collect.Lists;
import com.evtetec.core.HorizonCore;
import com.evtetec.third.Organization;
import com.evtetec.third.ThirdAdapterFactory;
import com.evtetec.utils.DateUtil;
import com.evtetec.utils.SessionUtil;
import com.evtetec.utils.StringUtil;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FormUtil {
	
	/**
	 * 替换系统变量
	 * @param str
	 * @return
	 */
   public static String  systemCodeReplaceValue(String str)
   {
	   // Case is ignored, so |USERID| is replaced as well as |userId|. The values are put in as
	   // they are: a "$" or "\" in a value stays as it is.
	   str = replaceStringNotUnix(str,"\\|userId\\|",HorizonCore.USER_ID.value());
	   str = replaceStringNotUnix(str,"\\|userName\\|",HorizonCore.USER_NAME.value());
	   str = replaceStringNotUnix(str,"\\|deptId\\|",HorizonCore.DEPT_ID.value());
	   str = replaceStringNotUnix(str,"\\|deptName\\|",HorizonCore.DEPT_NAME.value());
	   str = replaceStringNotUnix(str,"\\|tenantcode\\|",HorizonCore.TENANT_CODE.value());
	   str = replaceStringNotUnix(str,"\\|userLogin\\|",HorizonCore.LOGIN_NAME.value());
	   //处理所有授权人id
	   ThirdAdapterFactory orgFactory = ThirdAdapterFactory.instanse(HorizonCore.TENANT_CODE.value());
	   Organization organization = orgFactory.getOrganizationInstance();
	   // The comma-separated id list is quoted for SQL, so "a,b" becomes "'a','b'" and can go
	   // inside an IN (...) clause.
	   String allUserId = organization.getAllUserids(HorizonCore.USER_ID.value(),null);
	   allUserId = "'"+allUserId.replace(",", "','")+"'";
	   str = replaceStringNotUnix(str,"\\|allUserId\\|",allUserId);
	   
	   str = replaceStringNotUnix(str,"\\|date\\|",DateUtil.getYearMonthDay());
	   str = replaceStringNotUnix(str,"\\|dateTime\\|",DateUtil.getNow());
	   str = replaceStringNotUnix(str,"\\|year\\|",DateUtil.getYear());
	   // Month and day are cut from fixed positions of DateUtil.getNow(): characters 5–6 for the
	   // month and 8–9 for the day.
	   str = replaceStringNotUnix(str,"\\|month\\|",DateUtil.getNow().substring(5, 7));
	   str = replaceStringNotUnix(str,"\\|day\\|",DateUtil.getNow().substring(8, 10));
	  
	   return str;
   }
      
   /**
    * 替换存储在session中的变量
    * @param str  传入需要替换的字符串,参数用|参数名|隔开,这里的参数整理可以跟系统其他地方的参数一致
    * @return
    */
   public static String  sessionCodeReplaceValue(String str)
   {
	   // Every non-empty text between a pair of pipes counts as a session key. For "|a|x|b|", the
	   // keys are "a" and "b".
	   List<String> skeyList = getStringByReg(str,"\\|","\\|"); //获取session的key集合
	   if(null == skeyList || skeyList.isEmpty()) {
		   return str;
	   }
	   HttpSession session = null == FormUtil.getRequest() ? SessionUtil.getSession() : FormUtil.getRequest().getSession();  //优先使用当前线程绑定的请求的session
	   String sessionValue = null;
	   for(String skey : skeyList) {
		   // Attributes are cast to String, so a key whose attribute is of another type throws
		   // ClassCastException.
		   sessionValue = (String)SessionUtil.getAttribute(session,skey);
		   sessionValue = (null == sessionValue || "".equals(sessionValue)) ? "" : sessionValue;  //谨防出现空值，导致替换异常。
		   // The key is quoted, so regex characters in a session key match literally.
		   str = replaceStringNotUnix(str,"\\|"+Pattern.quote(skey)+"\\|",sessionValue);
	   }
	   
	   return str;
   }
   
   /**
	 * 替换流水号中变量
	 * @param str
	 * @return
	 */
  public static String  serialStyleReplaceValue(String str)
  {
	  String dateTime = DateUtil.getNow();
	  
	  // 区分大小写：{year}与{Year}含义不同
	  str = replaceStringUnix(str,"\\{year\\}",dateTime.substring(2,4)); //两位数年
	  str = replaceStringUnix(str,"\\{Year\\}",dateTime.substring(0,4)); //四位数年
	  str = replaceStringUnix(str,"\\{month\\}",dateTime.substring(5,7));//两位数月
	  str = replaceStringUnix(str,"\\{day\\}",dateTime.substring(8,10)); //两位数日
	  return str;
  }
   
   
    //替换字符串，大小写敏感
   public static String replaceStringUnix(String source, String oldstring, String newstring){
       // Unlike replaceStringNotUnix, newstring is not quoted, so "$1" or "\" in it are read as
       // group references or escapes.
       Matcher m = Pattern.compile(oldstring,Pattern.CANON_EQ).matcher(source);    
       return m.replaceAll(newstring); 
   } 
   
   //替换字符串，不区分大小写
  public static String replaceStringNotUnix(String source, String oldstring, String newstring){
      Matcher m = Pattern.compile(oldstring,Pattern.CASE_INSENSITIVE).matcher(source);    
      return m.replaceAll(Matcher.quoteReplacement(newstring)); 
  }
  
// 正则表达式获取对应需要的字段内容
 public static List<String> getStringByReg(String source,String first,String second){
	   List<String> list = Lists.newArrayList();
	   // first and second are regex fragments, and the lazy group captures the shortest text
	   // between each delimiter pair.
	   Matcher m = Pattern.compile(first + "(.*?)" + second).matcher(source);
	   while(m.find()){
		   if(StringUtil.hasValue(m.group(1))) {
			   list.add(m.group(1));
		   }
	   }
 	   return list;
  }
   
   public static boolean isExistArray(String val,String[] arrays)
   {
	  boolean isExist = false;
	  if(null != arrays)
	  {
		  // The lookup uses equals, so a null val matches a null element, and a null array gives
		  // false.
		  isExist = Arrays.asList(arrays).contains(val);
	  }
	  return isExist;
   }
   
   /**
    * 数值小于长度，前面补零
    * @param number 需要补零的数字
    * @param length 补够的长度
    * @return
    */
   public static String intZerofill (int number, int length) {
       NumberFormat nf = NumberFormat.getInstance();
       nf.setGroupingUsed(false);
       // Setting the same maximum and minimum fixes the width: intZerofill(7, 3) gives "007", and
       // intZerofill(1234, 3) keeps only the low digits, giving "234".
       nf.setMaximumIntegerDigits(length);
       nf.setMinimumIntegerDigits(length);
       return nf.format(number);
   }
   
   // 当前线程绑定的请求
   private final static ThreadLocal<HttpServletRequest> contextHolder = new ThreadLocal<HttpServletRequest>();
   public static void setRequest(HttpServletRequest request) {
		contextHolder.set(request);
   }
   public static HttpServletRequest getRequest() {
		return contextHolder.get();
   }
   
   // 16进制字符串转字节数组
   public static byte[] hex2byte(String hex) throws IllegalArgumentException { 
       // Every byte needs two hex characters, so an odd length is rejected before parsing.
       if (hex.length() % 2 != 0) { throw new IllegalArgumentException();}

       char[] hex_char = hex.toCharArray(); byte[] byte_array = new
       byte[hex.length() / 2]; 
       int j = 0; int length = hex.length(); for (int i = 0; i < length; i++) {
    	   // The loop reads two characters per byte by incrementing i inside the body. For "0aFF",
    	   // this gives 0x0A and then (byte)0xFF, which is -1. Non-hex characters throw
    	   // NumberFormatException.
    	   String hex_char_sub = "" + hex_char[i] + hex_char[++i]; int byte_int =
    	   Integer.parseInt( hex_char_sub, 16) & 0xFF; byte_array[j++] =
    	   (byte) byte_int; 
       } return byte_array; 
   }
   /**
    * 支持16进制的转化
    * @param hexbyte
    * @return
    */
public static byte[] hexbyte2byte(byte[] hexbyte)
   {
	   if(hexbyte==null || hexbyte.length<1) return null;
	   // The bytes are decoded as text with the platform default charset, and then parsed as hex
	   // by hex2byte.
	   String str = new String(hexbyte);
	   return hex2byte(str);
	  
   }
   
}
